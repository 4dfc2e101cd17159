// Stand-in for com.faradaj.blurbehind.BlurBehind: keeps a scaled-down (so blurred when stretched) copy of a screen for the next activity's background.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurBehind {
	private static final BlurBehind instance = new BlurBehind();
	private static final int SCALE = 8;
	private Bitmap screen;
	private int alpha = 255, filterColor = Color.TRANSPARENT;

	public static BlurBehind getInstance() {
		return instance;
	}

	public void execute(Activity activity, OnBlurCompleteListener listener) {
		View v = activity.getWindow().getDecorView();
		// No blur is applied, only scaling to an eighth, and the listener runs at once on this
		// thread; the real library blurs in a background task.
		screen = Bitmap.createBitmap(Math.max(1, v.getWidth() / SCALE), Math.max(1, v.getHeight() / SCALE), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screen);
		c.scale(1f / SCALE, 1f / SCALE);
		v.draw(c);
		listener.onBlurComplete();
	}

	public BlurBehind withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public BlurBehind withFilterColor(int color) {
		filterColor = color;
		return this;
	}

	public void setBackground(Activity activity) {
		if (screen == null) return;
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(filterColor);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		p.setAlpha(alpha);
		c.drawBitmap(screen, 0, 0, p);
		activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), b));
	}
}
