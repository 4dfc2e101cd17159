/*
 * Walks a new user through a four-page sign-up wizard: accept an agreement, enter an id number,
 * choose a password, then confirm. The pager cannot be swiped, so every page change comes from a
 * button, the Enter key or a background task, and selected_page mirrors the position for the
 * top-left back control. Page 1 runs Connection, which posts the id through postCheck and moves on
 * to the password page only when the server answers OK. The last page runs DeleteData, which posts
 * everything through postNewUser, stores the returned user and finishes with a result. The tc and
 * pass fields carry input from earlier pages to these later requests, so the pages must be
 * completed in order.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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

import tr.brirovex.extras.CustomViewPager;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.USER;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class NewUser extends Activity {

	private TransparentProgressDialog pd;
	private LinearLayout top_left;
	private CustomViewPager mJazzy;
	private MyTextView tv_title;
	/**
	 * Title resource for each pager position, indexed by onPageSelected; its length must match
	 * getCount (4).
	 */
	int[] titles = {R.string.s20, R.string.s21, R.string.s23, R.string.s25};
	/**
	 * Password accepted on page 2 once both fields match; read later by postNewUser and by
	 * DeleteData when it builds the stored user.
	 */
	String pass;
	/**
	 * Id number typed on page 1; sent by postCheck and postNewUser and saved into the stored user.
	 */
	protected String tc;
	/**
	 * Server paths, appended to MyApplication.path when posting.
	 */
	final String URL_NEW_USER = "/account_panel/new_account.php";
	final String URL_CHECK_ACCOUNT = "/account_panel/check_account_exist.php";
	/**
	 * Decoded part1 and part2 of the last row returned by postCheck; part1 picks the outcome, and
	 * part2 is shown as the dialog text when part1 is FAIL.
	 */
	public String part1;
	public String part2;
	/**
	 * Decoded fields of the last row returned by postNewUser: the status, the message passed back
	 * to the caller or shown on FAIL, and the user id saved into USER.
	 */
	public String loginPart1;
	public String loginPart2;
	public String loginPart3;
	/**
	 * Mirrors the pager position so the back control knows which page to step back to.
	 */
	int selected_page = 0;
	int keyDel;

	/**
	 * Hides the soft keyboard using the window token of the given field, so the keyboard does not
	 * stay over the next page or the progress dialog.
	 */
	private void hideKeyboard(EditText et){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Builds the views through components before attaching the page listener, because mJazzy is
	 * only assigned there.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		components();

		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_title.setText(titles[position]);
				selected_page = position;
				// On the final confirmation page the back control and title are hidden, so that
				// page's own buttons are the only way out.
				if(position == 3){
					top_left.setVisibility(View.INVISIBLE);
					tv_title.setVisibility(View.INVISIBLE);
				}else{
					top_left.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
				}
			}

			
			@Override
			public void onPageScrollStateChanged(int state) { }
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		});
		mJazzy.setCurrentItem(0);
		// Keeps all four pages alive, so typed text survives moving between pages and destroyItem
		// is not reached for them during the wizard.
		mJazzy.setOffscreenPageLimit(4);
		// Reset directly, because selecting the page that is already current need not fire
		// onPageSelected.
		selected_page = 0;
	}

	private void components() {
		setContentView(R.layout.yeni_kullanici);

		pd = new TransparentProgressDialog(this, getString(R.string.s1), true);

		top_left = (LinearLayout)findViewById(R.id.top_left);
		// The back control steps one page back, e.g. from page 2 to page 1; on page 0 it closes
		// the activity.
		top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selected_page == 3){
					mJazzy.setCurrentItem(2, true);
				}else if(selected_page == 2){
					mJazzy.setCurrentItem(1, true);
				}else if(selected_page == 1){
					mJazzy.setCurrentItem(0, true);
				}else {
					finish();
				}
			}
		});

		tv_title = (MyTextView)findViewById(R.id.tv2);
		tv_title.setText(titles[0]);
		mJazzy = (CustomViewPager)findViewById(R.id.jazzy_pager);
		// With swiping off, only setCurrentItem calls move between pages.
		mJazzy.setPagingEnabled(false);
		mJazzy.setAdapter(new pageAdapter());
	}

	private class pageAdapter extends PagerAdapter{

		/**
		 * Builds the page for the given position; each position 0 to 3 inflates its own layout and
		 * wires its buttons, and the blank LinearLayout is kept only for positions outside that
		 * range.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = new LinearLayout(NewUser.this);;
			if(position == 0){
				vi = inflater.inflate(R.layout.page1, null);

				// Declining the agreement opens Login with request code 2; its answer is handled
				// in onActivityResult.
				MyTextView tv_negative = (MyTextView)vi.findViewById(R.id.tv_negative);
				tv_negative.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(NewUser.this, Login.class);
						startActivityForResult(i, 2);
					}
				});

				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mJazzy.setCurrentItem(1);	
					}
				});

				WebView webView = (WebView)vi.findViewById(R.id.webView1);
				webView.getSettings().setJavaScriptEnabled(true);
				// The agreement text is loaded from the server base path, with JavaScript enabled
				// for the page.
				webView.loadUrl(MyApplication.path + "/privacy_policies/user_agreements.html");
			}
			if(position == 1){
				vi = inflater.inflate(R.layout.page2, null);
				final EditText et_tc = (EditText)vi.findViewById(R.id.et_tc);

				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				// Any non-blank id shows the progress dialog and starts Connection; blank or
				// whitespace-only input shows a dialog instead and stays on the page.
				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tc = et_tc.getText().toString();
						if(tc.trim().length() > 0){
							hideKeyboard(et_tc);
							pd.show();
							new Connection().execute("");
						}else{
	        				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
	                      	mMaterialDialog
	                              .setTitle(getResources().getString(R.string.s49))
	                              .setMessage(getResources().getString(R.string.s161))
	                              .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
	                                  @Override
	                                  public void onClick(View v) {
	                                	  mMaterialDialog.dismiss();
	                                  }
	                              })
	                              .setCanceled(true)
	                              .setCanceledOnTouchOutside(true)
	                              .show();
						}
					}
				});
				
				// Enter on the id field does the same as the button and returns true so the key is
				// consumed; other keys return false and reach the field.
				et_tc.setOnKeyListener(new OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
								(keyCode == KeyEvent.KEYCODE_ENTER))
						{
							tc = et_tc.getText().toString();
							if(tc.trim().length() > 0){
								hideKeyboard(et_tc);
								pd.show();
								new Connection().execute("");
							}else{
		        				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
		                      	mMaterialDialog
		                              .setTitle(getResources().getString(R.string.s49))
		                              .setMessage(getResources().getString(R.string.s161))
		                              .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
		                                  @Override
		                                  public void onClick(View v) {
		                                	  mMaterialDialog.dismiss();
		                                  }
		                              })
		                              .setCanceled(true)
		                              .setCanceledOnTouchOutside(true)
		                              .show();
							}
							return true;
						}
						else
						{
							return false;
						}
					}
				});
			}

			if(position == 2){
				vi = inflater.inflate(R.layout.page4, null);
				final EditText et_pass  = (EditText)vi.findViewById(R.id.et_pass);
				final EditText et_pass_again  = (EditText)vi.findViewById(R.id.et_pass_again);

				// Enter on the second password field checks both fields: both must be non-empty
				// and equal, e.g. "abc" and "abc" stores pass and moves to page 3, while "abc" and
				// "abd" shows the mismatch dialog; every handled Enter returns true.
				et_pass_again.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN){
							if (keyCode == KeyEvent.KEYCODE_ENTER){
								if(!et_pass.getText().toString().contentEquals("") && !et_pass_again.getText().toString().contentEquals("")){
									if(et_pass.getText().toString().contentEquals(et_pass_again.getText().toString())){
										pass =et_pass.getText().toString();
										hideKeyboard(et_pass);
										mJazzy.setCurrentItem(3);
										return true;
									}else{
										final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog
										.setTitle(getString(R.string.s49))
										.setMessage(getString(R.string.s173))
										.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										})
										.setCanceled(true)
										.setCanceledOnTouchOutside(true)
										.show();
										return true;
									}

								}else{
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
									.setTitle(getString(R.string.s49))
									.setMessage(getString(R.string.s161))
									.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceled(true)
									.setCanceledOnTouchOutside(true)
									.show();
									return true;
								}
							}
							if (keyCode == KeyEvent.KEYCODE_DEL){
								keyDel=1;
							}
						}
						return false;
					}
				});

				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				// Same checks as the Enter path above, triggered by the button instead of the key.
				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!et_pass.getText().toString().contentEquals("") && !et_pass_again.getText().toString().contentEquals("")){
							if(et_pass.getText().toString().contentEquals(et_pass_again.getText().toString())){
								pass =et_pass.getText().toString();
								hideKeyboard(et_pass);
								mJazzy.setCurrentItem(3);
							}else{
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
								.setTitle(getString(R.string.s49))
								.setMessage(getString(R.string.s173))
								.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceled(true)
								.setCanceledOnTouchOutside(true)
								.show();
							}
						}else{
							final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog
							.setTitle(getString(R.string.s49))
							.setMessage(getString(R.string.s161))
							.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
						}
					}
				});
			}
			if(position == 3){
				vi = inflater.inflate(R.layout.page6, null);
				MyTextView tv_negative = (MyTextView)vi.findViewById(R.id.tv_negative);
				// Back to the password page; the next button returns to page 0, the agreement.
				tv_negative.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mJazzy.setCurrentItem(2);
					}
				});

				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mJazzy.setCurrentItem(0);
					}
				});

				MyTextView tv_complete = (MyTextView)vi.findViewById(R.id.tv_complete);
				tv_complete.setOnClickListener(new OnClickListener() {

					// Creating the account runs DeleteData; the progress dialog is dismissed in
					// its onPostExecute.
					@Override
					public void onClick(View v) {
						pd.show();
						new DeleteData().execute("");
					}
				});
			}
			// The page is added to the container and also returned as its key, which
			// isViewFromObject compares by identity.
			container.addView(vi);
			return vi;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}
	}

	// Checks connectivity, then asks the server whether an account already exists for the entered id
	private class Connection extends AsyncTask<String, Void, String>{  
		/**
		 * Returns "" when the id may be used, "mail" when the server answers FAIL, "hata" when the
		 * check cannot be made or returns another status, and "false" when the status request does
		 * not read ONLINE or anything throws.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = "false"; 
			try{
				String link="http://status.example/check_con.php";  
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
				conn.setReadTimeout(10000);  
				conn.setConnectTimeout(15000);  
				conn.setRequestMethod("GET");  
				conn.setDoInput(true);  
				conn.connect();  
				InputStream is = conn.getInputStream();  
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
				String webPage = "", data = "";    

				// Lines are joined with no separator, so the body must read exactly ONLINE,
				// whether on one line or split over several that join to it.
				while ((data = reader.readLine()) != null){  
					webPage += data;  
				} 
				if(webPage.contentEquals("ONLINE")){
					// Stored in the shared parser field, unlike DeleteData, which uses a local
					// one.
					parser = new XMLParser();
					if(parser.isOnline()){
						String xml = postCheck();
						if(xml != null && !xml.contentEquals("fail")){
							// Drops everything up to the first '>', e.g. an XML declaration in
							// "<?xml version=\"1.0\"?><rows>…" leaves "<rows>…"; with no '>'
							// indexOf gives -1, +1 is 0 and the whole text is kept.
							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = doc.getElementsByTagName("row");
							// Each row overwrites part1 and part2, so with several rows the last
							// one decides.
							for (int i = 0; i < nl.getLength(); i++) { 
								Element e = (Element)nl.item(i);
								part1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								part2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							return part1.contentEquals("OK") ? "" : part1.contentEquals("FAIL") ? "mail" : "hata";
						}else{
							return "hata";
						}
					}else{
						return "hata";
					}
				}else{
					return "false";
				}
			}catch(Exception e){  
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null)
				pd.dismiss();
			// "" moves on to the password page; "mail" shows the server's own message from part2;
			// any other result shows the generic s17 text and stays on the id page.
			if(result.contentEquals("")){
				mJazzy.setCurrentItem(2);
			}else if(result.contentEquals("mail")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
				.setTitle(getString(R.string.s16))
				.setMessage(part2)
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
				.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}
		}
	}  

	/**
	 * Gathers device, OS and location details and posts them with the id and password to the
	 * new-account path, returning the raw response body, or "fail" when the request throws.
	 */
	public String postNewUser(){
		String deviceName = "";
		String os_version = "";
		try{
			deviceName = Build.MANUFACTURER + " " + Build.MODEL;
			os_version = Build.VERSION.RELEASE;
		}catch(Exception e){
			e.printStackTrace();
		}

		// Without a location fix the coordinates stay 0 and the city fields stay empty, and the
		// request is still sent.
		double lat = 0;
		double lon = 0;
		String coor_city = "";
		String coor_sub_city = "";
		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()){
			lat = gps.getLatitude(); 
			lon = gps.getLongitude();
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try {
				// Asks for at most one address and takes its locality and sub-admin area; a
				// geocoder IOException leaves the city fields empty but does not stop the post.
				List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
				if(addresses.size() > 0){
					coor_city = addresses.get(0).getLocality(); 
					coor_sub_city = addresses.get(0).getSubAdminArea();
				}
			} catch (IOException e) {
				e.printStackTrace();	}
		}
		HttpClient httpclient = new DefaultHttpClient ();   
		HttpPost httppost = new HttpPost(MyApplication.path + URL_NEW_USER);
		String responseBody = "fail";
		try { 
			// Each value is base64 encoded with StartMain.base64Encode; doubles become text first,
			// e.g. 41.0 is sent as the encoding of "41.0".
			List nameValuePairs = new ArrayList(14);
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(pass)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(lat+"")));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(lon+"")));
			nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(coor_city)));
			nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(coor_sub_city)));
			nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param10",StartMain.base64Encode(deviceName)));
			nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(os_version)));
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(tc)));
			nameValuePairs.add(new BasicNameValuePair("param13", StartMain.base64Encode(StartMain.android_id)));
			// A null version is sent as the encoding of an empty string.
			nameValuePairs.add(new BasicNameValuePair("param14", StartMain.base64Encode(StartMain.version != null ? StartMain.version : "")));
			nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();			
		}
		return responseBody;
	}



	/**
	 * Posts the id and language id to the account-check path; returns the body, or "fail" when the
	 * request throws, which Connection turns into "hata".
	 */
	public String postCheck(){
		HttpClient httpclient = new DefaultHttpClient ();   
		HttpPost httppost = new HttpPost(MyApplication.path + URL_CHECK_ACCOUNT);
		String responseBody = "fail";
		try { 
			List nameValuePairs = new ArrayList(2);
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(tc)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();			
		}
		return responseBody;
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only answers from Login (request code 2) are handled; on RESULT_OK, "ok" or "new" is
		// passed on to this activity's caller as "mes", and any other result code leaves the
		// wizard open.
		if (requestCode == 2) {
			if(resultCode == RESULT_OK){      
				String mes = data.getStringExtra("mes");
				if(mes.contentEquals("ok")){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("mes","ok");
					setResult(RESULT_OK,returnIntent);
				}else if(mes.contentEquals("new")){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("mes","new");
					setResult(RESULT_OK,returnIntent);
				}
				// Finishes for any mes under RESULT_OK; when mes is neither value no result is set
				// here.
				finish(); 
			}
		}
	}
	

	/**
	 * Applies two checksum rules to an 11-digit id, showing dialog s172 for a wrong length or s171
	 * for a failed rule, and returns true only when both pass. Example 20000000046: even-index
	 * digits at 0 to 8 sum to 2, times 7 is 14, minus the odd-index sum 0 gives 14, and 14 % 10 =
	 * 4 matches index 9; the first ten digits sum to 6, matching index 10.
	 */
	public boolean tcKontrol(String value) {
		boolean result = false;
		int toplam = 0, sonuc;
		int num[] = new int[value.length()];
		// Turns each character into its digit value by subtracting the character code of '0',
		// which is 48.
		for (int i = 0; i < value.length(); i++)
			num[i] = value.charAt(i) - 48;

		if (value.length() == 11){//tc numarası 11 karakter olmalı
			if ((((num[0] + num[2] + num[4] + num[6] + num[8]) * 7) - (num[1] + num[3] + num[5] + num[7])) % 10 == num[9]){	//1.kural
				sonuc = 0;
				for (int i = 0; i < 10; i++)
					sonuc += num[i];
				if (sonuc % 10 == num[10])//2.kural
					result = true;
				else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog
					.setTitle(getString(R.string.s49))
					.setMessage(getString(R.string.s171))
					.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.setCanceled(true)
					.setCanceledOnTouchOutside(true)
					.show();
				}
			} else {

				final MaterialDialog mMaterialDialog = new MaterialDialog(this);
				mMaterialDialog
				.setTitle(getString(R.string.s49))
				.setMessage(getString(R.string.s171))
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}
		}else{
			final MaterialDialog mMaterialDialog = new MaterialDialog(this);
			mMaterialDialog
			.setTitle(getString(R.string.s49))
			.setMessage(getString(R.string.s172))
			.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				}
			})
			.setCanceled(true)
			.setCanceledOnTouchOutside(true)
			.show();
		}
		return result;		
	}



	/**
	 * Assigned by Connection before use; DeleteData declares its own local parser.
	 */
	XMLParser parser;
	// Checks connectivity, then creates the account and stores the logged-in user
	private class DeleteData extends AsyncTask<String, Void, String> {  
		/**
		 * Returns "" after saving the new user, "error" when the server answers FAIL, "hata" for
		 * other statuses or when the post fails, and "false" when the status request does not read
		 * ONLINE or anything throws.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = "false"; 
			try{
				String link="http://status.example/check_con.php";  
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
				conn.setReadTimeout(10000);  
				conn.setConnectTimeout(15000);  
				conn.setRequestMethod("GET");  
				conn.setDoInput(true);  
				conn.connect();  
				InputStream is = conn.getInputStream();  
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
				String webPage = "", data = "";    

				while ((data = reader.readLine()) != null){  
					webPage += data;  
				}
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					if(parser.isOnline()){
						NodeList nl = null;
						String xml = postNewUser();
						if(xml != null && !xml.contentEquals("fail")){
							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody);
							if(doc != null)
								nl = doc.getElementsByTagName("row");

							// Each row overwrites the three login fields, so with several rows the
							// last one decides.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element)nl.item(i);
								loginPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								loginPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								loginPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
							}

							if(loginPart1.contentEquals("OK")){

								// On OK the user is built from the typed id and password plus the
								// server's id, made the app's current user, and written as JSON
								// under the key USER through StartMain.e, committed before
								// returning.
								USER user = new USER();
								user.setPass(pass);
								user.setTc(tc);
								user.setId(loginPart3);
								StartMain.welcome = "no";
								StartMain.main_user = user;


								Gson gson = new Gson();
								String json = gson.toJson(user);
								StartMain.e.putString("USER", json);
								StartMain.e.commit();

								return "";
							}else{
								return loginPart1.contentEquals("FAIL") ? "error" : "hata";
							}
						}else{
							return "hata";
						}
					}else{
						return "hata";
					}
				}else{
					return "false";
				}
			}catch(Exception e){  
				e.printStackTrace();
			}
			return result;    
		}

		@Override
		protected void onPostExecute(String result) {  
			if(pd != null)
				pd.dismiss();
			// "" returns loginPart2 to the caller as "mes" with RESULT_OK and closes the wizard;
			// "error" shows loginPart2 in a dialog; anything else shows the generic s17 text.
			if(result.contentEquals("")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", loginPart2);
				setResult(RESULT_OK,returnIntent); 
				finish();
			}else if(result.contentEquals("error")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
				.setTitle(getString(R.string.s16))
				.setMessage(loginPart2)
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
				.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}
		}
	}  

}
