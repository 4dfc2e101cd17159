/*
 * Runs a login screen that checks that both credential fields are filled, then on a background
 * task confirms with a GET that the server reports itself online before posting the credentials
 * with device and location details. The form POST's XML reply is read row by row: on success the
 * returned fields are built into a USER, stored in StartMain.main_user and saved as JSON under the
 * "USER" preference, and the activity finishes with an "ok" result. City names are looked up once
 * in component() and reused by post(), and the progress dialog shown before the task is dismissed
 * in onPostExecute.
 */
package tr.brirovex.istanbul.mplus_mobil.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.USER;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

/**
 * Kullanici girisinin yapildigi ekran.
 */
public class Login extends Activity {

	MyTextView btnLogin;
	EditText etUser, etPass;
	/**
	 * Filled from the two text fields just before each login attempt; post() and the background
	 * task read them later, so they hold the values as typed at submit time.
	 */
	String logEmail, LogPass;
	GPSTracker gps;
	/**
	 * Stay 0 when no location is available; post() reads its own fresh coordinates rather than
	 * these.
	 */
	double lat = 0, lon = 0;
	Boolean isInternetPresent = false;
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Empty strings, not null, so they can be encoded and sent even when geocoding finds nothing
	 * or fails.
	 */
	private String city = "", sub_city = "";
	private LinearLayout top_right;
	LinearLayout top_left;
	/**
	 * Path appended to MyApplication.path to form the login endpoint.
	 */
	String URL = "/account_panel/login_in.php";
	/**
	 * Written by the background task from the last parsed "row"; respPart2 is also shown as the
	 * dialog message when the server answers "FAIL".
	 */
	private String respPart1, str, respPart2;
	private TransparentProgressDialog pd;
	protected String UPDATE_BOOL;

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the dialog created in component(), so every resume gets a fresh instance
		// assigned to pd.
		pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
			component();
	}

	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Wires the header buttons, the login button and the Enter key on the password field, then
	 * resolves the city and sub-city once from the current GPS fix.
	 */
	private void component() {
		pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The caller receives RESULT_OK with "mes" set to "new", which differs from the
				// "ok" sent after a successful login.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "new");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing without setResult leaves the caller with the default cancelled result.
				finish();
			}
		});

		btnLogin = (MyTextView) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logEmail = etUser.getText().toString();
				LogPass = etPass.getText().toString();
				// An empty email is reported first (title s49); only with an email present is an
				// empty password reported (title s47); both use message s161.
				if (logEmail.length() > 0) {
					if (LogPass.length() > 0) {
						pd.show();
						// doInBackground never reads its argument, so the string passed here has
						// no effect.
						new Connection().execute("IMAGE_IDS");
					} else {
						final MaterialDialog mMaterialDialog = new MaterialDialog(
								Login.this);
						mMaterialDialog
								.setTitle(
										getResources().getString(R.string.s47))
								.setMessage(
										getResources()
												.getString(R.string.s161))
								.setPositiveButton(
										getResources().getString(R.string.s6),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										})
								.setCanceled(true)
								.setCanceledOnTouchOutside(true).show();
					}
				} else {

					final MaterialDialog mMaterialDialog = new MaterialDialog(
							Login.this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s49))
							.setMessage(
									getResources().getString(R.string.s161))
							.setPositiveButton(
									getResources().getString(R.string.s6),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									}).setCanceled(true)
							.setCanceledOnTouchOutside(true).show();
				}
			}
		});

		etUser = (EditText) findViewById(R.id.et_mail);
		etPass = (EditText) findViewById(R.id.et_pass);

		// Repeats the button's validation and submit when Enter is pressed in the password field.
		etPass.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is acted on, so the matching key-up does not start a
				// second request.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					logEmail = etUser.getText().toString();
					LogPass = etPass.getText().toString();
					if (logEmail.length() > 0) {
						if (LogPass.length() > 0) {
							pd.show();
							new Connection().execute("IMAGE_IDS");
						} else {
							final MaterialDialog mMaterialDialog = new MaterialDialog(
									Login.this);
							mMaterialDialog
									.setTitle(
											getResources().getString(
													R.string.s47))
									.setMessage(
											getResources().getString(
													R.string.s161))
									.setPositiveButton(
											getResources().getString(
													R.string.s6),
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMaterialDialog.dismiss();
												}
											}).setCanceled(true)
									.setCanceledOnTouchOutside(true).show();
						}
					} else {

						final MaterialDialog mMaterialDialog = new MaterialDialog(
								Login.this);
						mMaterialDialog
								.setTitle(
										getResources().getString(R.string.s49))
								.setMessage(
										getResources()
												.getString(R.string.s161))
								.setPositiveButton(
										getResources().getString(R.string.s6),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										}).setCanceled(true)
								.setCanceledOnTouchOutside(true).show();
					}
				} else {
					// Returning false lets every other key reach the field normally; the Enter
					// case returns true to consume it.
					return false;
				}
				return true;
			}
		});

		gps = new GPSTracker(Login.this);
		if (gps.canGetLocation()) {
			lat = gps.getLatitude();
			lon = gps.getLongitude();
			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(this, Locale.getDefault());

			try {
				// Asks for at most one address; admin area becomes city and sub-admin area becomes
				// sub_city, each falling back to "" when null, and an IOException leaves both
				// empty.
				addresses = geocoder.getFromLocation(lat, lon, 1);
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
	}

	/**
	 * Builds and sends the form POST and returns the response body, or "fail" when the HTTP call
	 * throws; called from doInBackground, so it runs off the UI thread.
	 */
	public String post() {
		String device_model = "";
		String os_version = "";
		try {
			try {
				// Example: a manufacturer "Acme" with model "X1" is sent as "Acme X1".
				device_model = Build.MANUFACTURER + " " + Build.MODEL;
				os_version = android.os.Build.VERSION.RELEASE;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These locals shadow the fields; without a fix both stay 0 and are sent as "0.0".
			double lat = 0, lon = 0;
			GPSTracker gps = new GPSTracker(Login.this);
			if (gps.canGetLocation()) {
				lat = gps.getLatitude();
				lon = gps.getLongitude();
				Geocoder geocoder;
				List<Address> addresses;
				geocoder = new Geocoder(this, Locale.getDefault());

				try {
					addresses = geocoder.getFromLocation(lat, lon, 1);
					if (addresses.size() > 0) {
						// results are not used; city and sub_city come from component()
						addresses.get(0).getLocality();
						addresses.get(0).getSubAdminArea();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MyApplication.path + URL);
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			// Every value goes through StartMain.base64Encode before form encoding, so the server
			// must decode each parameter; the device id appears under three parameters.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",
					StartMain.base64Encode(logEmail)));
			nameValuePairs.add(new BasicNameValuePair("param2",
					StartMain.base64Encode(LogPass)));
			nameValuePairs.add(new BasicNameValuePair("param3",
					StartMain.base64Encode(lat + "")));
			nameValuePairs.add(new BasicNameValuePair("param4",
					StartMain.base64Encode(lon + "")));
			nameValuePairs.add(new BasicNameValuePair("param5",
					StartMain.base64Encode(city)));
			nameValuePairs.add(new BasicNameValuePair("param6",
					StartMain.base64Encode(sub_city)));
			nameValuePairs.add(new BasicNameValuePair("param7",
					StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param8",
					StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param9",
					StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param10",
					StartMain.base64Encode(device_model)));
			nameValuePairs.add(new BasicNameValuePair("param12",
					StartMain.base64Encode(os_version)));
			nameValuePairs.add(new BasicNameValuePair("param13",
					StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs
					.add(new BasicNameValuePair(
							"param14",
							StartMain.base64Encode((StartMain.version != null ? StartMain.version
									: ""))));
			nameValuePairs.add(new BasicNameValuePair("param15",
					StartMain.base64Encode(MyApplication.language_id)));

			// The pairs are URL-encoded as UTF-8, matching the form content type set on the
			// request.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return EntityUtils.toString(entity, "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned both when either exception is caught; the background task checks for this exact
		// text before parsing.
		return "fail";
	}

	/**
	 * Runs the reachability check, login request and parsing off the UI thread, reducing the
	 * outcome to "true", "error", "fail" or the initial "false" for onPostExecute.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			// Stays "false" when the server is not online, when post() returns "fail", or when any
			// exception is thrown; onPostExecute treats that like "fail".
			String result = "false";
			try {
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// Make sure the InputStream is opened before the
				// InputStreamReader is created
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";

				// readLine drops line breaks, so a body of "ONLINE" followed by a newline still
				// compares equal below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				// The exact text "ONLINE" is required; any other body skips the login request
				// entirely.
				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					NodeList nl = null;
					String xml = post();
					if (xml != null) {
						if (!xml.contentEquals("fail")) {
							// Drops everything up to and including the first '>', so a leading
							// declaration such as an XML prolog is removed before parsing; with no
							// '>' indexOf gives -1 and the whole string is kept.
							String sub_xml = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser
									.getDomElement(sub_xml);
							if (doc != null) {
								nl = doc.getElementsByTagName("row");
							}
							// Each row overwrites respPart1 and respPart2, so only the last row's
							// decoded part1 and part2 are used.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respPart1 = StartMain.base64Decode(parser
										.getValue(e, "part1"));
								respPart2 = StartMain.base64Decode(parser
										.getValue(e, "part2"));
							}
							if (respPart1.contentEquals("OK")) {
								// part2 holds fields joined by "[#]"; for example "a[#]b" yields
								// two fields and the other seven USER arguments become "". The
								// typed password is passed as the last argument.
								String[] customerInfo = respPart2.split("\\[#\\]");
								USER user = new USER(
										(customerInfo.length > 0 ? customerInfo[0] : ""),
										(customerInfo.length > 1 ? customerInfo[1] : ""),
										(customerInfo.length > 2 ? customerInfo[2] : ""),
										(customerInfo.length > 3 ? customerInfo[3] : ""),
										(customerInfo.length > 4 ? customerInfo[4] : ""),
										(customerInfo.length > 5 ? customerInfo[5] : ""),
										(customerInfo.length > 6 ? customerInfo[6] : ""),
										(customerInfo.length > 7 ? customerInfo[7] : ""),
										(customerInfo.length > 8 ? customerInfo[8] : ""), LogPass);
								StartMain.main_user = user;
								Gson gson = new Gson();
								String userJSON = gson.toJson(user);
								// commit writes the preference synchronously, which is acceptable
								// here since this runs on the background thread.
								StartMain.e.putString("USER", userJSON);
								StartMain.e.commit();
								result = "true";
							} else if (respPart1.contentEquals("FAIL")) {
								// The server's message in respPart2 is kept for the error dialog.
								result = "error";
							} else {
								// Any part1 other than "OK" or "FAIL" logs the user out by
								// clearing both the in-memory user and the stored preference.
								StartMain.main_user = null;
								StartMain.e.putString("USER", null);
								StartMain.e.commit();
								result = "fail";
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so dismissing the dialog and finishing the activity are done
			// here.
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "ok");
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (result.contentEquals("error")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						Login.this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s54))
						.setMessage(respPart2)
						.setPositiveButton(
								getResources().getString(R.string.s6),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								}).setCanceled(true)
						.setCanceledOnTouchOutside(true).show();
			} else {
				// Used for "fail" and "false" alike, showing the fixed s16/s17 texts.
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						Login.this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s16))
						.setMessage(
								getResources()
										.getString(R.string.s17))
						.setPositiveButton(
								getResources().getString(R.string.s6),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								}).setCanceled(true)
						.setCanceledOnTouchOutside(true).show();
			}
		}
	}

	/**
	 * Checks an 11-digit string with two check digits and returns true only if both match; on
	 * failure it also shows a dialog, message s172 for a wrong length and s171 for a wrong check
	 * digit.
	 */
	public boolean tcKontrol(String parametre) {
		int hane1, hane2, hane3, hane4, hane5, hane6, hane7, hane8, hane9, hane10, hane11;
		int toplam = 0, sonuc = 0;
		boolean kontrol = true;
		// Characters are converted by subtracting '0', so a non-digit gives a value outside 0 to 9
		// and cannot satisfy the checks.
		int[] dizi = new int[parametre.length()];
		for (int i = 0; i < parametre.length(); i++) {
			dizi[i] = parametre.charAt(i) - '0';
		}
		if (parametre.length() == 11) {
			hane1 = dizi[0];
			hane2 = dizi[1];
			hane3 = dizi[2];
			hane4 = dizi[3];
			hane5 = dizi[4];
			hane6 = dizi[5];
			hane7 = dizi[6];
			hane8 = dizi[7];
			hane9 = dizi[8];
			hane10 = dizi[9];
			hane11 = dizi[10];
			// The tenth digit must equal (7 × sum of digits 1, 3, 5, 7, 9 minus sum of digits 2,
			// 4, 6, 8) mod 10; Java's % keeps the sign, so a negative total never matches.
			// Example: for 10000000078, 7 × 1 − 0 = 7 matches the tenth digit 7.
			toplam = (((toplam + (hane1 + hane3 + hane5 + hane7 + hane9)) * 7) - (hane2
					+ hane4 + hane6 + hane8)) % 10;
			if (toplam == hane10) {
				// The eleventh digit must equal the sum of the first ten digits mod 10; continuing
				// the example, 1 + 7 = 8 matches the final 8.
				toplam = hane1 + hane2 + hane3 + hane4 + hane5 + hane6 + hane7
						+ hane8 + hane9 + hane10;
				sonuc = toplam % 10;
				if (sonuc == hane11) {
					kontrol = true;
				} else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							this);
					mMaterialDialog
							.setTitle(getString(R.string.s49))
							.setMessage(getString(R.string.s171))
							.setPositiveButton(getString(R.string.s12),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									}).setCanceled(true)
							.setCanceledOnTouchOutside(true).show();
					kontrol = false;
				}
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(this);
				mMaterialDialog
						.setTitle(getString(R.string.s49))
						.setMessage(getString(R.string.s171))
						.setPositiveButton(getString(R.string.s12),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								}).setCanceled(true)
						.setCanceledOnTouchOutside(true).show();
				kontrol = false;
			}
		} else {
			// Any length other than 11, including an empty string, fails without checking digits.
			kontrol = false;
			final MaterialDialog mMaterialDialog = new MaterialDialog(this);
			mMaterialDialog
					.setTitle(getString(R.string.s49))
					.setMessage(getString(R.string.s172))
					.setPositiveButton(getString(R.string.s12),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							}).setCanceled(true).setCanceledOnTouchOutside(true)
					.show();
		}
		return kontrol;
	}

}
