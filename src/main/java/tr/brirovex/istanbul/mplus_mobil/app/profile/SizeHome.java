/*
 * Settings screen shown inside the profile tab's activity group: a fixed nine-row menu built from
 * three parallel resource arrays, where the clicked row index picks an action. Rows 0 to 2 swap
 * other activities into ParentProfil.group, row 3 opens a mail composer, row 4 opens system app
 * settings, row 7 starts the help screen and row 8 confirms and logs out. Rows 5 and 6 show a
 * progress dialog and run background tasks that check an online marker URL, POST the user and
 * language ids to an endpoint, and parse the XML reply into shared fields. On success each task
 * opens a dialog built from those fields, so the fields are written on a worker thread and read
 * later in onPostExecute, and each dialog method needs its own task to have succeeded first.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

/**
 * Ayarlarım ekranıdır.
 */
public class SizeHome extends Activity {
	private JazzyListView list;
	private TransparentProgressDialog pd;
	/**
	 * Row labels, with desc and icons as parallel arrays: index i of all three builds row i, and
	 * the click handler's position checks assume this exact order, so adding or moving an entry
	 * means updating all three arrays and the branch numbers together.
	 */
	int[] titles = { R.string.s67, R.string.s136,R.string.s139,R.string.s175, R.string.s142,R.string.s176,R.string.s177, R.string.s141 ,R.string.s150 };
	int[] desc = { R.string.s178,R.string.s179, R.string.s180,R.string.s181, R.string.s182, R.string.s183, R.string.s184, R.string.s185,R.string.s186};
	int[] icons = {R.drawable.profil_ayarlarim,R.drawable.qrcode, R.drawable.bildirimlerim,R.drawable.onerivesikayetler, R.drawable.setting1,R.drawable.bilgi,R.drawable.tasima,R.drawable.yardim_icon,R.drawable.cikisyap};
	LinearLayout top_left,top_right;
	private lazy adapter;
	/**
	 * Paths appended to MyApplication.path to form the POST URLs for the agreement and about-us
	 * requests.
	 */
	String URL_SOZLESME = "/get_privacy_policy.php";
	String URL_HAKKIMIZDA = "/get_about_us.php";
	public String respPart1,respPart2,respPart3,respPart4;
	/**
	 * Title and HTML body of the agreement, set by Connection3 from the last returned row and read
	 * by sozlesmeDialog.
	 */
	public String sozlesmePart1,sozlesmePart2;
	/**
	 * About-us entries written by Connection2 from the decoded part1 of the last row, split on
	 * "[##]"; hakkimizdaDialog later splits each entry on "[#]".
	 */
	public String[] hakkimizdaPart1;
	private Dialog hakkimizdaDialog,sozlesmeDialog;
	/**
	 * Per-entry columns filled by hakkimizdaDialog and read by lazy2; all three get
	 * hakkimizdaPart1's length.
	 */
	String[] hak_img,hak_title,hak_content;
	private JazzyListView list_hakkimizda;
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_information);
		// Created once and shared by both background tasks, which show it before starting and
		// dismiss it when they finish.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		component_event();
	}

	private void component_event() {
		top_left = (LinearLayout) findViewById(R.id.top_left);
		// The top-left area closes this activity.
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (JazzyListView) findViewById(R.id.list);
		list.setTransitionEffect(4);
		OnItemClickListener itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View container, int position, long id) {
				// position is the row index into titles, so each branch below handles exactly one
				// menu entry.
				if (position == 0) {		
					Intent h = new Intent(SizeHome.this, Profilupdate.class);
					// Starts Profilupdate inside the profile tab's activity group under the id
					// "Screen1b" and swaps its decor view into the group, so the screen stays
					// within the tab; positions 1 and 2 use the same id.
					View v = ParentProfil.group.getLocalActivityManager().startActivity("Screen1b", h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					ParentProfil.group.replaceView(v);
				} else if (position == 1) {
					Intent h = new Intent(SizeHome.this, QrKodumCustomer.class);
					h.putExtra("call_type", "1");
					View v = ParentProfil.group.getLocalActivityManager().startActivity("Screen1b", h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					ParentProfil.group.replaceView(v);
				} else if (position == 2) {
					Intent h = new Intent(SizeHome.this, BildirimlerProfil.class);
					View v = ParentProfil.group.getLocalActivityManager().startActivity("Screen1b", h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					ParentProfil.group.replaceView(v);
				} else if (position == 3) {
					String[] emails = new String[] { "support@mail.example" };
					// ACTION_SENDTO with a bare "mailto:" URI targets mail apps; recipient and
					// subject travel as extras, and when no app can handle it the exception
					// becomes a toast.
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
					// Subject is the app name resource followed by " Mobile".
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(com.example.mainn.R.string.app_name) + " Mobile");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(SizeHome.this, "E-posta uygulaması yüklü değil...", Toast.LENGTH_LONG).show();
					}
				} else if (position == 4) {
					try {
						// Opens the system details page for this app's package; if no activity
						// handles that action, falls back to the general application list.
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(android.net.Uri.parse("package:" + MyApplication.package_name));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
						startActivity(intent);
					}
				}
				else if (position == 5) {
					// Row 5 loads the about-us content through Connection2; the task returns a
					// string even when it fails, so onPostExecute always runs and dismisses this
					// dialog.
					pd.show();
					new Connection2().execute("");	
				} else if (position == 6) {
					// Row 6 loads the agreement through Connection3, with the same progress dialog
					// handling.
					pd.show();
					new Connection3().execute("");	
				} else if (position == 7) {
					// Yardim is started as a normal activity, not swapped into ParentProfil.group
					// like rows 0 to 2.
					Intent intent = new Intent(getParent(), Yardim.class);
					startActivity(intent);	
				}
				 else if (position == 8) {
						// Logout asks for confirmation first; only the positive button clears the
						// user, the negative one just closes the dialog.
						final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
						mMaterialDialog.setTitle(getString(R.string.s150)).setMessage(getString(R.string.s149)).setPositiveButton(getString(R.string.s151), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// Clears the in-memory user, stores a null "USER" value and
								// commits it before telling the group to exit.
								StartMain.main_user = null;
								StartMain.e.putString("USER", null);
								StartMain.e.commit();
								ParentProfil.group.user_exit();
							}
						}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						}).show();
					}		
			}
		};
		list.setOnItemClickListener(itemClickListener);
		
		// The adapter and the dialogs use getParent(), the activity hosting this one, as their
		// context.
		adapter = new lazy(getParent());
		list.setAdapter(adapter);
	}
	
	/**
	 * Adapter for the settings menu: the count comes from titles, getItem returns the string
	 * resource id, and getView reuses recycled rows through a tagged ViewHolder.
	 */
	public class lazy extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;
		Context mContext;

		public lazy(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView title;
			TextView desc;
			ImageView img;
		}
		/**
		 * Holder of the row most recently bound; reassigned on every getView call, so it carries
		 * no state from one row to the next.
		 */
		private ViewHolder viewHolder;

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A new row is inflated and its views are looked up once; a recycled row gets its
			// holder back from the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.size_row, null);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.desc = (TextView) view.findViewById(R.id.desc);
				viewHolder.img = (ImageView) view.findViewById(R.id.img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// desc and icons are indexed with the same position, so they must be at least as long
			// as titles, which sets the count.
			viewHolder.title.setText(titles[position]);
			viewHolder.desc.setText(desc[position]);
			viewHolder.img.setImageResource(icons[position]);
			return view;
		}
	}
	

	/**
	 * Blocking POST, so it is only called from Connection3's background thread. Sends the user id
	 * and language id, each passed through StartMain.base64Encode, as form fields param1 and
	 * param2, and returns the UTF-8 body, or "fail" on a protocol or I/O error.
	 */
	public String postSozlesme() {  //* Sözleşme Alma *//

		String responseText = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_SOZLESME);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A null StartMain.main_user throws here; only protocol and I/O errors are caught, so
			// the exception reaches Connection3, whose result then stays "false".
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);

			responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseText = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseText = "fail";
		}
		return responseText;
	}
	
	/**
	 * Builds a full-screen agreement dialog on the parent activity from sozlesmePart1 and
	 * sozlesmePart2, so it must run after Connection3 filled them; back can close it but a touch
	 * outside cannot.
	 */
	public void sozlesmeDialog() {
		sozlesmeDialog = new Dialog(getParent(), android.R.style.Theme_Black_NoTitleBar);
		sozlesmeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		sozlesmeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sozlesmeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sozlesmeDialog.setContentView(R.layout.dialog_sozlesme);
		sozlesmeDialog.setCancelable(true);
		sozlesmeDialog.setCanceledOnTouchOutside(false);

		WebView webView = (WebView) sozlesmeDialog.findViewById(R.id.webView1);
		TextView title = (TextView) sozlesmeDialog.findViewById(R.id.title);

		title.setText(sozlesmePart1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The HTML string is rendered directly as text/html in UTF-8 with an empty base URL rather
		// than fetched from a page.
		webView.loadDataWithBaseURL("", sozlesmePart2 , "text/html", "UTF-8", "");

		LinearLayout lay_close = (LinearLayout) sozlesmeDialog.findViewById(R.id.lay_close);
		lay_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sozlesmeDialog.dismiss();
			}
		});
		sozlesmeDialog.show();
	}
	
	/**
	 * Same request shape as postSozlesme(), sent to the about-us endpoint, with the same "fail"
	 * sentinel.
	 */
	public String postHakkimizda() {  //* Hakkımızda *//

		String responseText = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_HAKKIMIZDA);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// As in postSozlesme, a null StartMain.main_user throws out of this method and ends
			// Connection2 with "false".
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);

			responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseText = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseText = "fail";
		}
		return responseText;
	}
	
	/**
	 * Builds the about-us dialog: splits each entry into columns, shows the version, wires the
	 * close and share areas and fills the list through lazy2; it needs hakkimizdaPart1 from a
	 * successful Connection2.
	 */
	public void hakkimizdaDialog() {
		hakkimizdaDialog = new Dialog(getParent(), android.R.style.Theme_Black_NoTitleBar);
		hakkimizdaDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		hakkimizdaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		hakkimizdaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hakkimizdaDialog.setContentView(R.layout.dialog_hakkimizda);
		hakkimizdaDialog.setCancelable(true);
		hakkimizdaDialog.setCanceledOnTouchOutside(false);

		hak_img = new String[hakkimizdaPart1.length];
		hak_title = new String[hakkimizdaPart1.length];
		hak_content = new String[hakkimizdaPart1.length];

		for (int i = 0; i < hakkimizdaPart1.length; i++) {
			// Fields 1, 2 and 3 become title, content and image URL, and field 0 is not used; for
			// "7[#]Hours[#]Open daily[#]img.png" the title is "Hours" and the image "img.png".
			// Every entry must hold at least four fields.
			String[] fields = hakkimizdaPart1[i].split("\\[#\\]");
			hak_img[i] = fields[3];
			hak_title[i] = fields[1];
			hak_content[i] = fields[2];
		}

		MyTextView tv_ver = (MyTextView) hakkimizdaDialog.findViewById(R.id.tv_ver);
		// Version label is StartMain.version prefixed with "v".
		tv_ver.setText("v" + StartMain.version);
		list_hakkimizda = (JazzyListView) hakkimizdaDialog.findViewById(R.id.list_hakkimizda);
		list_hakkimizda.setTransitionEffect(4);

		LinearLayout lay_close = (LinearLayout) hakkimizdaDialog.findViewById(R.id.lay_close);
		LinearLayout lay_share = (LinearLayout) hakkimizdaDialog.findViewById(R.id.lay_share);

		lay_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hakkimizdaDialog.dismiss();
			}
		});

		lay_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Share text is a string resource, a line break and the store page address built
				// from the package name.
				String facebookMessage = getString(R.string.s189) + "\n" + " https://play.google.com/store/apps/details?id=" + StartMain.pInfo.packageName;


				// The logo is written as a full-quality PNG to temp/sample_wallpaper.png on
				// external storage, replacing any earlier copy, so a file URI can be attached; any
				// failure is only printed and nothing is shared.
				Bitmap bitmap = BitmapFactory
						.decodeResource(getResources(), R.drawable.logo1);
				File filepath = Environment.getExternalStorageDirectory();
				File dir = new File(filepath.getAbsolutePath() + "/temp/");
				dir.mkdirs();
				File file = new File(dir, "sample_wallpaper.png");
				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
					Uri uri = Uri.fromFile(file);
					// Share as image
					Intent send_img = new Intent(Intent.ACTION_SEND);
					send_img.putExtra(Intent.EXTRA_EMAIL, "");
					send_img.putExtra(Intent.EXTRA_SUBJECT, "SAMPLE PLAZA");
					send_img.putExtra(Intent.EXTRA_STREAM, uri);
					send_img.putExtra(Intent.EXTRA_TEXT, facebookMessage);

					send_img.setType("text/plain"); // Share as Text
					send_img.setType("image/*");
					startActivity(Intent.createChooser(send_img, "Paylaş..."));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Created only after the hak_ arrays are filled, because lazy2 takes its count from
		// hak_title.
		lazy2 adapterHakkimizda = new lazy2(getParent());
		list_hakkimizda.setAdapter(adapterHakkimizda);

		adapterHakkimizda.notifyDataSetChanged();

		hakkimizdaDialog.show();

	}
	/**
	 * Adapter for the about-us entries over hak_title, hak_content and hak_img, with the same
	 * tagged-holder reuse as lazy.
	 */
	public class lazy2 extends BaseAdapter {
		// Declare Variables
		private Activity activity;
		private LayoutInflater inflater = null;
		// Context
		Context mContext;

		public lazy2(Context context) {
			// Get the context
			mContext = context;
			
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return hak_title.length;
		}

		@Override
		public Object getItem(int position) {
			return hak_title[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView title;
			TextView desc;
			ImageView img;
		}
		
		private ViewHolder viewHolder;
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.dialog_hakkimizda_row, null);
				viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
				viewHolder.desc = (TextView) view.findViewById(R.id.tv_content);
				viewHolder.img = (ImageView) view.findViewById(R.id.img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title.setText(hak_title[position]);
			viewHolder.desc.setText(hak_content[position]);
			
			// Loads the entry's image URL into the row with Ion, stretched with fitXY; no
			// placeholder or error image is set.
			Ion.with(viewHolder.img).fitXY()
			.error(null)
			.placeholder(null)
			.load(hak_img[position]);

			return view;
		}
	}

	
	/**
	 * Agreement fetch: checks the online marker, posts through postSozlesme and parses the rows;
	 * returns "true" for a non-empty title, "hata" for an empty one, and "false" when offline,
	 * when the request failed or when anything threw.
	 */
	private class Connection3 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String line = null, webPage = "";
			String msg = "false";
			try {
				String link = MyApplication.online;

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Read timeout 10000 ms and connect timeout 15000 ms for the online marker check.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				// Lines are joined without separators, so a body of "ONLINE" plus a line break
				// still matches, while any other text counts as offline.
				while ((line = reader.readLine()) != null)
					webPage += line;
				if (webPage.contentEquals("ONLINE")) {

					NodeList nl = null;
					XMLParser parser = new XMLParser();
					Element e = null;
					// call the method
					String xml = postSozlesme();
					String result = "";
					if (xml == null || xml.contentEquals("fail"))
						msg = "false";
					else {
						// Drops everything up to and including the first ">", such as an XML
						// declaration: "<?xml version="1.0"?><rows>..." becomes "<rows>...". With
						// no ">" at all, indexOf gives -1 and the whole string is kept.
						result = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(result);
						if (doc != null)
							nl = doc.getElementsByTagName("row");
						// Each row overwrites both parts, so with several rows only the last one
						// is kept; if the parser returned no document, nl stays null and the
						// resulting exception is swallowed below.
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);
							sozlesmePart1 = StartMain.base64Decode(parser
									.getValue(e, "part1"));
							sozlesmePart2 = StartMain.base64Decode(parser
									.getValue(e, "part2"));
						}
						// An empty decoded title gives "hata"; a title that was never set makes
						// this call throw, which also leaves "false".
						if (!sozlesmePart1
								.contentEquals(""))
							msg = "true";
						else
							msg = "hata";
					}
				} else {
					msg = "false";
				}
			} catch (Exception e) {
			}
			// msg keeps "false" whenever anything above threw, because the assignments to "true"
			// and "hata" come last.
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null)
				pd.dismiss();

			// Only "true" opens the dialog; "false" and "hata" both show the same error dialog.
			if (result.contentEquals("true")) {
				sozlesmeDialog();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).show();
			}

		}
	}
	
	/**
	 * About-us fetch with the same flow and result strings as Connection3, but through
	 * postHakkimizda, storing entries in hakkimizdaPart1 for hakkimizdaDialog.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String line = null, webPage = "";
			String msg = "false";
			try {
				String link = MyApplication.online;

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null)
					webPage += line;
				if (webPage.contentEquals("ONLINE")) {

					NodeList nl = null;
					XMLParser parser = new XMLParser();
					Element e = null;
					// call the method
					String xml = postHakkimizda();
					String result = "";
					if (xml == null || xml.contentEquals("fail"))
						msg = "false";
					else {
						result = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(result);
						if (doc != null)
							nl = doc.getElementsByTagName("row");
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);
							// A decoded part1 such as "A[##]B" gives two entries; text without
							// "[##]" gives one, and an empty string gives one empty entry, which
							// the check below reports as "hata".
							hakkimizdaPart1 = StartMain.base64Decode(
									parser.getValue(e, "part1")).split("\\[##\\]");
						}
						if (!hakkimizdaPart1[0].contentEquals(""))
							msg = "true";
						else
							msg = "hata";
					}
				} else {
					msg = "false";
				}
			} catch (Exception e) {
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null)
				pd.dismiss();

			if (result.contentEquals("true")) {
				// hakkimizdaDialog runs only on "true", when hakkimizdaPart1 holds at least one
				// non-empty entry.
				hakkimizdaDialog();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).show();
			}

		}
	}
	

}
