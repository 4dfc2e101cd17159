/*
 * Fills the title, message and image views from the first three entries of the onemli array; every
 * exit goes through close, so the caller always gets RESULT_OK.
 */
package tr.brirovex.istanbul.mplus_mobil.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.crowndeluxe.R;

/**
 * The announcement of the intro's part4 ("onemli" = TITLE, MESSAGE, IMAGE_URL). It returns
 * RESULT_OK when closed, or at once when there is nothing to show.
 */
public class SelfAd extends Activity {
	MyTextView title, message, ok;
	ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] onemli = getIntent().getStringArrayExtra("onemli");
		// A missing array or an empty title skips the layout entirely; return keeps the rest of
		// onCreate from touching views that were never inflated.
		if (onemli == null || onemli[0].contentEquals("")) {
			close();
			return;
		}
		setContentView(R.layout.self_ad);

		title = (MyTextView) findViewById(R.id.title);
		title.setText(onemli[0]);
		message = (MyTextView) findViewById(R.id.message);
		// Shorter arrays are accepted: a one-entry array shows an empty message and leaves the
		// image view as laid out.
		message.setText(onemli.length > 1 ? onemli[1] : "");
		img = (ImageView) findViewById(R.id.img);
		if (onemli.length > 2) {
			Ion.with(img).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).load(onemli[2]);
		}
		ok = (MyTextView) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		// The result is set before finish so it reaches the caller.
		setResult(RESULT_OK);
		finish();
	}
}
