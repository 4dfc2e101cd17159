/*
 * Draws numStars five-pointed stars in equal cells across the width, filling the first ones in
 * amber according to rating and the rest in grey. Touch input sets a whole-star rating and tells
 * the listener with fromUser true, while setRating tells it with fromUser false. Every change of
 * rating redraws through invalidate.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of stars; touching or dragging sets the rating to the star under the finger.
 */
public class ColoredRatingBar extends View {

	public interface OnRatingBarChangeListener {
		void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
	}

	private int numStars = 5;
	private float rating;
	private OnRatingBarChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();

	public ColoredRatingBar(Context context) {
		super(context);
	}

	public ColoredRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getRating() {
		return rating;
	}

	public void setNumStars(int numStars) {
		this.numStars = numStars;
		requestLayout();
		invalidate();
	}

	public void setRating(float rating) {
		this.rating = rating;
		invalidate();
		if (listener != null) {
			listener.onRatingChanged(this, rating, false);
		}
	}

	public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each star gets a 36dp square, so at density 2 five stars ask for 360 by 72 pixels, which
		// resolveSize may shrink to what the parent allows.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * numStars, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) numStars;
		float r = Math.min(cell, getHeight()) * 0.45f;
		for (int i = 0; i < numStars; i++) {
			star.reset();
			for (int k = 0; k < 10; k++) {
				// The ten points alternate between the outer radius r (even k) and 0.4r (odd k),
				// starting straight up at -90 degrees and stepping 36 degrees each time.
				double angle = Math.PI * k / 5 - Math.PI / 2;
				float d = k % 2 == 0 ? r : r * 0.4f;
				float x = cell * i + cell / 2 + (float) (d * Math.cos(angle));
				float y = getHeight() / 2f + (float) (d * Math.sin(angle));
				if (k == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			// Star i is filled when i < rating, so a rating of 2.5 fills stars 0, 1 and 2.
			paint.setColor(i < rating ? 0xFFFFB300 : Color.LTGRAY);
			canvas.drawPath(star, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps x to the star under the finger, counted from 1: on a 500px bar with 5 stars, x=120
		// gives ceil(1.2)=2; the clamp keeps drags beyond either edge within 0..numStars.
		float r = (float) Math.ceil(event.getX() * numStars / getWidth());
		r = Math.max(0, Math.min(numStars, r));
		if (r != rating) {
			rating = r;
			invalidate();
			if (listener != null) {
				listener.onRatingChanged(this, r, true);
			}
		}
		return true;
	}

}
