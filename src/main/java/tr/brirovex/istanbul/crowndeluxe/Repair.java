/*
 * Shows a message passed in by the launching intent and keeps a logo zooming in and out until the
 * activity is destroyed. onCreate splits the "message" extra on "[#]" into two lines, wires the
 * close area to finish(), and builds two animation listeners that each start the other's
 * animation. A Handler starts the first zoom-in, and the destroyed flag set in onDestroy stops the
 * chain.
 */
package tr.brirovex.istanbul.crowndeluxe;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import tr.brirovex.extras.MyTextView;

public class Repair extends FragmentActivity {

	private String message;
	Animator.AnimatorListener zoomOutListener = null;
	Animator.AnimatorListener zoomInListener = null;
	/**
	 * Set only in onDestroy and checked before each new animation is queued, because delayed
	 * Handler callbacks can still run after the activity is gone.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a "message" string extra; the split below needs a
		// non-null value.
		message = getIntent().getExtras().getString("message");
		setContentView(R.layout.repair);
		
		final ImageView logo = (ImageView) findViewById(R.id.logo);
		
		MyTextView tv2 = (MyTextView) findViewById(R.id.tv2);
		String[] pieces = message.split("\\[#\\]");
		// Only the first two pieces are shown: "A[#]B[#]C" gives "A\nB", and a message without
		// "[#]" gives "A\n".
		tv2.setText((pieces.length>0?pieces[0]:"") + "\n" + (pieces.length>1?pieces[1]:"") );
		LinearLayout close = (LinearLayout) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Repair.this.finish();
			}
		});

		// zoomInListener and zoomOutListener chain each other so the logo keeps zooming in and out until the screen is destroyed
		zoomInListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				logo.setVisibility(1);
			}
			@Override
			public void onAnimationRepeat(Animator animator) {

			}
			@Override
			public void onAnimationEnd(Animator animator) {
				Handler handler = new Handler();
				// The logo holds its zoomed-in state for 5000 ms before zooming out, so one full
				// cycle takes about 1200 + 5000 + 1200 ms.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (destroyed) return;
						YoYo.with(Techniques.ZoomOutDown)
								.duration(1200)
								.interpolate(
										new AccelerateDecelerateInterpolator())
								.withListener(zoomOutListener).playOn(logo);	}
				}, 5000); 
			}
			@Override
			public void onAnimationCancel(Animator animator) {

			}
		};	
		
		zoomOutListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				logo.setVisibility(1);
			}
			@Override
			public void onAnimationRepeat(Animator animator) {

			}
			@Override
			public void onAnimationEnd(Animator animator) {
				// Zoom-in follows zoom-out with no pause, unlike the 5000 ms hold after zoom-in.
				if (destroyed) return;
				YoYo.with(Techniques.ZoomInDown)
						.duration(1200)
						.interpolate(
								new AccelerateDecelerateInterpolator())
						.withListener(zoomInListener).playOn(logo);
			}
			@Override
			public void onAnimationCancel(Animator animator) {

			}
		};		
		
		
		// The first zoom-in starts 100 ms after onCreate and then hands off to zoomInListener.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				YoYo.with(Techniques.ZoomInDown)
						.duration(1200)
						.interpolate(
								new AccelerateDecelerateInterpolator())
						.withListener(zoomInListener).playOn(logo);	}
		}, 100);

		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
}
