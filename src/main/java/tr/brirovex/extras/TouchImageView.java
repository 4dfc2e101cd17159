/*
 * Shows a drawable through one Matrix that fit resets to centre-inside and the touch code then
 * changes. Pinches scale it around the focus point with the total zoom kept between 1 and 5,
 * one-finger moves translate it, and every touch ends by re-centring or clamping the image to the
 * view's edges and notifying the listener. getZoomedRect and getScrollPosition read the matrix
 * backwards to report the visible part.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView fitted to its size that zooms with two fingers (1x to 5x) and pans with one.
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	private Matrix matrix;
	private float zoom = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaler;
	private OnTouchImageViewListener listener;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// f is the step that keeps zoom within 1..5: at zoom 4 a scale factor of 1.5 would
				// give 6, so it is capped at 5 and f is 1.25.
				float f = Math.max(1f, Math.min(zoom * d.getScaleFactor(), 5f)) / zoom;
				zoom *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		fit();
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		this.listener = listener;
	}

	public float getCurrentZoom() {
		return zoom;
	}

	public boolean isZoomed() {
		return zoom != 1f;
	}

	// The part of the image on screen, in fractions (0..1) of the image's width and height.
	public RectF getZoomedRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		Matrix inv = new Matrix();
		// Inverting the matrix maps the view's rectangle back into image pixels; dividing by the
		// image size and clamping gives fractions, so a 2x zoom on the centre of an image that
		// exactly fills the view yields 0.25..0.75.
		matrix.invert(inv);
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		inv.mapRect(r);
		float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		return new RectF(Math.max(0, r.left / w), Math.max(0, r.top / h), Math.min(1, r.right / w), Math.min(1, r.bottom / h));
	}

	// The image point at the view's centre, in fractions of the image's width and height.
	public PointF getScrollPosition() {
		RectF r = getZoomedRect();
		return r == null ? null : new PointF(r.centerX(), r.centerY());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		// matrix is null if this runs from ImageView's constructor before the field is set; a zero
		// width means there is no layout yet, and onSizeChanged fits later.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// Fitting resets zoom, so a new image or a new size starts unzoomed.
		zoom = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		scaler.onTouchEvent(event);
		// When the first pointer lifts, pointer 1 is still down, so its position is read instead;
		// this keeps lastX and lastY on the finger that stays and avoids a jump on the next move.
		int i = event.getActionIndex() == 0 && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 1 : 0;
		float x = event.getX(i), y = event.getY(i);
		// Panning is skipped during a pinch, since the scale gesture moves the image itself.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress()) {
			matrix.postTranslate(x - lastX, y - lastY);
		}
		lastX = x;
		lastY = y;
		// Keeps the image over the view: centred while smaller, edge to edge once larger.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		// Per axis, a smaller image is centred and a larger one is only shifted if an edge has
		// moved inward: left at 30 gives dx = -30, and right at 900 in a 1000 view gives +100.
		float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.max(Math.min(0, -r.left), getWidth() - r.right);
		float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.max(Math.min(0, -r.top), getHeight() - r.bottom);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		if (listener != null) {
			listener.onMove();
		}
		return true;
	}

}
