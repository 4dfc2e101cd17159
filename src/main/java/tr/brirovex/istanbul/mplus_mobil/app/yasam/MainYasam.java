/*
 * Shows a life-services menu screen that first checks whether the service is reachable, then posts
 * a request and builds its rows from the XML reply. onCreate shows a progress dialog and starts
 * the Connection task. That task fills the shared menuItems and quick lists off the main thread.
 * On success, onPostExecute calls fillMenu, which wraps those lists in the lazy and lazy_quick
 * adapters and adds a video header, a horizontal quick list and one view per menu item to ll_main.
 * On any other result a dialog offers to retry the whole task or close the screen.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.HorizontalListView;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TextureVideoView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.profile.QrKodumCustomer;

public class MainYasam extends Activity {
	MyTextView top_baslik;
	LinearLayout ll_main;
	LinearLayout top_left, top_right;
	/**
	 * Built in fillMenu only, from menuItems; its rows are added straight into ll_main rather than
	 * shown through a list view.
	 */
	private lazy adap;
	private lazy_quick adap_quick;
	private String title;
	private String main_id;
	/**
	 * Icons for the quick list, picked by position in lazy_quick.getView.
	 */
	int[] icons = { R.drawable.qm0, R.drawable.qm1, R.drawable.qm2,
			R.drawable.qm3, R.drawable.qm4, R.drawable.qm5, R.drawable.qm6,
			R.drawable.qm7 };
	private int width;
	private TextureVideoView mTextureVideoView;
	private HorizontalListView quick_list;
	private TransparentProgressDialog pd;
	/**
	 * Relative path that post() appends to MyApplication.path to form the request address.
	 */
	private String URL = "/life_services/get_life_menu_data.php";
	/**
	 * Set while parsing the reply: respart1 and respart3 hold records split on "[##]", and
	 * respart2 holds fields split on "[#]".
	 */
	public String[] respart1;
	public String[] respart2;
	public String[] respart3;
	/**
	 * Both lists are filled in the background by Connection and read by the adapters and click
	 * handlers, so they must be built before fillMenu runs.
	 */
	public ArrayList<MainMenuItem> menuItems;
	public ArrayList<MainMenuItem> quick;
	public String[] hakkimizdaPart1;

	/**
	 * Reads "title" and "main_id" from the launching intent and passes both to every screen opened
	 * from here. Data loading starts as the last step.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_main);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		title = getIntent().getStringExtra("title");
		main_id = getIntent().getStringExtra("main_id");
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		top_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		top_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainYasam.this, QrKodumCustomer.class);
				intent.putExtra("call_type", "0");
				startActivity(intent);

			}
		});

		// The dialog stays up until onPostExecute dismisses it, whatever the result.
		pd = new TransparentProgressDialog(MainYasam.this,
				"Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");

	}

	/**
	 * Empties ll_main first, so a rebuild does not stack a second header, quick list or set of
	 * rows onto the first.
	 */
	private void fillMenu() {
		ll_main.removeAllViews();
		LayoutInflater li = LayoutInflater.from(MainYasam.this);
		View headerView = li.inflate(R.layout.grid_header2, null);
		mTextureVideoView = (TextureVideoView) headerView
				.findViewById(R.id.cropTextureView);
		mTextureVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
		// The header plays a video from a raw resource, scaled with CENTER_CROP to fill its view.
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.moi);
		mTextureVideoView.setDataSource(afd);
		mTextureVideoView.play();
		ll_main.addView(headerView);
		// Each adapter keeps a reference to the list it is given, not a copy.
		adap = new lazy(menuItems);
		adap_quick = new lazy_quick(quick);
		View mQuick = li.inflate(R.layout.horizontal_listview_row, null);
		quick_list = (HorizontalListView) mQuick.findViewById(R.id.hlv);
		quick_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainYasam.this,
						YasamKampanyalar.class);
				intent.putExtra("store", quick.get(position).getId());
				intent.putExtra("title", quick.get(position).getTitle());
				intent.putExtra("main_title", title);
				intent.putExtra("main_id", main_id);
				intent.putExtra("sub_id", quick.get(position).getId());
				startActivity(intent);
			}
		});
		quick_list.setAdapter(adap_quick);
		adap_quick.notifyDataSetChanged();
		ll_main.addView(mQuick);

		// Each row is inflated fresh by passing a null convertView, then given its index as a tag
		// so the shared click handler can find its item.
		int count = adap.getCount();
		for (int i = 0; i < count; i++) {
			View mainRow = adap.getView(i, null, null);
			mainRow.setTag(i);
			mainRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					// If an item's pref contains "SEGUEFORCELLSUB", YasamSub opens; any other pref
					// opens YasamMagazaMain. Either way, the pref goes along as "type".
					if (menuItems.get(Integer.parseInt(v.getTag().toString()))
							.getPref().contains("SEGUEFORCELLSUB")) {
						intent = new Intent(MainYasam.this, YasamSub.class);
					} else {
						intent = new Intent(MainYasam.this,
								YasamMagazaMain.class);
					}
					intent.putExtra("type", menuItems.get(
							Integer.parseInt(v.getTag().toString())).getPref());
					intent.putExtra("title", menuItems.get(
							Integer.parseInt(v.getTag().toString())).getTitle());
					intent.putExtra("main_title", title);
					intent.putExtra("main_id", main_id);
					intent.putExtra("sub_id",
							menuItems.get(Integer.parseInt(v.getTag().toString()))
									.getId());
					startActivity(intent);
				}
			});
			ll_main.addView(mainRow);

		}
	}

	/**
	 * Runs a blocking POST and must not be called on the main thread; here it is only called from
	 * Connection.doInBackground. Returns the reply body, or "fail" on a protocol or I/O error.
	 */
	public String post() {
		String result = null;
		try {
			String responseBody = "";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MyApplication.path + URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Each form value is base64-encoded before sending: a fixed "0" and "A", the user id
			// and the language id.
			String param1 = (StartMain.base64Encode("0"));
			String param3 = (StartMain.base64Encode("A"));
			String param4 = (StartMain.base64Encode(MyApplication.language_id));
			String param2 = (StartMain
					.base64Encode(StartMain.main_user.id));
			nameValuePairs.add(new BasicNameValuePair("param1", param1));
			nameValuePairs.add(new BasicNameValuePair("param3", param3));
			nameValuePairs.add(new BasicNameValuePair("param4", param4));
			nameValuePairs.add(new BasicNameValuePair("param2", param2));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			result = responseBody;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			result = "fail";
		}

		return result;
	}

	/**
	 * Returns "true" when the menu was parsed and "hata" when the service check or the POST
	 * failed. It returns "false" when the status page is not "ONLINE" or any exception is thrown.
	 * onPostExecute treats everything except "true" the same way.
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... ids) {
			String result = "false";
			try {
				String webPage = "";
				// Fetches the status address and joins its lines without separators, so a reply of
				// "ONLINE" followed by a newline still matches exactly.
				String link = MyApplication.online;
				HttpURLConnection conn = (HttpURLConnection) (new java.net.URL(
						link).openConnection());
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = null;
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				// Only the exact text "ONLINE" goes on to the POST; other text leaves result as
				// "false".
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (parser.isOnline()) {
						String xml = post();
						if (xml != null) {
							if (!xml.contentEquals("fail")) {
								menuItems = new ArrayList<MainMenuItem>();
								quick = new ArrayList<MainMenuItem>();
								// Drops everything up to and including the first '>'. For "<?xml
								// version="1.0"?><rows>…" parsing starts at "<rows>". With no '>'
								// at all, indexOf gives -1 and the whole string is kept.
								String responseBody = xml.substring(xml
										.indexOf(">") + 1);
								Document doc = parser.getDomElement(responseBody);
								NodeList nl = doc.getElementsByTagName("row");
								// Each row overwrites the three respart arrays, so after the loop
								// they hold the parts of the last row only.
								for (int i = 0; i < nl.getLength(); i++) {
									Element e = (Element) nl.item(i);
									respart1 = StartMain
											.base64Decode(
													parser.getValue(e, "part1"))
											.split("\\[##\\]"); // AYLAR
									respart2 = StartMain
											.base64Decode(
													parser.getValue(e, "part2"))
											.split("\\[#\\]");
									respart3 = StartMain
											.base64Decode(
													parser.getValue(e, "part3"))
											.split("\\[##\\]"); // QUICK

								}
								// Splitting an empty decoded string gives a single "" element, so
								// this check is what keeps an empty part from adding one blank
								// item.
								if (!respart1[0].contentEquals("")) {
									for (int i = 0; i < respart1.length; i++) {
										String[] sub_s = respart1[i]
												.split("\\[#\\]");
										// Fields beyond those present become "". For example, the
										// record "7[#]Food" gives "7", "Food" and five empty
										// strings.
										MainMenuItem ml = new MainMenuItem(
												sub_s.length > 0 ? sub_s[0] : "",
												sub_s.length > 1 ? sub_s[1] : "",
												sub_s.length > 2 ? sub_s[2] : "",
												sub_s.length > 3 ? sub_s[3] : "",
												sub_s.length > 4 ? sub_s[4] : "",
												sub_s.length > 5 ? sub_s[5] : "",
												sub_s.length > 6 ? sub_s[6] : "");
										menuItems.add(ml);
									}
								}
								// Builds the quick list from part3, splitting records and fields
								// the same way as part1.
								if (!respart3[0].contentEquals("")) {
									for (int i = 0; i < respart3.length; i++) {
										String[] sub_s3 = respart3[i]
												.split("\\[#\\]");
										MainMenuItem ml3 = new MainMenuItem(
												sub_s3.length > 0 ? sub_s3[0]
														: "",
												sub_s3.length > 1 ? sub_s3[1]
														: "",
												sub_s3.length > 2 ? sub_s3[2]
														: "",
												sub_s3.length > 3 ? sub_s3[3]
														: "",
												sub_s3.length > 4 ? sub_s3[4]
														: "",
												sub_s3.length > 5 ? sub_s3[5]
														: "",
												sub_s3.length > 6 ? sub_s3[6]
														: "");
										quick.add(ml3);
									}
								}

								// An empty part1 and part3 still give "true", with fillMenu then
								// showing only the header and an empty quick list.
								result = "true";

							} else {
								result = "hata";
							}
						} else {
							result = "hata";
						}
					} else {
						result = "hata";
					}
				}
			} catch (Exception e) {

			}
			return result;
		}

		/**
		 * Runs on the main thread after the task, so touching views and calling fillMenu here is
		 * allowed.
		 */
		protected void onPostExecute(final String result) {

			if (pd != null) {
				pd.dismiss();
			}
			// Any result other than "true" ("false" or "hata") shows the retry dialog.
			if (result.contentEquals("true")) {
				fillMenu();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						MainYasam.this);
				mMaterialDialog
						.setTitle(getString(R.string.s16))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										// An AsyncTask can run only once, so a retry starts a new
										// Connection and shows the same progress dialog again.
										pd.show();
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton(getString(R.string.s15),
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

	/**
	 * Adapter for the main menu rows; fillMenu calls getView directly for each position instead of
	 * attaching it to a list.
	 */
	class lazy extends BaseAdapter {
		private ArrayList<MainMenuItem> data;
		private LayoutInflater mInflater = (LayoutInflater) MainYasam.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Activity activity = MainYasam.this;

		public lazy(ArrayList<MainMenuItem> dt) {
			data = dt;
		}

		public int getCount() {
			return data.size();
		}

		public MainMenuItem getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row when none is passed, then always looks up the title and image views again
		 * and sets the item's title; the image is left as the layout gives it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.yasam_main_row, null);
				holder = new ViewHolder();
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.title = (MyTextView) vi.findViewById(R.id.title);
			holder.title.setText(data.get(position).getTitle());
			holder.img = (ImageView) vi.findViewById(R.id.img);

			vi.setAlpha(1.0f);
			return vi;
		}

		public class ViewHolder {
			public MyTextView title;
			public ImageView img;
		}
	}

	/**
	 * Adapter for the horizontal quick list; it shows titles with icons that cycle by position.
	 */
	class lazy_quick extends BaseAdapter {
		private ArrayList<MainMenuItem> data;
		private LayoutInflater mInflater = (LayoutInflater) MainYasam.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Activity activity = MainYasam.this;

		public lazy_quick(ArrayList<MainMenuItem> dt) {
			data = dt;
		}

		public int getCount() {
			return data.size();
		}

		public MainMenuItem getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Like lazy.getView, but with the quick-row layout and an icon taken from icons.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.yasam_main_quick_row, null);
				holder = new ViewHolder();
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.title = (MyTextView) vi.findViewById(R.id.title);
			holder.title.setText(data.get(position).getTitle());
			holder.img = (ImageView) vi.findViewById(R.id.img);
			// icons has eight entries; the quick items after the eighth take them again from the
			// first.
			holder.img.setImageResource(icons[position % icons.length]);
			vi.setAlpha(1.0f);
			return vi;
		}

		public class ViewHolder {
			public MyTextView title;
			public ImageView img;
		}
	}

}
