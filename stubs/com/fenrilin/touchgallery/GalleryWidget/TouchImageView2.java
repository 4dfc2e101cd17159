// Stand-in for com.fenrilin.touchgallery.GalleryWidget.TouchImageView2: an ImageView that, in MATRIX scale mode, fits its image and lets it be pinched and dragged.
package com.fenrilin.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView2 extends ImageView {
	private final Matrix matrix = new Matrix();
	private float zoom = 1;
	private final ScaleGestureDetector scaler;
	private final GestureDetector dragger;

	public TouchImageView2(Context context) {
		super(context);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float f = Math.max(1, Math.min(4, zoom * d.getScaleFactor())) / zoom;
				zoom *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		dragger = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				matrix.postTranslate(-dx, -dy);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) return super.onTouchEvent(event);
		scaler.onTouchEvent(event);
		// At the fitted size a drag belongs to the pager; zoomed in, it pans the image.
		if (zoom > 1) dragger.onTouchEvent(event);
		getParent().requestDisallowInterceptTouchEvent(zoom > 1 || event.getPointerCount() > 1);
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getScaleType() != ScaleType.MATRIX) return;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoom = 1;
		setImageMatrix(matrix);
	}
}
