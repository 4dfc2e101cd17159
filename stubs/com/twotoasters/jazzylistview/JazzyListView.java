// Stand-in for com.twotoasters.jazzylistview.JazzyListView: a ListView that keeps its transition effect number.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {
	private int effect;

	public JazzyListView(Context context) {
		super(context);
	}

	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the number; unlike JazzyListView, scrolled items get no animation effect.
	 */
	public void setTransitionEffect(int effect) {
		this.effect = effect;
	}
}
