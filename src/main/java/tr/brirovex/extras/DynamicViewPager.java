/*
 * Draws a background drawable behind the pages before ViewPager draws its own content, shifting it
 * so it moves at a fraction of the page scroll; setMaxPages tells how many pages the background's
 * extra width is spread over.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager with a background that slides slower than the pages: scaled to the pager's height,
 * its extra width is spread over the max pages.
 */
public class DynamicViewPager extends ViewPager {
	private Drawable background;
	private int maxPages = 1;

	public DynamicViewPager(Context context) {
		super(context);
	}

	public DynamicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}

	public void setBackgroundAsset(int resId) {
		background = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (background != null && w > 0 && h > 0) {
			int iw = background.getIntrinsicWidth(), ih = background.getIntrinsicHeight();
			// The drawable is scaled to the view's height, keeping its aspect ratio, but never
			// made narrower than the view; without an intrinsic size it just matches the width.
			int bw = iw > 0 && ih > 0 ? Math.max(w, iw * h / ih) : w;
			// f runs from 0 on the first page to 1 on the last: with width 1000, 3 pages and
			// scrollX 1000, f is 0.5, so a 1600-wide background starts at 1000 - 300 = 700.
			float f = maxPages > 1 ? Math.min(1f, getScrollX() / (float) (w * (maxPages - 1))) : 0;
			int left = getScrollX() - (int) ((bw - w) * f);
			background.setBounds(left, 0, left + bw, h);
			background.draw(canvas);
		}
		super.onDraw(canvas);
	}

}
