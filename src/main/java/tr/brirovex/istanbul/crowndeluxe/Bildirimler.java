/*
 * Shows the signed-in user's notifications in a list and lets the user delete them one at a time.
 * Each onResume shows a progress dialog and starts ConnectionMail, which checks that a status
 * endpoint answers ONLINE, posts the user id through postNotifications, parses the reply into
 * arraylist, and only then calls componenets to build the screen and the lazy adapter. A header
 * button flips the shared edit flag, which the adapter reads to show or hide each row's delete
 * area. Tapping that area stores the selection and starts ConnectionRemove, which calls postRemove
 * and, on an OK reply, drops the entry and rebinds the list.
 */
package tr.brirovex.istanbul.crowndeluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

import tr.brirovex.classes.BildirimlerItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class Bildirimler extends Activity {
	private LinearLayout top_left;
	private ListView list;
	private MyTextView tv_edit;
	private LinearLayout top_right;
	/**
	 * Filled by ConnectionMail on each load and handed to the adapter by reference, so removing an
	 * entry here also changes what the adapter reports.
	 */
	ArrayList<BildirimlerItem> arraylist;
	private lazy adapter;
	private TransparentProgressDialog pd;
	BildirimlerItem selected_item;
	/**
	 * selected_item and selected_pos are set together by a row's delete tap; postRemove sends the
	 * item's id and ConnectionRemove removes the entry at that position.
	 */
	int selected_pos;
	// CONNECTION LINKS
	private String URL_NOTIFICATIONS = "/get_notifications.php";
	private String URL_REMOVE = "/remove_notification.php";
	// LAYOUT
	boolean edit = false;
	private USER main_user;
	/**
	 * Holds the decoded part1 of the last row element in the latest reply; both tasks write to it.
	 */
	public String respPart1;
	String user_id;
	public SharedPreferences myPrefs;
	public SharedPreferences.Editor e;

	@Override
	public void onBackPressed() {
		// After the default back handling and finish, StartMain is brought forward; CLEAR_TOP
		// removes activities above an existing StartMain instead of stacking a new copy.
		super.onBackPressed();
		finish();
		Intent intent = new Intent(Bildirimler.this, StartMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is created once and reused, because the list reloads on every resume and both
		// tasks dismiss this same instance.
		if (pd == null) {
			pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		}
		pd.show();

		// Runs on every resume, so returning to this screen always fetches the list again and
		// rebuilds the views.
		new ConnectionMail().execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// This second assignment replaces the default preferences, so the editor and the USER
		// lookup both use the private file named myPrefs.
		myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		e = myPrefs.edit();
		Gson gson = new Gson();
		// The signed-in user is stored as Gson JSON under USER; postNotifications repeats this
		// lookup before each request.
		String json = myPrefs.getString("USER", null);
		if (json != null) {
			main_user = gson.fromJson(json, USER.class);
		}
		setContentView(R.layout.bildirimler);
	}

	// COMPONENET ASSIGNMENET
	private void componenets() {
		// Inflates the layout again, so each successful load replaces the whole view tree and the
		// listeners below attach to the new views.
		setContentView(R.layout.bildirimler);
		// TOP
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				// Acts like back: it closes this screen and brings StartMain forward with the same
				// flags as onBackPressed.
				Intent intent = new Intent(Bildirimler.this, StartMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
		});
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The label follows the flag: Vazgeç while editing, Düzenle otherwise.
				if (edit) {
					edit = false;
					tv_edit.setText("Düzenle");
				} else {
					edit = true;
					tv_edit.setText("Vazgeç");
				}
				// Rows are rebound so getView shows or hides each delete area for the new edit
				// value.
				adapter.notifyDataSetChanged();
			}
		});
		// tv_edit is assigned after the listener that uses it, which works because that listener
		// only runs on a later tap.
		tv_edit = (MyTextView) findViewById(R.id.tv_edit);
		list = (ListView) findViewById(R.id.list);
		// When arraylist is empty, as in the bos case, the ListView shows empty_list_view instead
		// of rows.
		list.setEmptyView(findViewById(R.id.empty_list_view));
		// The adapter is built only after a finished ConnectionMail has set arraylist.
		adapter = new lazy(this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private class ConnectionMail extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Results are: true when rows were parsed, bos when the reply held no content, hata
			// when the POST returned fail, and false when the status body was not ONLINE or an
			// exception was thrown.
			String result = "false";
			try {
				String link = "http://status.example/check_con.php";
				HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				// Lines are joined without separators, so a status body of ONLINE followed by a
				// newline still matches exactly.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					Document doc = null;
					NodeList nl = null;
					Element e = null;
					String xml = postNotifications();
					if (xml == null || xml.contentEquals("fail")) {
						return "hata";
					}
					// A fresh list is made per load, so a reload never keeps entries from earlier
					// replies.
					arraylist = new ArrayList<BildirimlerItem>();
					// Everything up to and including the first '>' is dropped, so a reply that
					// starts with an XML declaration is parsed from the element after it; with no
					// '>', indexOf gives -1 and the whole reply is parsed.
					String responseBody = xml.substring(xml.indexOf(">") + 1);
					doc = parser.getDomElement(responseBody);
					if (doc != null)
						nl = doc.getElementsByTagName("row");
					respPart1 = null;
					// Each row overwrites respPart1, so when several rows arrive only the last
					// row's part1 is used.
					for (int i = 0; i < nl.getLength(); i++) {
						e = (Element) nl.item(i);
						respPart1 = parser.getValue(e, "part1");
						respPart1 = base64Decode(respPart1);
					}
					// respPart1 is cleared above, so a reply with no row counts as an empty list.
					if (respPart1 == null || respPart1.contentEquals("")) {
						return "bos";
					} else {
						// RETURN NOTIFICATIONS LIST
						String[] records = respPart1.split("\\[##\\]");
						for (int i = 0; i < records.length; i++) {
							String[] fields = records[i].split("\\[#\\]");
							// ID TITLES TEXT DATE
							BildirimlerItem item = new BildirimlerItem(fields[0], fields[1], fields[2], fields[3]);
							arraylist.add(item);
						}
						return "true";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after a caught exception, since every path inside the try returns.
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// The progress dialog is dismissed whatever the outcome.
			if (pd != null) {
				pd.dismiss();
			}
			// Both true and bos build the screen; with bos, arraylist stays empty so the empty
			// view shows.
			if (result.contentEquals("true") || result.contentEquals("bos")) {
				componenets();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Bildirimler.this);
				mMaterialDialog.setTitle("BA\ufffd?LANTI HATASI !").setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mMaterialDialog.dismiss();
								pd.show();
								// Retry shows the progress dialog again and reruns the whole
								// status check and load.
								new ConnectionMail().execute("IMAGE_IDS");
							}
						}).setNegativeButton("Vazgeç", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mMaterialDialog.dismiss();
								// Cancel closes this screen.
								finish();
							}
						}).show();
			}
		}
	}

	/**
	 * Sends the Base64-encoded user id as form field param1 and returns the response body, or fail
	 * on a protocol or I/O error. It blocks on the network, so it is called from doInBackground.
	 */
	public String postNotifications() {
		Gson gson = new Gson();
		String json = myPrefs.getString("USER", null);
		if (json != null) {
			main_user = gson.fromJson(json, USER.class);
		}
		String finalResult = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_NOTIFICATIONS);
		try {
			List nameValuePairs = new ArrayList();
			// With Base64.DEFAULT, Android ends the encoded text with a line break, so the posted
			// value includes it.
			nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			finalResult = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return finalResult;
	}

	private class ConnectionRemove extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Uses the same status check and parse as ConnectionMail, but part1 must decode to
			// exactly OK to give true. Any other value gives bos, which onPostExecute handles like
			// false and hata.
			String result = "false";
			try {
				String link = "http://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					Document doc = null;
					NodeList nl = null;
					Element e = null;
					String xml = postRemove();
					if (xml == null || xml.contentEquals("fail")) {
						return "hata";
					}
					String responseBody = xml.substring(xml.indexOf(">") + 1);
					doc = parser.getDomElement(responseBody);
					if (doc != null)
						nl = doc.getElementsByTagName("row");
					for (int i = 0; i < nl.getLength(); i++) {
						e = (Element) nl.item(i);
						respPart1 = parser.getValue(e, "part1");
						respPart1 = base64Decode(respPart1);
					}
					if (respPart1.contentEquals("OK")) {
						return "true";
					} else {
						return "bos";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
			}
			// Any exception skips to here and gives false, with no log.
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// selected_pos still points at the tapped entry, and a new adapter is set so the
				// shorter list is shown.
				arraylist.remove(selected_pos);
				adapter = new lazy(Bildirimler.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// Every result other than true shows this dialog and leaves the list unchanged.
				final MaterialDialog mMaterialDialog = new MaterialDialog(Bildirimler.this);
				mMaterialDialog.setTitle("Form Hatası !").setMessage("Lütfen tüm alanları doldurunuz.")
						.setPositiveButton("Kapat", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mMaterialDialog.dismiss();
							}
						}).setCanceled(true).setCanceledOnTouchOutside(true).show();
			}
		}
	}

	/**
	 * Posts the user id as param1 and the selected item's id as param2, both Base64-encoded; a row
	 * tap must have set selected_item first.
	 */
	public String postRemove() {
		String finalResult = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		try {
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(selected_item.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			finalResult = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return finalResult;
	}

	/*
	 * CLASS FOR LIST VIEW
	 */
	public class lazy extends BaseAdapter {
		// Declare Variables
		Context mContext;
		private Activity activity;
		/**
		 * This is the list passed in, kept by reference; getCount, getItem and getView all read
		 * it, so changes to the activity's arraylist show here after notifyDataSetChanged.
		 */
		private List<BildirimlerItem> notifications = null;
		private LayoutInflater inflater = null;
		private ArrayList<BildirimlerItem> arraylist;

		public lazy(Context context, List<BildirimlerItem> notifications) {
			mContext = context;
			this.notifications = notifications;
			arraylist = new ArrayList<BildirimlerItem>();
			arraylist.addAll(notifications);
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return notifications.size();
		}

		public BildirimlerItem getItem(int position) {
			return notifications.get(position);
		}

		/**
		 * Ids are positions, so an entry's id changes when an earlier entry is removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView tv_name;
			TextView tv_date;
			TextView tv_notification;
			LinearLayout lay_reddet;
			ImageView iv_letter;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// A view is inflated only when the ListView has none to reuse; the holder stored as
			// its tag saves the findViewById lookups on later binds.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.bildirimler_row, null);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) view.findViewById(R.id.tv_notification);
				holder.lay_reddet = (LinearLayout) view.findViewById(R.id.lay_reddet);
				holder.iv_letter = (ImageView) view.findViewById(R.id.iv_letter);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// TEXTS
			holder.tv_name.setText(notifications.get(position).getTitle());
			holder.tv_notification.setText(notifications.get(position).getText());
			holder.tv_date.setText(notifications.get(position).getDate());
			// The listener is set on every bind because a recycled view may now show a different
			// position; each listener captures its own position.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selected_pos = position;
					selected_item = notifications.get(position);
					pd.show();
					new ConnectionRemove().execute("");

				}
			});
			holder.iv_letter.setVisibility(View.VISIBLE);
			// The delete area is visible only in edit mode.
			if (edit) {
				holder.lay_reddet.setVisibility(View.VISIBLE);
			} else {
				holder.lay_reddet.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Decodes Base64 text to a UTF-8 string, and returns fail if UTF-8 is reported unsupported.
	 */
	public String base64Decode(String parts) {
		byte[] bytes = Base64.decode(parts, Base64.DEFAULT);
		try {
			parts = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			parts = "fail";
		}
		return parts;
	}

	/**
	 * Encodes the UTF-8 bytes of the text as Base64; for example 42 becomes NDI= followed by the
	 * line break that Base64.DEFAULT adds.
	 */
	public String base64Encode(String parts) {
		byte[] data = null;
		try {
			data = parts.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		parts = Base64.encodeToString(data, Base64.DEFAULT);
		return parts;
	}
}
