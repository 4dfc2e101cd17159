/*
 * Builds its whole content in code: a title-less dialog with a transparent window holding a
 * vertical box with a spinner and, for non-empty text, a white label below it. Sizes are given in
 * dp and converted through the display density.
 */
package tr.brirovex.extras;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A borderless wait dialog: a spinner with the given text on a dark rounded box.
 */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context, String text, boolean cancelable) {
		super(context);
		// The no-title feature has to be requested before setContentView, which is called last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window background only the rounded box stays visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(cancelable);
		float dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * dp);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		box.setBackground(bg);
		box.addView(new ProgressBar(context));
		// An empty string shows the spinner alone.
		if (text.length() > 0) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, pad / 2, 0, 0);
			box.addView(tv);
		}
		setContentView(box);
	}

}
