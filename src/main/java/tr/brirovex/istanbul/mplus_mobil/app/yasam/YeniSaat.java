/*
 * Fetches the reservation hours for one date and store, shows them in a grid, and opens the
 * booking screen for a tapped hour. onCreate reads the intent extras, builds the layout, shows a
 * progress dialog and starts Connection. Connection first checks an online endpoint, then calls
 * postSaat. It parses the XML reply into the static hoursList. onPostExecute either binds a Lazy
 * adapter to the grid or offers a retry dialog. Lazy reads hoursList directly, so the list must be
 * filled before the adapter is set.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.apache.http.NameValuePair;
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

import tr.brirovex.classes.Hours;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class YeniSaat extends Activity {
	// Copied from the launching intent in onCreate. date and store are also sent in the hour
	// request, and all of them are forwarded to RandevuAl when an hour is tapped.
	private String date, type, store, title, main_id, main_title, sub_id,
			sub_title;
	LinearLayout topLeft;
	TransparentProgressDialog pd;
	// Static, so it is shared by every instance. Connection replaces it with a new list whenever a
	// usable reply arrives, and Lazy reads it for every count and row.
	public static ArrayList<Hours> hoursList;
	public Lazy lazy;
	// Holds the entries split out of the decoded part1 text of the reply.
	public String[] resPart1;
	private GridView gvSaat;
	public LinearLayout refresh;
	// Appended to MyApplication.path in postSaat to form the request URL.
	final String URL_HOUR = "/life_services/get_reservation_hours.php";
	public static int sendPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		store = getIntent().getStringExtra("store");
		title = getIntent().getStringExtra("title");
		main_id = getIntent().getStringExtra("main_id");
		main_title = getIntent().getStringExtra("main_title");
		sub_title = getIntent().getStringExtra("sub_title");
		sub_id = getIntent().getStringExtra("sub_id");
		type = getIntent().getStringExtra("type");
		date = getIntent().getStringExtra("date");

		// Must run before Connection finishes, because onPostExecute sets the adapter on gvSaat.
		initalize();
		pd = new TransparentProgressDialog(YeniSaat.this,
                "L\u00fctfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void initalize() {

		setContentView(R.layout.yeni_saat);

		topLeft = (LinearLayout) findViewById(R.id.top_left);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gvSaat = (GridView) findViewById(R.id.gv_saat);

	}

	// Runs on the background thread from Connection. It returns the raw response body, or the
	// literal "fail" on a protocol or IO error, which the caller checks for.
	public String postSaat() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_HOUR);

		String responseBody = "";
		try {
			// Add your data

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Every value is passed through StartMain.base64Encode before form encoding; param5 is
			// always the encoded constant "A".
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(date)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(store)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			return responseBody;
		} catch (ClientProtocolException e) {
			responseBody = "fail";
			e.printStackTrace();

		} catch (IOException e) {
			responseBody = "fail";
			e.printStackTrace();

		}

		return responseBody;

	}

	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Ends as "true" when hours were parsed and "bos" when the first entry is empty. It is
			// "hata" when postSaat returned null or "fail", and stays "false" when the server is
			// not online or any exception occurs.
			String sonuc = "false";
			try {

				String link = MyApplication.online;

				URL url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// The read timeout is 10 seconds and the connect timeout 15 seconds.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";

				// readLine drops line breaks, so a body of "ONLINE" followed by a newline still
				// compares equal below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();
					String xml = postSaat();
					Document doc;
					NodeList nl = null;

					if (xml != null && !xml.contentEquals("fail")) {

						hoursList = new ArrayList<Hours>();

						// Drops everything up to and including the first ">", such as a leading
						// declaration. With no ">" at all, indexOf gives -1 and substring(0) keeps
						// the whole text.
						String responseBody = xml.substring(xml.indexOf(">") + 1);

						doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}

						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							String resPart = StartMain.base64Decode(parser.getValue(e, "part1"));
							// Each row overwrites resPart1, so only the last row's part1 is split
							// below. For example, "x[#]y[#]z[##]p[#]q[#]r" gives two entries.
							resPart1 = resPart.split("\\[##\\]");
						}

						if (!resPart1[0].contentEquals("")
								&& resPart1[0] != null) {

							for (int i = 0; i < resPart1.length; i++) {
								// Each entry must hold at least three "[#]"-separated fields, used
								// in order for the Hours constructor. An entry with fewer fields
								// throws, and the catch leaves the result as "false".
								String resPart2[] = resPart1[i].split("\\[#\\]");
								Hours hour = new Hours(resPart2[0], resPart2[1],resPart2[2]);
								hoursList.add(hour);
							}
							sonuc = "true";

						} else {
							// An empty part1 decodes to "", and splitting that yields a single
							// empty entry, which lands here.
							sonuc = "bos";
						}

					} else {
						sonuc = "hata";
					}

				} else {

					sonuc = "false";

				}

			} catch (Exception e) {
			}
			// Because the catch block is empty, any failure, including a network error or a null
			// NodeList, falls through to the current value of sonuc.
			return sonuc;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}

			// Every result other than "true", including "bos" and "hata", shows the same
			// retry-or-close dialog.
			if (result.contentEquals("true")) {

				lazy = new Lazy(YeniSaat.this);
				gvSaat.setAdapter(lazy);

			} else {

				final MaterialDialog mMaterialDialog = new MaterialDialog(YeniSaat.this);
				mMaterialDialog.setTitle(YeniSaat.this.getString(R.string.s16))
						.setMessage(YeniSaat.this.getString(R.string.s17))
						.setPositiveButton(YeniSaat.this.getString(R.string.s18),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										pd.show();
										// Starts a fresh task, because an AsyncTask instance can
										// run only once. The string argument is not read by
										// doInBackground.
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton(YeniSaat.this.getString(R.string.s15),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										finish();
									}
								}).show();
			}

		}
	}

	// Adapter for the hour grid, backed by the static hoursList rather than a copy.
	public class Lazy extends BaseAdapter {
		private Activity activity;
		Context mContext;
		private LayoutInflater inflater = null;

		public Lazy(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return hoursList.size();
		}

		@Override
		public Hours getItem(int position) {
			return hoursList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Inflates a new row only when no recycled view is given, caching its child views in a
			// ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hour_row, null);

				holder.tvBitti = (TextView) convertView
						.findViewById(R.id.tv_bitti);
				holder.tvSec = (TextView) convertView.findViewById(R.id.tv_sec);
				holder.tvSaat = (TextView) convertView
						.findViewById(R.id.tv_saat);
				holder.AnaKisim = (LinearLayout) convertView
						.findViewById(R.id.ana_kisim);
				holder.sec = (LinearLayout) convertView.findViewById(R.id.sec);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.tvSaat.setText(hoursList.get(position).getHour());

			// Hours whose status text is exactly "Bitti" show the tvBitti label. Their main area
			// is disabled and dimmed to 30 percent opacity.
			if (hoursList.get(position).getStatusText().contentEquals("Bitti")) {

				holder.tvBitti.setVisibility(View.VISIBLE);
				holder.tvSec.setVisibility(View.VISIBLE);
				holder.sec.setVisibility(View.VISIBLE);
				holder.AnaKisim.setClickable(false);
				holder.AnaKisim.setEnabled(false);
				holder.AnaKisim.setAlpha(0.3f);

			} else {
				// Recycled rows may still carry the dimmed state, so this branch restores
				// visibility, enabled state and full opacity.
				holder.tvBitti.setVisibility(View.GONE);
				holder.tvSec.setVisibility(View.VISIBLE);
				holder.sec.setVisibility(View.VISIBLE);
				holder.AnaKisim.setClickable(true);
				holder.AnaKisim.setEnabled(true);
				holder.AnaKisim.setAlpha(1.0f);

			}

			// A listener is attached on every bind so that it captures the current position rather
			// than the one the recycled view first showed.
			holder.AnaKisim.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i;

						i = new Intent(YeniSaat.this, RandevuAl.class);
					
					// Passes the screen title from resources, every context value received by this
					// activity, and the tapped entry's hour on to RandevuAl.
					i.putExtra("title", getString(R.string.s213));
					i.putExtra("main_title", main_title);
					i.putExtra("sub_title", sub_title);
					i.putExtra("main_id", main_id);
					i.putExtra("sub_id", sub_id);
					i.putExtra("type", type);
					i.putExtra("store", store);
					i.putExtra("date", date);
					 i.putExtra("hour", hoursList.get(position).getHour());
					startActivity(i);

				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so that findViewById runs only once per inflated row.
		 */
		public class ViewHolder {
			LinearLayout AnaKisim, sec;
			TextView tvSaat, tvBitti, tvSec;

		}

	}

}
