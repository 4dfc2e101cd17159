/*
 * Shows one PersonelFinansSubItem passed as the serializable "item" extra. Its name, total and
 * date fill the header text views, and its detail string is rendered as HTML in a WebView; the
 * top-left view closes the screen.
 */
package tr.brirovex.istanbul.mplus_mobil.app.finans;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;

import tr.brirovex.classes.PersonelFinansSubItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.crowndeluxe.R;

public class PersonelFinansSubSub extends Activity {

	LinearLayout top_left;
	MyTextView top_baslik, total, date;
	private PersonelFinansSubItem item;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personel_finans_sub_sub);
		// The intent must carry extras with "item" set; without them, or with another type, the
		// cast or the dereference fails in onCreate.
		item = (PersonelFinansSubItem) getIntent().getExtras().getSerializable("item");
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(item.getName());
		total = (MyTextView) findViewById(R.id.total);
		total.setText(item.getTotal());
		date = (MyTextView) findViewById(R.id.date);
		date.setText(item.getDate());
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// The detail is HTML text, not an address, so it is loaded as data and declared as UTF-8
		// HTML.
		wv.loadDataWithBaseURL("", item.getDetail(), "text/html", "UTF-8", "");
	}
}
