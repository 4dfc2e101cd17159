/*
 * Loads the payment entries for the logged-in user and lists them, opening OdemeSub for the tapped
 * one. onCreate shows a progress dialog and starts Connection. Connection first fetches
 * MyApplication.online and needs the exact text ONLINE, then calls post() for XML, decodes it into
 * paymentItems and returns a result code. onPostExecute maps that code to the list, an empty-data
 * dialog or a retry/cancel dialog. paymentItems is filled on the background thread and only bound
 * to the list by components() after a "true" result, so the adapter always reads a complete list.
 */
package tr.brirovex.istanbul.mplus_mobil.app.odeme;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.MainOdemeItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class MainOdeme extends Activity {
	MyTextView top_baslik;
	LinearLayout top_left;
	ListView friends;
	private String title;
	private TransparentProgressDialog pd;
	public String odemePart1;
	public String[] respart1;
	/**
	 * Relative endpoint, appended to MyApplication.path in post().
	 */
	private String URL = "/VPOS/Soap_SearchContactByPID.php";
	private lazy adap;
	/**
	 * Replaced with a new list on every successful fetch, and read live by the lazy adapter and
	 * the click handler.
	 */
	public ArrayList<MainOdemeItem> paymentItems;

	public ArrayList<MainOdemeItem> borclar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_odeme);

		title = getIntent().getStringExtra("title");
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);

		friends = (ListView) findViewById(R.id.friends);
		friends.setEmptyView(findViewById(android.R.id.empty));
		friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(MainOdeme.this, OdemeSub.class);
				// The adapter reads paymentItems directly, so list positions map one-to-one onto paymentItems
				// indexes.
				i.putExtra("item", paymentItems.get(position));
				startActivity(i);
			}
		});

		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainOdeme.this.finish();
			}
		});

		// Stays visible until onPostExecute dismisses it, and is shown again before each retry.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);

		pd.show();

		new Connection().execute("IMAGE_IDS");
	}

	/**
	 * Must run only after paymentItems is built, since the adapter's getCount reads
	 * paymentItems.size().
	 */
	public void components() {
		adap = new lazy(this);
		friends.setAdapter(adap);
	}

	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String webPage = "";
			String data = "";
			String result = "false";

			try {
				// Availability check: the whole response body, with lines joined without
				// separators, must equal ONLINE for the data request to be made.
				String link = MyApplication.online;

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Connect to the server
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (XMLParser.isOnline()) {
						String xml = post();

						if (xml != null && !xml.contentEquals("fail")) {

							paymentItems = new ArrayList<MainOdemeItem>();
							// Everything up to and including the first '>' is dropped, so the
							// parser gets the text that follows it.
							Document doc = parser.getDomElement(xml.substring(xml.indexOf(">") + 1));

							NodeList nl = doc.getElementsByTagName("row");

							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								// Each row's part1 is base64-decoded and split on the literal
								// "[##]" into records; every row overwrites respart1, so only the
								// last row's records are used.
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							}

							// A first record that is empty, as when the decoded part1 is "", is
							// reported as "bos" rather than as a list with one blank entry.
							if (respart1[0].contentEquals(""))
								result = "bos";
							else {
								for (int i = 0; i < respart1.length; i++) {
									// Fields are split on the literal "[#]"; missing trailing
									// fields become "". Example: "a[#]b[#]c" gives temp of length
									// 3, so fields four to eight are empty strings.
									String[] temp = respart1[i].split("\\[#\\]");
									MainOdemeItem ml = new MainOdemeItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "",
											temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "");

									paymentItems.add(ml);
								}
								result = "true";
							}
						} else
							result = "hata";
					} else
						result = "hata";
				} else
					result = "false";

			} catch (Exception e) {

			}
			// Any exception skips every assignment still pending, so the caller gets "false", the
			// same as an offline server.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// No dialogs are shown once the activity is finishing, since it can no longer display
			// them.
			if (isFinishing()) return;
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true")) {
				pd.dismiss();
				components();
			} else if (result.contentEquals("bos")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(MainOdeme.this);
				mMaterialDialog.setTitle(getString(R.string.s229)).setMessage(getString(R.string.s230)).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						MainOdeme.this.finish();
					}
				}).show();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(MainOdeme.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// A new Connection is needed because an AsyncTask instance can run only
						// once.
						new Connection().execute("IMAGE_IDS");
					}
				}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						MainOdeme.this.finish();
					}
				}).show();
			}

		}

	}

	/**
	 * Runs on the Connection background thread; it returns the raw response body, or "fail" on
	 * protocol or I/O errors, which doInBackground treats as an error.
	 */
	public String post() {
		String responseBody = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL);
		try {
			List nameValuePairs = new ArrayList(1);

			// Each of the three form parameters is base64-encoded before URL-encoding, and the
			// user must already be set in StartMain.main_user.
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.getTc())));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			httpclient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "fail";
		}

		return responseBody;
	}

	// Async Adapter for Images
	class lazy extends BaseAdapter {

		private LayoutInflater mInflater;
		Activity activity;

		public lazy(Activity a) {
			mInflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.activity = a;
		}

		public int getCount() {
			return paymentItems.size();
		}

		public MainOdemeItem getItem(int position) {
			return paymentItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final MainOdemeItem item = paymentItems.get(position);

			ViewHolder v = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.main_odeme_row, null);
				v = new ViewHolder();
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}

			// Views are looked up again on every bind even when the holder is reused, so the
			// holder fields always point at this row's views.
			v.title = (MyTextView) convertView.findViewById(R.id.title);
			v.title.setText(item.getContact_name() + " / " + item.getFlat_name());
			v.site = (MyTextView) convertView.findViewById(R.id.site);
			v.site.setText(item.getSite_name());
			v.img = (ImageView) convertView.findViewById(R.id.img);

			// flat_place is shown while the image loads and also if loading fails.
			Ion.with(v.img).fitCenter().error(R.drawable.flat_place).placeholder(R.drawable.flat_place).load(item.getImage());

			// Alpha is set back to fully opaque on every bind, reused rows included.
			convertView.setAlpha(1);

			return convertView;
		}

		public class ViewHolder {
			public ImageView img;
			public MyTextView title;
			public MyTextView site;
		}

	}
}
