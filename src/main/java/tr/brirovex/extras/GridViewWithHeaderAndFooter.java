/*
 * A GridView subclass whose only code is its two constructors, both passing straight through to
 * GridView with nothing added.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
