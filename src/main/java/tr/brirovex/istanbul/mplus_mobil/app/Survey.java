/*
 * A single-screen web view: onCreate picks the address and loads it, and both ways out go through
 * onBackPressed, so closing by the top-left view or by the back key gives the caller the same
 * result.
 */
package tr.brirovex.istanbul.mplus_mobil.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.promotion.Mygifts;

/**
 * Shows the survey page ("link", or Mygifts.survey when started without it) and returns
 * RESULT_OK when closed.
 */
public class Survey extends Activity {
	LinearLayout top_left;
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey);
		String link = getIntent().getStringExtra("link");
		if (link == null) {
			link = Mygifts.survey;
		}
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed rather than finish() so the result is set before the
				// screen closes.
				onBackPressed();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to another app.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(link);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
