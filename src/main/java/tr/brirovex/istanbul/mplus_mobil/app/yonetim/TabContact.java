/*
 * Shows a contact screen whose content comes from a server. onCreate shows a progress dialog and
 * starts ConnectionMain. In the background, ConnectionMain checks that a status URL answers
 * "ONLINE", posts to get_address_details.php and splits the row's part1 value on "[#]" into the
 * part1 array. On success, onPostExecute creates gps and markerPoints and then calls component(),
 * which fills the text views, the map marker and the click handlers from part1 indices. Tapping
 * the mail text opens a form; once the form is valid, Connection rechecks connectivity and a
 * worker thread posts the base64-encoded fields to send_mail.php, reporting back through a Handler
 * and the shared UPDATE_BOOL flag.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yonetim;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class TabContact extends FragmentActivity {
	
	/**
	 * The worker thread in Connection sets this to "NO" at its start and to "YES" when the decoded
	 * reply contains "YES"; the main-thread Handler reads it afterwards to pick the success or
	 * error dialog.
	 */
	protected String UPDATE_BOOL;
	private LinearLayout lay_close;
	/**
	 * Destination coordinates, parsed from part1[7] and part1[8] in component() and used by both
	 * directions click handlers.
	 */
	public static double dlat, dlon;	
	private GoogleMap googleHarita;
	/**
	 * Last device position stored by konumBul; it stays unset when the tracker reports no
	 * location.
	 */
	private static double lat;
	private static double lon;
	LatLng myLocation, dest;	
	/**
	 * Read by the phone TextWatcher: a nonzero value, like a start of 1, 4 or 9, selects the
	 * trimming branch, which resets it to 0.
	 */
	int keyDel;
	/**
	 * Created in onPostExecute just before component(). It receives the device location first,
	 * when one is available, and then the destination once the map exists.
	 */
	ArrayList<LatLng> markerPoints;	
	RelativeLayout yolTarifi;
	GPSTracker gps;
	ArrayList<String> markerTitles;
	ArrayList<String> markerAddress;
	Marker marker;
	TransparentProgressDialog pd;
	MyTextView tvAdres, tvTel, tvMail, tvFax;
	ImageView imgRoute;
	boolean routeIsDisplayed = false;
	final String URL_START = "/get_address_details.php";
	
	@Override
	protected void onResume() {
		super.onResume();
	}	
	public static int selectedLink, selectedAdres;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		new ConnectionMain().execute("IMAGE_IDS");
	}
	/**
	 * Adds the device position only when the tracker can supply one; otherwise myLocation stays
	 * null and markerPoints gets no entry here.
	 */
	private void konumBul() {
		if (gps.canGetLocation()) {				
			lat = gps.getLatitude();
			lon = gps.getLongitude();				
			myLocation = new LatLng(lat, lon);
			markerPoints.add(myLocation);					
		}
	}
	/**
	 * Needs part1 to hold at least nine fields (indices 0 to 8), and needs gps and markerPoints to
	 * be non-null. ConnectionMain.onPostExecute calls it only after a "true" result.
	 */
	private void component() {
		konumBul();
		yolTarifi = (RelativeLayout) findViewById(R.id.ll_yol_tarifi);
		yolTarifi.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View arg0) {
				String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", dlat, dlon, "M Plus");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				// The intent targets the Maps app directly. When that app is missing,
				// ActivityNotFoundException triggers a second attempt without a target class, so
				// any viewer may handle the URI; if none exists, a toast is shown.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				try
				{
				    startActivity(intent);
				}
				catch(ActivityNotFoundException ex)
				{
				    try
				    {
				        Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				        startActivity(unrestrictedIntent);
				    }
				    catch(ActivityNotFoundException innerEx)
				    {
				        Toast.makeText(TabContact.this, "Google Haritalar yüklü değil...", Toast.LENGTH_LONG).show();
				    }
				}
		}
	});
		
		lay_close = (LinearLayout) findViewById(R.id.lay_close);
		lay_close.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				finish();
			}	
		});
		//Set Texts	
		tvAdres=(MyTextView) findViewById(R.id.tv_adres);
		tvTel=(MyTextView) findViewById(R.id.tv_tel);
		tvMail=(MyTextView) findViewById(R.id.tv_mail);
		tvFax=(MyTextView) findViewById(R.id.tv_fax);			
		
		// Field positions used here and elsewhere: 0 and 1 form the marker title, 2 is the
		// address, 3 the displayed phone, 4 the dialed number, 5 fax, 6 mail, and 7 and 8 the
		// coordinates.
		tvAdres.setText(part1[2]);
		tvTel.setText(part1[3]);					
		tvMail.setText(part1[6]);						
		tvFax.setText(part1[5]);	
		
	// Call Dialog
		tvTel.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) { callDialog(); }
		});	
		// Mail Dialog
		tvMail.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) { mailDialog();
			}
		});	
		
		// A non-numeric field throws NumberFormatException here, and nothing in component()
		// catches it.
		dlat = Double.parseDouble(part1[7]);
		dlon = Double.parseDouble(part1[8]);
		// Open Map
		marker = null;
		// getMap() may return null when the map is not ready. In that case no marker is added, and
		// dest stays unset.
		if (googleHarita == null){						
			googleHarita = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.haritafragment1))
					.getMap();
			if (googleHarita != null){					
				googleHarita.setMyLocationEnabled(true);
				googleHarita.getUiSettings().setZoomControlsEnabled(true);
				dest = new LatLng(dlat, dlon);							
				markerPoints.add(dest);						
				marker = googleHarita.addMarker(new MarkerOptions().position(dest)
						.title(part1[0]+"\n"+part1[1])
						.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.redmappin)));
				// Centres the camera on the destination at zoom level 14.
				googleHarita.animateCamera(CameraUpdateFactory.newLatLngZoom(dest, 14));
			}	
		}
		// This image builds the same directions intent as yolTarifi, with the same two-step
		// fallback.
		imgRoute = (ImageView) findViewById(R.id.imgMapRoute);
		imgRoute.setOnClickListener(new View.OnClickListener() {			
			
			@Override
	        public void onClick(View v) {
				String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", dlat, dlon, "M Plus");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						Intent unrestrictedIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse(uri));
						startActivity(unrestrictedIntent);
					} catch (ActivityNotFoundException innerEx) {
						Toast.makeText(TabContact.this,
								"Google Haritalar yüklü değil...",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	Dialog callDialog;
	
	// Call Dialog
	public void callDialog() {
		// Builds a new dialog on every tap. The transparent window background lets the layout's
		// own shape show. Back closes the dialog, but a touch outside it does not.
		callDialog = new Dialog(this);		
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call2);
		callDialog.setCancelable(true);
		callDialog.setCanceledOnTouchOutside(false);

		TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});
		TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with part1[4] filled in; the user still has to
				// place the call.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ part1[4]));
				startActivity(i);
				callDialog.dismiss();
			}
		});
		TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
		txt_no.setText(part1[4]);				
		callDialog.show();
	}
	Dialog mailDialog;
	Button btn_cancel, btn_ok;
	EditText et_name, et_mail, et_not, et_tel;
	
	/**
	 * The form cannot be closed with Back or by touching outside it. Only btn_cancel or a
	 * successful send dismisses it, so failed sends keep the entered text.
	 */
	private void mailDialog() {	
		mailDialog = new Dialog(this);
		mailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mailDialog.setContentView(R.layout.dilaog_iletisim_form);		    
		mailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		mailDialog.setCancelable(false);
		mailDialog.setCanceledOnTouchOutside(false);
		btn_cancel = (Button) mailDialog.findViewById(R.id.btn_cancel);
		et_name = (EditText) mailDialog.findViewById(R.id.et_name);
		et_mail = (EditText) mailDialog.findViewById(R.id.et_mail);
		et_not = (EditText) mailDialog.findViewById(R.id.et_not);
		et_tel = (EditText) mailDialog.findViewById(R.id.et_tel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {				
				mailDialog.dismiss();
			}
		});
		btn_ok = (Button) mailDialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {										
			public void onClick(View arg0) {
				
				// Checks run in this order: all four fields non-empty, name letters only, email,
				// then phone. The first check that fails shows its own dialog, and only when all
				// pass does the send start.
				if(et_name.getText().toString().length() > 0 && et_mail.getText().toString().length() > 0 
				&& et_not.getText().toString().length() > 0 && et_tel.getText().toString().length() > 0){				
					// Spaces are removed before matching, so "Ali Veli" becomes "AliVeli" and
					// passes, while "Ali2" fails on the digit.
					String yeni_name = et_name.getText().toString().replaceAll(" ", "");
					Pattern ps = Pattern.compile("[\\p{L}\\s]+");
					Matcher ms = ps.matcher(yeni_name);
					if(ms.matches()){
							if ((isValidEmail(et_mail.getText().toString()))) {
								if ((isPhoneNumberValid(et_tel.getText().toString()))) { 										
									// Reuses the progress dialog created in onCreate; either
									// Connection's failure branch or the result Handler dismisses
									// it.
									pd.show();
									new Connection().execute("IMAGE_IDS");
								} else {
									final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
									mMaterialDialog.setTitle("Telefon Numarası Hatası !")
											.setMessage("Telefon numaranız (5XX)XXX-XXXX formatına uygun olmalıdır.")
											.setPositiveButton("Kapat", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMaterialDialog.dismiss();
												}
											}).show();
									}
								} else {
									final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
									mMaterialDialog.setTitle("E-posta Hatası !")
											.setMessage("Lütfen geçerli bir e-posta giriniz...")
											.setPositiveButton("Kapat", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMaterialDialog.dismiss();
												}
											}).show();
								}
					} else {
						final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
						mMaterialDialog.setTitle("Form Hatası !")
								.setMessage("Adınız rakam içeremez.")
								.setPositiveButton("Kapat", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								}).show();
					}
				} else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
					mMaterialDialog.setTitle("Form Hatası !")
							.setMessage("Lütfen tüm alanları uygun formatta doldurunuz...")
							.setPositiveButton("Kapat", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							}).show();
				}
			}
		});							
		// Formats the phone number as (5XX) XXX-XXXX while typing
		et_tel.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }						
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				// Trace for typing 5321234567: after "5" (length 1) the text becomes "(5"; after
				// "2" at length 4 it becomes "(532) "; after "3" at length 9 it becomes "(532)
				// 123-"; the last four digits give "(532) 123-4567", which isPhoneNumberValid
				// accepts. Each setText call re-enters this method, but the new lengths match none
				// of the cases.
				if(keyDel==0 && start != 9 && start != 4 && start != 1){
					int len = et_tel.getText().length();
					if(len==1){
						et_tel.setText("("+et_tel.getText());
						et_tel.setSelection( et_tel.getText().length() );  	
					}
					if(len==4){
						et_tel.setText(et_tel.getText()+") ");
						et_tel.setSelection( et_tel.getText().length() );  	
					}
					if(len==9){
						et_tel.setText(et_tel.getText()+"-");
						et_tel.setSelection( et_tel.getText().length() );  	
					}
				} else{

    				// Trimming branch: length 1 clears the field, length 6 drops two characters
    				// ("(532) " becomes "(532"), and length 10 drops the trailing dash.
    				int len = et_tel.getText().length();
    				if(len==1){
						et_tel.setText("");
						et_tel.setSelection( et_tel.getText().length() );  	
					}
					if(len==6){
						et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length() - 2));
						et_tel.setSelection( et_tel.getText().length() );  	
					}
					if(len==10){
						et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length() - 1));
						et_tel.setSelection( et_tel.getText().length() );  	
					}
					keyDel = 0;
            	}				
			}			
			public void afterTextChanged(Editable s) { }
		});
		mailDialog.show();
	}
	
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
	
	/**
	 * Posts the current nameValuePairs to send_mail.php as a UTF-8 form. Any exception is
	 * swallowed and yields null. The pair list is a field filled by the worker thread just before
	 * this call.
	 */
	private InputStream call_Http() {
		InputStream is = null;
		try {			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MyApplication.path+"/send_mail.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
				
		}
		return is;
	}
	
	/**
	 * Reads every line and appends "\n" after each. The first readLine is appended unchecked, so
	 * an empty body becomes "null\n". A null stream throws inside the try, leaving result null.
	 */
	private String getResult(InputStream is) {
		String result = null;
		 try {
			 BufferedReader bufr = new BufferedReader(new InputStreamReader(is, "utf-8"),8);
		     StringBuilder sb = new StringBuilder();
		     sb.append(bufr.readLine() + "\n");
		     String line = null;
		     while ((line = bufr.readLine()) != null) {
		     sb.append(line + "\n");
		     }
		     is.close();
		     result = sb.toString();		    	 
		 }catch(Exception e){ }
		 XMLParser parser = new XMLParser();		
			String respart1 = null;
			// Parses the text after the first '>' as XML and base64-decodes part1 from each row,
			// so only the last row's value is returned. When there are no rows, or the result is
			// null, null is returned.
			if (result!=null && !result.contentEquals("fail")) {
				String responseBody = result.substring(result.indexOf(">") + 1);
				Document doc = parser.getDomElement(responseBody);
				NodeList nl = doc.getElementsByTagName("row");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					respart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
				} 
				return respart1;
			} else {
				return respart1;
			}
	}
	
	/**
	 * Returns false for null; otherwise it uses Android's built-in EMAIL_ADDRESS pattern, which
	 * must match the whole input.
	 */
	public boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	/**
	 * Accepts only the formatted shape: "(532) 123-4567" and "(532) 123 4567" pass, while
	 * "5321234567" or a number starting with 4 fail.
	 */
	public boolean isPhoneNumberValid(String phoneNumber)
    {
        boolean isValid = false;
        // Regexp : (5dd)[ ]ddd(-| )dddd
        String expression = "^\\(5(\\d{2})\\)[ ](\\d{3})[- ](\\d{4})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
	/**
	 * Posts an empty form and returns the body decoded as UTF-8, or "fail" on a protocol or I/O
	 * error. Other runtime exceptions reach the catch in ConnectionMain.doInBackground.
	 */
	public String getStart() {
		String s = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+"/get_address_details.php");
		try {
		List nameValuePairs = new ArrayList();
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		HttpResponse response = httpclient.execute(httppost);
		s = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			s = "fail";
			e.printStackTrace();
		} catch (IOException e) {
			s = "fail";
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Server fields split on the literal "[#]". They are written in ConnectionMain.doInBackground
	 * and read on the main thread only after onPostExecute reports "true".
	 */
	public String[] part1;
	/**
	 * doInBackground returns "true" on success, "hata" when the status is not "ONLINE" or the
	 * first field is empty, "bos" when getStart failed, and "false" when an exception escapes.
	 */
	private class ConnectionMain extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			String sonuc = "false";
			try {				
				// Lines are joined with no separator, so the body must be exactly "ONLINE".
				// Connecting may take up to 15 seconds and each read up to 10 seconds.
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
				String webPage = "", data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String part1s = null;
					String xml = getStart();
					if (xml!=null && !xml.contentEquals("fail")) {
						// Keeps the text after the first '>' to skip a leading declaration. With
						// no '>' at all, indexOf gives -1 and the whole string is kept.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						NodeList nl = doc.getElementsByTagName("row");
						if (nl!=null) {
							// Each row overwrites part1, so the last row wins. With zero rows
							// part1 stays null, part1[0] throws, and the outer catch turns that
							// into "false".
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								part1s = parser.getValue(e, "part1");
								part1 = part1s.split("\\[#\\]");
							}	
							return part1[0].contentEquals("")?"hata":"true";
						} else {
							return "hata";
						}						
					} else {
						return "bos";
					}
				} else {
					return "hata";
				}				
			} catch (Exception e) { /* Continue */ }
			return sonuc;
		}
		@Override
		protected void onPostExecute(String result) {		
			if (pd != null) { pd.dismiss(); }
			// gps and markerPoints must exist before component() runs, because konumBul and the
			// map setup use both.
			if (result.contentEquals("true")) {
				
				gps = new GPSTracker(TabContact.this);
				markerPoints = new ArrayList<LatLng>();
				component();
			} else { // Address details could not be loaded
				if (pd != null) { pd.dismiss(); }
				final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
				mMaterialDialog.setTitle("BAĞLANTI HATASI !")
						.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();						
								pd.show();
								// A finished AsyncTask cannot be executed again, so the retry
								// starts a new ConnectionMain instance.
								new ConnectionMain().execute("IMAGE_IDS");	
							}
						})
						.setNegativeButton("Vazgeç", new View.OnClickListener() {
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
	 * Only checks that the status URL answers exactly "ONLINE", returning "true"; a different
	 * answer or any exception gives "false".
	 */
	private class Connection extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... args) {
			String sonuc = "false";
			try {				
				String link = "https://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); 
				conn.setConnectTimeout(15000); 
				conn.setRequestMethod("GET");
				conn.setDoInput(true); 
				conn.connect();				
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					return "true";					
				} else {
					return "false";
				}
			} catch (Exception e) { // Continue
			}
			return sonuc;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.contentEquals("true")) {
				// Field values are captured here on the main thread, before the worker starts, so
				// the thread never touches the views.
				final String name = et_name.getText().toString();
				final String tel = et_tel.getText().toString();
				final String mail = et_mail.getText().toString();
				final String not = et_not.getText().toString();
				// Created on the main thread, so handleMessage runs there and can show dialogs.
				// The success branch also closes the form; the error branch leaves it open for
				// another try.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if(UPDATE_BOOL=="YES"){
							if (pd != null) { pd.dismiss(); }
							final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
							mMaterialDialog.setTitle("GÖNDERİM BAŞARILI !")
									.setMessage("E-postanız bizlere ulaşmıştır.")
									.setPositiveButton("Kapat", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									}).show();
							mailDialog.dismiss(); 
						} else {
							if (pd != null) { pd.dismiss(); }
							final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
							mMaterialDialog.setTitle("Hata Oluştu !")
									.setMessage("Lütfen tekrar deneyiniz...")
									.setPositiveButton("Kapat", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									}).show();
						}
					};
				};			
				// Resets UPDATE_BOOL, refills the shared pair list with base64-encoded name,
				// phone, email and message, posts it and decodes the reply. The empty message is
				// sent even after a caught exception, so the Handler still dismisses the progress
				// dialog.
				new Thread() {
					private String str;
					public void run() {
						try{
							UPDATE_BOOL = "NO";
							nameValuePairs.clear();
							nameValuePairs.add(new BasicNameValuePair("name", ""+StartMain.base64Encode(name))); 
							nameValuePairs.add(new BasicNameValuePair("phone", ""+StartMain.base64Encode(tel))); 
							nameValuePairs.add(new BasicNameValuePair("email", ""+StartMain.base64Encode(mail))); 
							nameValuePairs.add(new BasicNameValuePair("message", ""+StartMain.base64Encode(not)));													
							InputStream is = call_Http();
							String reply = getResult(is);
							// Success requires the decoded reply to contain "YES"; a null reply
							// leaves UPDATE_BOOL at "NO".
							if(reply != null && reply.contains("YES")) {
								UPDATE_BOOL = "YES";
							}							
						} catch (Exception e) {

						}
						handler.sendEmptyMessage(0);
					}
				}.start(); //end of thread 
			} else {
				// When connectivity fails, the form stays open with its values, and only the
				// progress dialog is closed.
				if (pd != null) { pd.dismiss(); }
				final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
				mMaterialDialog.setTitle("Bağlantı Hatası !")
						.setMessage("Lütfen ayarlarınızı kontrol edip tekrar deneyiniz..")
						.setPositiveButton("Kapat", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						}).show();
			}			
		}		
	}
}
