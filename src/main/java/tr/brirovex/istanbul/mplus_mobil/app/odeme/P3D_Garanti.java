/*
 * Posts a payment form into a WebView and turns where the page navigates into an activity result.
 * onCreate posts postData() to MyApplication.path + page(). The WebViewClient checks each page
 * start and calls close, which sets the result and finishes. Subclasses change only page() and
 * postData(), and reuse enc to URL-encode intent extras.
 */
package tr.brirovex.istanbul.mplus_mobil.app.odeme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;

/**
 * The bank's 3-D Secure page for a card payment. The page ends on .../success (RESULT_OK) or on
 * .../fail?message=... (RESULT_CANCELED with "result" = the message); closing it gives "reject".
 */
public class P3D_Garanti extends Activity {
	LinearLayout top_left;
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p3d);

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Uri uri = Uri.parse(url);
				// getPath() can be null for some URLs; the empty string then matches neither
				// ending.
				String p = uri.getPath() == null ? "" : uri.getPath();
				// Only the path is tested, so ".../success?x=1" still counts. The check runs when
				// loading starts, before the page content arrives.
				if (p.endsWith("/success")) {
					close(RESULT_OK, "");
				} else if (p.endsWith("/fail")) {
					close(RESULT_CANCELED, uri.getQueryParameter("message"));
				}
			}
		});
		wv.postUrl(MyApplication.path + page(), postData().getBytes());
	}

	protected String page() {
		return "/vpos/garanti_3d.php";
	}

	protected String postData() {
		return "params=" + enc("params");
	}

	protected String enc(String key) {
		// Uri.encode escapes "&", "=" and spaces, so one value cannot split the form body; "a b&c"
		// becomes "a%20b%26c".
		return Uri.encode(getIntent().getStringExtra(key));
	}

	private void close(int resultCode, String result) {
		Intent i = new Intent();
		// A fail URL with no message parameter gives null here, which is stored as "".
		i.putExtra("result", result == null ? "" : result);
		setResult(resultCode, i);
		finish();
	}

	@Override
	public void onBackPressed() {
		close(RESULT_CANCELED, "reject");
	}
}
