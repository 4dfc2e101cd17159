/*
 * Runs the app's start-up flow. onCreate reads the package version, the saved "welcome" flag and
 * any stored user, looks up the city once from GPS, then runs Connection behind a progress dialog.
 * Connection checks the service status and fetches intro-screen XML, then chooses between going
 * on, an update screen, a repair screen and a retry dialog. A stored user with non-empty id, tc
 * and pass is logged in again by Connection2, which opens Main on success; otherwise start() shows
 * the welcome pager or Login, on API 23+ only after asking for phone-state permission. Static
 * fields such as e, main_user, android_id and version carry state that activity results and other
 * classes read.
 */
package tr.brirovex.istanbul.mplus_mobil.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.DynamicViewPager;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.Repair;
import tr.brirovex.istanbul.crowndeluxe.USER;
import tr.brirovex.istanbul.crowndeluxe.UpdateApp;
import tr.brirovex.istanbul.mplus_mobil.app.user.Login;
import tr.brirovex.istanbul.mplus_mobil.app.user.NewUser;

public class StartMain extends FragmentActivity {
	/**
	 * Editor for the private "myPrefs" file, set in onCreate; it is public static, so other
	 * classes can write "USER" and "welcome" through it once onCreate has run.
	 */
	public static SharedPreferences.Editor e;
	final String URL_START = "/get_intro_screen_items.php";
	public static PackageInfo pInfo = null;
	/**
	 * Intro pages split on "[##]"; welcome() splits each entry on "[#]" into title, description
	 * and picture address.
	 */
	public String[] part1;
	/**
	 * welcome holds "yes" or "no" from preferences; part5 is decoded from the part7 tag.
	 */
	public static String welcome, part5;
	/**
	 * part2 comes from the part5 tag split on "[#]", part6 from the part6 tag split on "[##]".
	 */
	public static String[] part2, part6;
	public static String version;
	/**
	 * A non-empty part3 is the message handed to Repair; part4 is the server's version, compared
	 * with version.
	 */
	public String part3, part4;
	/**
	 * Restored from the JSON under "USER" in onCreate and replaced by Connection2 after a
	 * successful login.
	 */
	public static USER main_user;
	private GPSTracker gps;
	private double lat, lon;
	/**
	 * Filled by the geocoder in onCreate and sent as param5 and param6; they stay empty when no
	 * address is found.
	 */
	private String city = "", sub_city = "";
	/**
	 * Shown while Connection and Connection2 run, and dismissed in their onPostExecute paths.
	 */
	private TransparentProgressDialog pd;

	/**
	 * Decoded from the login response: "OK" in respPart1 means success, and respPart2 holds user
	 * fields separated by "[#]".
	 */
	public String respPart1, respPart2;

	private Dialog welcomeDialog;
	/**
	 * loginPending is set when Connection found a usable stored user but had to ask for
	 * permission, so onRequestPermissionsResult resumes Connection2 instead of start().
	 */
	private boolean showWelcome, loginPending;

	/**
	 * Parallel arrays with one entry per intro page; the pager position indexes all three.
	 */
	private String[] titles, descriptions, pictures;

	private DynamicViewPager mJazzy;
	/**
	 * Keeps this default whenever getDeviceId is never reached, for example after the user
	 * declines the permission and picks the negative button.
	 */
	public static String android_id = "NOT_PERMITED";

	SharedPreferences myPrefs;
	/**
	 * Matched in onRequestPermissionsResult to continue the start-up flow.
	 */
	private static final int REQUEST_READ_PHONE_STATE = 10;
	private int STORAGE_PERMISSION_CODE = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// pInfo is static, so it is cleared before the current package info is read.
		pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		myPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// This replaces the default preferences fetched above, so every read and write in this
		// class uses the private file named myPrefs.
		myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		e = myPrefs.edit();
		version = pInfo.versionName;

		// Defaults to "yes", so a first launch shows the welcome pages.
		welcome = myPrefs.getString("welcome", "yes");
		gps = new GPSTracker(this);

		// The location is looked up only here; when the geocoder throws IOException, city and
		// sub_city keep their empty values.
		if (gps.canGetLocation()) {
			lat = gps.getLatitude(); // returns latitude
			lon = gps.getLongitude(); // returns longitude

			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(this, Locale.getDefault());
			try {
				addresses = geocoder.getFromLocation(lat, lon, 1);
				// Only the first address is used, and null admin areas become empty strings so
				// base64Encode gets a string later.
				if (addresses.size() > 0) {
					city = addresses.get(0).getAdminArea() != null ? addresses
							.get(0).getAdminArea() : "";
					sub_city = addresses.get(0).getSubAdminArea() != null ? addresses
							.get(0).getSubAdminArea() : "";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		Gson gson = new Gson();

		// With no stored JSON, main_user keeps whatever the static field already holds.
		String json = myPrefs.getString("USER", null);
		if (json != null) {
			main_user = gson.fromJson(json, USER.class);
		}
		pd = new TransparentProgressDialog(this, getResources().getString(
				R.string.s16), true);
		// The dialog stays up until Connection's onPostExecute dismisses it or hands off to
		// Connection2; doInBackground does not read the "IMAGE_IDS" argument.
		pd.show();
		new Connection().execute("IMAGE_IDS");

	}

	@SuppressLint("NewApi")
	public String getDeviceId(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		String id = telephonyManager.getDeviceId();
		if (id == null) {
			id = android.os.Build.SERIAL;
		}
		return id;
	}

	/**
	 * Blocking POST with an empty UTF-8 form to MyApplication.path plus URL_START, run on
	 * Connection's background thread; it returns the body, or "fail" on protocol or IO errors.
	 */
	public String getStart() {

		String link = MyApplication.path + URL_START;
		String result = "fail";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(link);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		return result;

	}

	public void start() {

		// Any value other than "yes", including "no", turns the welcome pages off.
		if (welcome.contentEquals("yes")) {
			showWelcome = true;
		} else if (welcome.contentEquals("no")) {
			showWelcome = false;
		} else {
			showWelcome = false;
		}

		// Runtime permissions exist only from API 23, so older devices read the id straight away.
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// The rationale dialog's button requests the permission again, and
				// onRequestPermissionsResult carries the flow on from there.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_PHONE_STATE)) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							this);
					mMaterialDialog
							.setTitle(
									getResources().getString(R.string.s10))
							.setMessage(
									getResources().getString(
											R.string.s11))
							.setPositiveButton(
									getResources()
											.getString(R.string.s12),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();

											ActivityCompat
													.requestPermissions(
															StartMain.this,
															new String[] { Manifest.permission.READ_PHONE_STATE },
															REQUEST_READ_PHONE_STATE);

										}
									}).show();
				} else {
					// The result arrives in onRequestPermissionsResult, which picks welcome(),
					// Login or Connection2.
					ActivityCompat.requestPermissions(
							StartMain.this,
							new String[] { Manifest.permission.READ_PHONE_STATE },
							REQUEST_READ_PHONE_STATE);
					return;
				}
			} else {
				android_id = getDeviceId(StartMain.this);
				if (showWelcome) {
					welcome();
				} else {
					// Login's result comes back in onActivityResult under request code 1.
					Intent i = new Intent(StartMain.this, Login.class);
					startActivityForResult(i, 1);
				}
			}

		} else {
			android_id = getDeviceId(StartMain.this);
			if (showWelcome) {
				welcome();
			} else {
				Intent i = new Intent(StartMain.this, Login.class);
				startActivityForResult(i, 1);
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
		case REQUEST_READ_PHONE_STATE:
			// An empty grantResults, as when the request is interrupted, is treated the same as a
			// denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				android_id = getDeviceId(StartMain.this);
				// A pending auto-login takes priority over the welcome pages or Login screen.
				if (loginPending) {
					loginPending = false;
					new Connection2().execute("IMAGE_IDS");
				} else if (showWelcome) {
					welcome();
				} else {
					Intent i = new Intent(StartMain.this, Login.class);
					startActivityForResult(i, 1);
				}
			} else {
				// On denial the dialog offers to ask again or to go on without it; going on leaves
				// android_id as "NOT_PERMITED".
				final MaterialDialog mMaterialDialog = new MaterialDialog(this);
				mMaterialDialog
						.setTitle(getResources()
								.getString(R.string.s10))
						.setMessage(getResources().getString(R.string.s11))
						.setPositiveButton(
								getResources().getString(R.string.s12),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();

										ActivityCompat.requestPermissions(
												StartMain.this,
												new String[] { Manifest.permission.READ_PHONE_STATE },
												REQUEST_READ_PHONE_STATE);
									}

								})
						.setNegativeButton(
								getResources().getString(R.string.s15),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										if (loginPending) {
											loginPending = false;
											new Connection2().execute("IMAGE_IDS");
										} else if (showWelcome) {
											welcome();
										} else {
											Intent i = new Intent(
													StartMain.this,
													Login.class);
											startActivityForResult(i, 1);
										}
									}
								}).show();
			}

		}
	}

	private void welcome() {
		// Full-screen dialog holding the intro pager; it uses part1, so Connection must have
		// filled it first.
		welcomeDialog = new Dialog(StartMain.this,
				android.R.style.Theme_Black_NoTitleBar);
		welcomeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.welcome);
		welcomeDialog.setCancelable(true);
		welcomeDialog.setCanceledOnTouchOutside(false);
		welcomeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the whole activity; returning true consumes every key event, not
				// just back.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					finish();
				return true;
			}
		});

		// Each entry splits on "[#]" into three fields; for example "T[#]D[#]P" gives title "T",
		// description "D" and picture "P".
		titles = new String[part1.length];
		descriptions = new String[part1.length];
		pictures = new String[part1.length];
		for (int i = 0; i < part1.length; i++) {
			String[] info = part1[i].split("\\[#\\]");

			titles[i] = info[0];
			descriptions[i] = info[1];
			pictures[i] = info[2];

		}

		mJazzy = (DynamicViewPager) welcomeDialog.findViewById(R.id.jazzy_pager);
		// The page count follows the number of intro entries.
		mJazzy.setMaxPages(titles.length);
		mJazzy.setBackgroundAsset(R.drawable.background);

		pageAdapter adapter = new pageAdapter();
		mJazzy.setAdapter(adapter);

		CirclePageIndicator circleIndicator = (CirclePageIndicator) welcomeDialog
				.findViewById(R.id.indicator);
		circleIndicator.setViewPager(mJazzy);

		// Asks the pager to keep as many off-screen pages as there are pages.
		mJazzy.setOffscreenPageLimit(pictures.length);
		welcomeDialog.show();
	}

	/**
	 * finish() removes this activity, so back from Main does not return here.
	 */
	private void startMenu() {
		Intent i = new Intent(StartMain.this, Main.class);
		startActivity(i);
		finish();
	}


	/**
	 * Decodes with Base64.DEFAULT and reads the bytes as UTF-8; malformed input makes
	 * Base64.decode throw IllegalArgumentException, which the tasks' catch-all turns into "false".
	 */
	public static String base64Decode(String base64) {
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = "fail";
			e.printStackTrace();
		}
		return text;
	}


	/**
	 * Base64.DEFAULT wraps lines and ends with a newline, so "A" encodes to "QQ==" plus a newline;
	 * every form value in post() goes through here.
	 */
	public static String base64Encode(String string) {
		byte[] data = null;
		try {
			data = string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Null or empty input is rejected before the platform email pattern is tried.
	 */
	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/* logs in with the stored user and sends device and location info */
	public String post() {

		String result = "fail";

		String manufact = "";
		String model = "";

		String release = "";
		String os_version = "";

		try {
			// model is sent as "manufacturer model", and os_version is the release string.
			manufact = Build.MANUFACTURER;
			model = Build.MODEL;
			model = manufact + " " + model;
			release = Build.VERSION.RELEASE;
			os_version = release;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These locals shadow the fields; without a location fix, lat and lon are sent as 0.0.
		double lat = 0, lon = 0;
		GPSTracker gps = new GPSTracker(StartMain.this);
		if (gps.canGetLocation()) {
			lat = gps.getLatitude(); // returns latitude
			lon = gps.getLongitude(); // returns longitude

			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(StartMain.this, Locale.getDefault());
			try {
				addresses = geocoder.getFromLocation(lat, lon, 1);
				if (addresses.size() > 0) {
					addresses.get(0).getLocality();
					addresses.get(0).getSubAdminArea();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		HttpClient httpclient = new DefaultHttpClient();
		// URL_LOGIN is declared further down and appended to MyApplication.path.
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LOGIN);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// tc and pass come from main_user, which Connection's onPostExecute checked to be
			// non-empty before starting Connection2.
			nameValuePairs
					.add(new BasicNameValuePair("param1", base64Encode(main_user.tc)));
			nameValuePairs.add(new BasicNameValuePair("param2",
					base64Encode(main_user.pass)));
			// The double goes through string concatenation, so 41.0 is sent as the encoding of
			// "41.0".
			nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(lat
					+ "")));
			nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(lon
					+ "")));
			// param5 and param6 carry city and sub_city found in onCreate.
			nameValuePairs
					.add(new BasicNameValuePair("param5", base64Encode(city)));
			nameValuePairs.add(new BasicNameValuePair("param6",
					base64Encode(sub_city)));
			nameValuePairs.add(new BasicNameValuePair("param7",
					base64Encode(android_id)));
			nameValuePairs.add(new BasicNameValuePair("param8",
					base64Encode("A")));

			nameValuePairs.add(new BasicNameValuePair("param9",
					base64Encode(android_id)));
			nameValuePairs.add(new BasicNameValuePair("param10",
					base64Encode(model)));
			nameValuePairs.add(new BasicNameValuePair("param12",
					base64Encode(os_version)));
			nameValuePairs.add(new BasicNameValuePair("param13",
					base64Encode(android_id)));
			// A null version is sent as the encoding of an empty string.
			nameValuePairs.add(new BasicNameValuePair("param14",
					version != null ? base64Encode(version) : base64Encode("")));
			nameValuePairs.add(new BasicNameValuePair("param15",
					base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// Blocking call; post() runs on Connection2's background thread, and network errors
			// leave result as "fail".
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "fail";
		} catch (IOException e) {
			result = "fail";
			e.printStackTrace();
		}
		return result;
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			String result = "false";

			try {
				// Status check: all body lines are joined without newlines, so the reply must be
				// exactly "ONLINE" to go on.
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String xml = getStart();
					if (xml == null || xml.contentEquals("fail")) {
						// "bos" matches none of the handled results, so onPostExecute shows the
						// retry dialog.
						return "bos";
					}

					// Drops everything up to the first '>', so "<?xml version=\"1.0\"?><rows>..."
					// becomes "<rows>..."; with no '>', indexOf gives -1 and the whole string is
					// kept.
					String icerik = xml.substring(xml.indexOf(">") + 1);

					Document doc = parser.getDomElement(icerik); // getting DOM
																	// element

					NodeList nl = doc.getElementsByTagName("row");
					if (nl == null) {
						return "hata";
					}
					// When several rows arrive, the fields of the last row win.
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						part3 = base64Decode(parser.getValue(e, "part3"));
						part4 = base64Decode(parser.getValue(e, "part4"));
						part2 = base64Decode(parser.getValue(e, "part5"))
								.split("\\[#\\]");
						part1 = base64Decode(parser.getValue(e, "part1"))
								.split("\\[##\\]");
						part5 = base64Decode(parser.getValue(e, "part7"));
						part6 = base64Decode(parser.getValue(e, "part6"))
								.split("\\[##\\]");
					}
					// An empty part3 means go on only if part4 equals version, else "version"; a
					// non-empty part3 means "repair".
					if (part3.contentEquals("")) {
						if (part4.contentEquals(version)) {
							result = "true";
						} else {
							result = "version";
						}
					} else if (!part3.contentEquals("")) {
						result = "repair";
					} else {
						result = "hata";
					}
				} else {
					result = "hata";
				}

			} catch (Exception e) {
				result = "false";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.contentEquals("true")) {
				// Auto-login needs a stored user with non-empty id, tc and pass; any gap falls
				// back to start().
				if (main_user != null && main_user.id != null
						&& main_user.id.length() > 0) {

					if (main_user.tc != null && main_user.tc.length() > 0) {
						if (main_user.pass != null
								&& main_user.pass.length() > 0) {

							if (Build.VERSION.SDK_INT >= 23) {
								int permissionCheck = ContextCompat
										.checkSelfPermission(
												StartMain.this,
												Manifest.permission.READ_PHONE_STATE);

								// Without permission the request is made, loginPending is set and
								// the method returns, so onRequestPermissionsResult starts
								// Connection2 later.
								if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
									if (ActivityCompat
											.shouldShowRequestPermissionRationale(
													StartMain.this,
													Manifest.permission.READ_PHONE_STATE)) {
										final MaterialDialog mMaterialDialog = new MaterialDialog(
												StartMain.this);
										mMaterialDialog
												.setTitle(
														getResources()
																.getString(
																		R.string.s10))
												.setMessage(
														getResources()
																.getString(
																		R.string.s11))
												.setPositiveButton(
														getResources()
																.getString(
																		R.string.s12),
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																mMaterialDialog
																		.dismiss();

																ActivityCompat
																		.requestPermissions(
																				StartMain.this,
																				new String[] { Manifest.permission.READ_PHONE_STATE },
																				REQUEST_READ_PHONE_STATE);
															}
														}).show();
									} else {
										ActivityCompat
												.requestPermissions(
														StartMain.this,
														new String[] { Manifest.permission.READ_PHONE_STATE },
														REQUEST_READ_PHONE_STATE);
									}
									loginPending = true;
									return;
								} else {
									android_id = getDeviceId(StartMain.this);
								}

							} else {
								android_id = getDeviceId(StartMain.this);
							}
							// Connection2 dismisses the dialog in its own onPostExecute.
							pd.show();
							new Connection2().execute("IMAGE_IDS");

						} else {
							if (pd != null) {
								pd.dismiss();
							}
							start();
						}
					} else {
						if (pd != null) {
							pd.dismiss();
						}
						start();
					}
				} else {
					if (pd != null) {
						pd.dismiss();
					}
					start();
				}
			} else if (result.contentEquals("version")) {
				if (pd != null) {
					pd.dismiss();
				}
				Intent i = new Intent(StartMain.this, UpdateApp.class);
				startActivity(i);
				finish();
			} else if (result.contentEquals("repair")) {
				if (pd != null) {
					pd.dismiss();
				}
				Intent i = new Intent(StartMain.this, Repair.class);
				i.putExtra("message", part3);
				startActivity(i);
				finish();
			} else {
				if (pd != null) {
					pd.dismiss();
				}
				// Any other result offers to run Connection again or to close the activity.
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						StartMain.this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s16))
						.setMessage(getResources().getString(R.string.s17))
						.setPositiveButton(
								getResources().getString(R.string.s18),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										pd.show();
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.s15),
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

	private class Connection2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {

			String result = "false";

			try {

				// Same "ONLINE" status check as Connection, but against a fixed address.
				String link = "http://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					// post() sends the stored credentials; its "fail" becomes "false", which sends
					// onPostExecute to start().
					String xml = post();
					if (xml == null || xml.contentEquals("fail")) {
						return "false";
					}

					String icerik = xml.substring(xml.indexOf(">") + 1);

					Document doc = parser.getDomElement(icerik);

					NodeList nl = null;
					// nl stays null when the parser returns no document.
					if (doc != null) {
						nl = doc.getElementsByTagName("row");
					}
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						respPart1 = base64Decode(parser.getValue(e, "part1"));
						respPart2 = base64Decode(parser.getValue(e, "part2"));

					}
					// On "OK", up to nine "[#]"-separated fields fill USER, missing ones become
					// "", and the stored password is kept; "a[#]b" gives "a", "b" and seven empty
					// strings.
					if (respPart1.contentEquals("OK")) {
						String[] customerInfo = respPart2.split("\\[#\\]");
						USER user = new USER(
								customerInfo.length > 0 ? customerInfo[0] : "",
								customerInfo.length > 1 ? customerInfo[1] : "",
								customerInfo.length > 2 ? customerInfo[2] : "",
								customerInfo.length > 3 ? customerInfo[3] : "",
								customerInfo.length > 4 ? customerInfo[4] : "",
								customerInfo.length > 5 ? customerInfo[5] : "",
								customerInfo.length > 6 ? customerInfo[6] : "",
								customerInfo.length > 7 ? customerInfo[7] : "",
								customerInfo.length > 8 ? customerInfo[8] : "",
								main_user.pass);

						main_user = user;

						Gson gson = new Gson();
						String json = gson.toJson(user);
						// Persisting the new user under "USER" lets the next launch restore it in
						// onCreate.
						e.putString("USER", json);
						e.commit();

						return "true";
					} else {
						// putString with null removes the key, so the next launch finds no stored
						// user and skips auto-login.
						e.putString("USER", null);
						e.commit();
						return "fail";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
				result = "false";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}

			// Success opens Main; every other result goes to start(), which shows the welcome
			// pages or Login.
			if (result.contentEquals("true")) {
				startMenu();
			} else {

				start();
			}
		}
	}

	private class pageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.welcome_row, null);
			MyTextView wt = (MyTextView) vi.findViewById(R.id.wt);
			MyTextView wd = (MyTextView) vi.findViewById(R.id.wd);
			ImageView wp = (ImageView) vi.findViewById(R.id.wp);
			LinearLayout lay_basla = (LinearLayout) vi.findViewById(R.id.lay_basla);
			lay_basla.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					welcomeDialog.dismiss();

					Intent i = new Intent(StartMain.this, NewUser.class);
					startActivityForResult(i, 2);
				}
			});
			// Only the last page shows the start button, which opens NewUser with request code 2.
			if (position == pictures.length - 1) {
				lay_basla.setVisibility(1);
			} else {
				lay_basla.setVisibility(View.GONE);
			}
			wt.setText(titles[position]);
			wd.setText(descriptions[position]);
			// Ion loads the picture address into the ImageView without blocking this call.
			Ion.with(wp).fitCenter().load(pictures[position]);
			container.addView(vi);
			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The cast expects the welcome_row layout's root to be a LinearLayout.
			container.removeView((LinearLayout) obj);
		}

		@Override
		public int getCount() {
			// Matches titles and descriptions, since welcome() sizes all three from part1.
			return pictures.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	int seleected_pos = 0;
	/**
	 * Appended to MyApplication.path in post().
	 */
	String URL_LOGIN = "/account_panel/login_in.php";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				String mes;
				mes = data.getStringExtra("mes");
				if (mes.contentEquals("ok")) {
					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					startMenu();
				} else if (mes.contentEquals("new")) {
					welcome = "yes";
					e.putString("welcome", "yes");
					e.commit();
					welcome();
				} else {
					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							StartMain.this);
					mMaterialDialog
							.setTitle(
									getResources().getString(R.string.s36))
							.setMessage(mes)
							.setPositiveButton(
									getResources().getString(R.string.s12),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
											startMenu();
										}
									}).setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
				}
			}
			// Cancelling NewUser returns to the intro pages.
			if (resultCode == Activity.RESULT_CANCELED) {
				welcome();
			}
		}

		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String mes;
				mes = data.getStringExtra("mes");
				if (mes.contentEquals("ok")) {
					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					startMenu();

				} else if (mes.contentEquals("new")) {
					welcome = "yes";
					e.putString("welcome", "yes");
					e.commit();
					welcome();

				}

			}
			// Cancelling Login closes the start screen.
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
		if (requestCode == 3) {

			if (resultCode == Activity.RESULT_OK) {
				String mes;
				mes = data.getStringExtra("mes");

				if (mes.contentEquals("ok")) {

					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					startMenu();

				}

			}
			// Cancelling the request-code-3 screen returns to the intro pages.
			if (resultCode == Activity.RESULT_CANCELED) {
				welcome();
			}

		}

	}

	/**
	 * Always two decimals with '.' as separator, while grouping follows the default locale; in an
	 * English locale 1234.5 gives "1,234.50" and 0.5 gives ".50", since the pattern needs no
	 * integer digit.
	 */
	public static String formatFigureTwoPlaces(Double value) {
		DecimalFormat myFormatter = new DecimalFormat("#,###.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		myFormatter.setMaximumFractionDigits(2);
		myFormatter.setMinimumFractionDigits(2);
		myFormatter.setDecimalFormatSymbols(dfs);
		return myFormatter.format(value);
	}

	/**
	 * Same as the two-place version with one decimal; in an English locale 1234.56 gives "1,234.6"
	 * under DecimalFormat's default half-even rounding.
	 */
	public static String formatFigureOnePlaces(Double value) {
		DecimalFormat myFormatter = new DecimalFormat("#,###.0");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		myFormatter.setMaximumFractionDigits(1);
		myFormatter.setMinimumFractionDigits(1);
		myFormatter.setDecimalFormatSymbols(dfs);
		return myFormatter.format(value);
	}

}
