/*
 * Fetches the debt list for one flat and shows it as a list. onCreate reads the flat from the
 * "item" extra, shows a progress dialog and starts Connection. Its background step first checks a
 * status URL, then calls post() and decodes the reply into paymentItems. onPostExecute then either
 * binds the lazy adapter through components() or shows a dialog to leave or retry. The adapter and
 * the click handler both read paymentItems by position, so the adapter is only set once the list
 * is filled.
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
import android.widget.LinearLayout;
import android.widget.ListView;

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
import tr.brirovex.classes.OdemeSubItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

/**
 * Lists the projects and debts of the flat chosen in MainOdeme. Tapping a row opens OdemeSubSub
 * with that project and the flat.
 */
public class OdemeSub extends Activity {
	MyTextView top_baslik;
	LinearLayout top_left;
	ListView friends;
	private TransparentProgressDialog pd;
	/**
	 * Records of the decoded part1 field, split on "[##]"; each record becomes one OdemeSubItem.
	 */
	public String[] respart1;
	/**
	 * Path appended to MyApplication.path to form the POST address in post().
	 */
	private String URL = "/VPOS/get_flat_debt_project_list.php";
	private lazy adap;
	MainOdemeItem main_item;
	/**
	 * Created in doInBackground only after a usable reply. The adapter and the row click listener
	 * share it.
	 */
	public ArrayList<OdemeSubItem> paymentItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_odeme);

		// The flat chosen earlier; its name titles the screen, and its ids go into the post()
		// request.
		main_item = (MainOdemeItem) getIntent().getExtras().getSerializable("item");
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(main_item.getFlat_name());

		friends = (ListView) findViewById(R.id.friends);
		// With no adapter set, the ListView shows this empty view, so it stays visible until
		// components() binds a list with rows.
		friends.setEmptyView(findViewById(android.R.id.empty));
		friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(OdemeSub.this, OdemeSubSub.class);
				// The position indexes paymentItems directly because the adapter shows that list
				// in the same order.
				i.putExtra("item", paymentItems.get(position));
				i.putExtra("main_item", main_item);
				startActivity(i);
			}
		});

		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OdemeSub.this.finish();
			}
		});

		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}

	/**
	 * Called from onPostExecute on "true", when paymentItems holds at least one item, because the
	 * first record was non-empty.
	 */
	public void components() {
		adap = new lazy(this);
		friends.setAdapter(adap);
	}

	/**
	 * Returns "true" when the list is filled and "bos" when the first decoded record is "". "hata"
	 * covers a failed post, and "false" covers a failed status check or any exception.
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String webPage = "";
			String data = "";
			String result = "false";

			try {
				// A GET to MyApplication.online must return exactly "ONLINE", with its lines
				// joined without separators, before any data request is made.
				URL url = new URL(MyApplication.online);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					// isOnline is static; the parser instance is needed only for getDomElement and
					// getValue.
					if (XMLParser.isOnline()) {
						String xml = post();
						// post() turns its own protocol and IO errors into "fail"; that, or a null
						// body, gives "hata".
						if (xml != null && !xml.contentEquals("fail")) {
							paymentItems = new ArrayList<OdemeSubItem>();
							// The text up to and including the first ">" is dropped before
							// parsing. For a reply starting <?xml version="1.0"?><rows>, parsing
							// begins at <rows>. With no ">", indexOf gives -1 and the whole string
							// is parsed.
							Document doc = parser.getDomElement(xml.substring(xml.indexOf(">") + 1));
							NodeList nl = doc.getElementsByTagName("row");
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								// part1 is base64 text. Once decoded, it holds records joined by
								// "[##]", and each record holds fields joined by "[#]".
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							}

							// In Java, "".split(...) returns a one-element array holding "". That
							// is how a reply with no records is detected.
							if (respart1[0].contentEquals(""))
								result = "bos";
							else {
								for (int i = 0; i < respart1.length; i++) {
									String[] temp = respart1[i].split("\\[#\\]");
									// Missing trailing fields become "", so each OdemeSubItem
									// always gets eight strings. For "P1[#]Proje[#]100" the last
									// five are empty. split also drops trailing empty fields, so
									// "a[#]b[#][#]" yields only two.
									OdemeSubItem ml = new OdemeSubItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "",
											temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "");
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
			// Any exception from network, parsing or decoding returns "false", because result only
			// changes at the end of each branch.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any outcome is shown, so a retry can show it again.
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true")) {
				components();
			} else if (result.contentEquals("bos")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSub.this);
				mMaterialDialog.setTitle(getString(R.string.s229)).setMessage(getString(R.string.s230)).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// With nothing to list, confirming the dialog leaves the screen.
						OdemeSub.this.finish();
					}
				}).show();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSub.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// A retry reuses the same progress dialog but needs a fresh Connection,
						// because an AsyncTask instance can be executed only once.
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						OdemeSub.this.finish();
					}
				}).show();
			}
		}
	}

	/**
	 * Sends the user id and the flat's fields from MainOdeme, base64-encoded. It returns the UTF-8
	 * body, or "fail" on a protocol or IO error.
	 */
	public String post() {
		String responseBody = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL);
		try {
			// The initial capacity of 1 only sizes the list; seven pairs are added.
			List nameValuePairs = new ArrayList(1);
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(main_item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(main_item.getContact_id())));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(main_item.getSite_id())));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(main_item.getFlat_id())));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Blocks on the network, so post() must run off the main thread; here it is called
			// from doInBackground.
			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "fail";
		}

		return responseBody;
	}

	/**
	 * Adapter over the outer paymentItems list; it holds no copy, so it shows the list as it
	 * stands whenever the ListView asks.
	 */
	class lazy extends BaseAdapter {

		Activity activity;

		public lazy(Activity a) {
			this.activity = a;
		}

		public int getCount() {
			return paymentItems.size();
		}

		public OdemeSubItem getItem(int position) {
			return paymentItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OdemeSubItem item = paymentItems.get(position);

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// Rows are inflated once and then reused through convertView. Each call sets all
				// three texts, so a recycled row keeps no old values.
				convertView = vi.inflate(R.layout.main_odeme_sub_row, null);
			}
			((MyTextView) convertView.findViewById(R.id.title)).setText(item.getProj_name());
			((MyTextView) convertView.findViewById(R.id.date)).setText(item.getLast_payment_date());
			((MyTextView) convertView.findViewById(R.id.total)).setText(item.getTotal_dept_per_proj());
			return convertView;
		}
	}
}
