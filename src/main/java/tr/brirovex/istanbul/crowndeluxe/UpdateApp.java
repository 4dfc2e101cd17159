/*
 * Both buttons finish the activity; the positive one first tries the store app's market: link and
 * falls back to the web page.
 */
package tr.brirovex.istanbul.crowndeluxe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import tr.brirovex.extras.MyTextView;

/**
 * Full-screen notice shown when the server's version differs from this build; it opens the store
 * page of the app.
 */
public class UpdateApp extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app);

		MyTextView tv_positive = (MyTextView) findViewById(R.id.tv_positive);
		tv_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The market: link needs a store app to handle it; without one startActivity
					// throws ActivityNotFoundException and the https page opens instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyApplication.package_name)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.package_name)));
				}
				// The screen finishes after either link is started, so coming back from the store
				// does not return here.
				UpdateApp.this.finish();
			}
		});
		MyTextView tv_negative = (MyTextView) findViewById(R.id.tv_negative);
		tv_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateApp.this.finish();
			}
		});
	}
}
