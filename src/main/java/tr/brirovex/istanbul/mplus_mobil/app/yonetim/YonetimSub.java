/*
 * Shows one management item passed as a serializable "item" extra, with its title in the header.
 * When the item's type is "2", its detail is opened as a URL in an external viewer and the
 * activity finishes; otherwise the detail is rendered as HTML in the page's WebView.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yonetim;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;

import tr.brirovex.classes.MainYonetimItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.crowndeluxe.R;

public class YonetimSub extends Activity {
	
	LinearLayout top_left;
	MyTextView top_baslik;
	private MainYonetimItem item;
	private TransparentProgressDialog pd;
	private WebView wv;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.a_order_history);
			Bundle b = getIntent().getExtras();
	        // The launching intent must carry this extra; a missing extras bundle or item fails
	        // here.
	        item = (MainYonetimItem) b.getSerializable("item");
			top_left =(LinearLayout)findViewById(R.id.top_left);
	        top_baslik=(MyTextView)findViewById(R.id.top_baslik);
	        top_baslik.setText(item.getTitle());
	        top_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	        wv = (WebView) findViewById(R.id.wv);
			wv.getSettings().setJavaScriptEnabled(true);
			if (item.getType().contentEquals("2")) {
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(item.getDetail()));
	            startActivity(browserIntent);
	            finish();		
			} else {
				// Empty base and history URLs; the detail string itself is the page content.
				wv.loadDataWithBaseURL("", item.getDetail(), "text/html", "UTF-8", "");
			}
	 }

}
