/*
 * Shows a screen where the user picks a request type from a list the server sends and submits a
 * free-text message for the store and sub-item named in the launching Intent. onCreate reads the
 * Intent extras, wires the back, type-picker and send controls, then shows the progress dialog and
 * starts Connection. Connection checks a status URL, calls post() and splits the decoded reply
 * into the parallel arrays type_ids and type_titles. Picking a popup row through waiterListener
 * sets tv_type, selected_type and selected_service. The send button checks its inputs and starts
 * ConnectionSend, which calls postSend() and reports the server's part1/part2 reply in a dialog;
 * the shared pd dialog is shown before each task and dismissed in each onPostExecute.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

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

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaSubType2 extends Activity{
	/**
	 * Taken from the "store" extra; sent base64-encoded as param1 by post() and as param2 by
	 * postSend().
	 */
	private String 						store;
	ActionEditText						et_message;
	/**
	 * Holds the message text read when send is tapped; postSend() sends it as param6.
	 */
	protected String					messsage = "";
	private String						title;
	/**
	 * Assigned near the end of onCreate, after the click listeners are attached; clicks arrive
	 * only after onCreate returns, so the listeners' pd.show() calls find it set.
	 */
	private TransparentProgressDialog 	pd;
	
	LinearLayout						top_left;
	MyTextView 							top_baslik;
	
	protected ListPopupWindow 			popup;
	protected ArrayAdapter 				type_adapter;
	
	private MyTextView 					tv_type;
	
	/**
	 * Relative path; post() appends it to MyApplication.path, and URL_SEND is used the same way by
	 * postSend().
	 */
	private String						URL = "/life_services/get_request_title_data_list.php";
	private String						URL_SEND = "/life_services/send_order_request_type2.php";
	/**
	 * Holds the last row's part1 split on the literal "[##]", one element per type entry.
	 */
	public String[] 					respart1;
	
	private String						sub_id;
	
	/**
	 * type_ids and type_titles are filled together with the same length, so a popup position
	 * indexes both; type_titles starts as an empty array so the popup can open before any load.
	 */
	String[]							type_ids;
	String[]							type_titles = new String[0];
	
	private MyTextView 					tv_send;
	
	/**
	 * Set only by waiterListener; postSend() sends selected_type as param4 and selected_service as
	 * param5.
	 */
	public String						selected_type, selected_service;
	
	/**
	 * Status code (part1) and user-facing message (part2) from the last row of the send reply.
	 */
	public String 						sendPart1, sendPart2;
	
	/**
	 * sub_title is filled from tv_type's text on send and is used only for the blank check.
	 */
	private String						main_id, main_title, sub_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_sub_type2);	
	    
		// getStringExtra returns null for any extra the caller did not supply.
		store		= getIntent().getStringExtra("store");
		title		= getIntent().getStringExtra("title");
		
		main_id		= getIntent().getStringExtra("main_id");
		main_title	= getIntent().getStringExtra("main_title");
		
		sub_id		= getIntent().getStringExtra("sub_id");
		
		et_message = (ActionEditText)findViewById(R.id.et_message);
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_baslik = (MyTextView)findViewById(R.id.top_baslik);
		top_baslik.setText(title);		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		tv_type = (MyTextView)findViewById(R.id.tv_type);
		// Each tap builds a fresh popup and adapter from the current type_titles, so a list loaded
		// by Connection shows on the next tap.
		tv_type.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popup = new ListPopupWindow(YasamMagazaSubType2.this);
				popup.setAnchorView(tv_type);			
				popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
				popup.setOnItemClickListener(new waiterListener());
				// type_titles is filled by Connection. Until that task brings types it is empty.
				type_adapter = new ArrayAdapter(YasamMagazaSubType2.this, R.layout.list_item3, type_titles);									
				popup.setAdapter(type_adapter);			
				popup.show();
			}
		});
		tv_send = (MyTextView)findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// trim() makes text of spaces only count as empty, e.g. "   " has trimmed length
				// 0. A blank type is reported first (s210), then a blank message (s209).
				messsage = et_message.getText().toString();
				sub_title = tv_type.getText().toString();
				if(sub_title.trim().length() > 0){
					if(messsage.trim().length() > 0){
						// Shown before the task starts; ConnectionSend.onPostExecute dismisses it.
						pd.show();
						new ConnectionSend().execute("");
					}else{
						final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType2.this);
						mMaterialDialog.setTitle(getString(R.string.s49))
						.setMessage(getString(R.string.s209))
						.setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						})
						.show();
					}
				}else{
					final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType2.this);
					mMaterialDialog.setTitle(getString(R.string.s49))
					.setMessage(getString(R.string.s210))
					.setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.show();
				}
			}
		});
		
		
		pd = new TransparentProgressDialog(YasamMagazaSubType2.this, "Lütfen bekleyiniz...", true);
		pd.show();
		// The argument is ignored by doInBackground.
		new Connection().execute("IMAGE_IDS");
	}	
	public String post(){
		// "fail" is the sentinel both tasks test for; it is returned when execute throws
		// ClientProtocolException or IOException.
		String resp = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL);
		try {
			// Every value is base64-encoded by StartMain.base64Encode before form encoding; the
			// server reads them by name, so the order of the pairs does not matter.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(store)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(sub_id)));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resp;
	}
	public String postSend(){
		// Same "fail" sentinel as post(), so ConnectionSend treats a failed request like a bad
		// reply.
		String resp = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_SEND);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", 	StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", 	StartMain.base64Encode(store)));
			nameValuePairs.add(new BasicNameValuePair("param3", 	StartMain.base64Encode(sub_id)));
			nameValuePairs.add(new BasicNameValuePair("param4", 	StartMain.base64Encode(selected_type)));
			nameValuePairs.add(new BasicNameValuePair("param5", 	StartMain.base64Encode(selected_service)));
			nameValuePairs.add(new BasicNameValuePair("param6", 	StartMain.base64Encode(messsage)));
			nameValuePairs.add(new BasicNameValuePair("param7", 	StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param8", 	StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resp;
	}
	private class Connection extends AsyncTask<String, Void, String> {		
	    @Override
	    protected String doInBackground(String... args) {
	        try {
	        	// First a GET to MyApplication.online. readLine drops line endings, so a body of
	        	// "ONLINE\n" joins to "ONLINE" and passes the exact comparison below; any other
	        	// body gives "false".
	        	String link = MyApplication.online;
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
                if(webPage.contentEquals("ONLINE")){	                	
                	XMLParser parser = new XMLParser();
					// A false result from parser.isOnline() ends the task with "hata", as does a
					// "fail" from post().
					if(parser.isOnline()){					
						String xml = post(); 
						String response_1 = "";
						if(xml != null && !xml.contentEquals("fail")){		
							// Everything up to and including the first '>' is cut off. With no '>'
							// at all, indexOf gives -1 and the substring starts at 0, keeping the
							// whole reply.
							response_1 = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(response_1);
							NodeList nl = doc.getElementsByTagName("row");						
							// Each row overwrites respart1, so only the last row's part1 is used.
							for (int i = 0; i < nl.getLength(); i++) {		
								Element e = (Element) nl.item(i);								
                                String part1				= StartMain.base64Decode(parser.getValue(e, "part1"));
								respart1					= part1.split("\\[##\\]");
							}
							// An empty first entry means the server sent no types. type_ids and
							// type_titles are then left as they were, which is empty on the first
							// load.
							if(!respart1[0].contentEquals("")){
								type_ids = new String[respart1.length];
								type_titles = new String[respart1.length];
								
								// each entry has the form "id[#]title"
								for (int i = 0; i < respart1.length; i++) {
									// An entry such as "12[#]Repair" gives id "12" and title
									// "Repair". An entry without "[#]" makes temp[1] throw, and
									// the catch below turns that into "false".
									String[] temp = respart1[i].split("\\[#\\]");									
									type_ids[i]		= temp[0];	
									type_titles[i]	= temp[1];	
								}
							}	
							// "true" is returned even when no types were sent.
							return "true";
						}else{
							return "hata";
						}
					}else{
						return "hata";
					}
                }else{
                	return "false";
                }
	        } catch (Exception ex) {
	        	return "false";
	        }
	    }
	    @Override
	    protected void onPostExecute(String result) {
			// "false" and "hata" both lead to the same dialog. Retry builds a new Connection
			// because an AsyncTask instance runs only once; the negative button closes the screen.
			if(pd != null) pd.dismiss();
	    	if(!result.contentEquals("true")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType2.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15),new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();
					}
				})
				.show();
			}
		}
	}
	private class ConnectionSend extends AsyncTask<String, Void, String> {		
	    @Override
	    protected String doInBackground(String... args) {
	        try {
	        	// Same status check as Connection, with the send request in place of the list
	        	// request.
	        	String link = MyApplication.online;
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
                if(webPage.contentEquals("ONLINE")){	                	
                	XMLParser parser = new XMLParser();
					if(parser.isOnline()){					
						String xml = postSend(); 
						String response_1 = "";
						if(xml != null && !xml.contentEquals("fail")){		
							response_1 = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(response_1);
							NodeList nl = doc.getElementsByTagName("row");						
							for (int i = 0; i < nl.getLength(); i++) {		
								Element e = (Element) nl.item(i);								
                                // Each row overwrites both fields, so the last row's values decide
                                // the result.
                                sendPart1			= StartMain.base64Decode(parser.getValue(e, "part1"));
                                sendPart2 			= StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							// part1 "OK" maps to "true", "FAIL" to "error" and any other value to
							// "hata".
							return (sendPart1.contentEquals("OK") ? "true" : (sendPart1.contentEquals("FAIL") ? "error" : "hata"));
						}else{
							return "hata";
						}
					}else{
						return "hata";
					}
                }else{
                	return "false";
                }
	        } catch (Exception ex) {
	        	return "false";
	        }
	    }
	    @Override
	    protected void onPostExecute(String result) {
			if(pd != null) pd.dismiss();
			// No dialog is built once the activity is closing, since it would need a live window.
			if(isFinishing()) return;
	    	// On success the server's part2 text is shown. Confirming closes this screen and
	    	// brings Main forward; CLEAR_TOP removes the activities above an existing Main.
	    	if(result.contentEquals("true")){				
	    		final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType2.this);
				mMaterialDialog.setTitle(getString(R.string.s96))
				.setMessage(sendPart2)
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						
						finish();
						
						Intent intent = new Intent(YasamMagazaSubType2.this, Main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					}
				}).show();
			}else if(result.contentEquals("error")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType2.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(sendPart2)
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new ConnectionSend().execute("");
					}
				})
				.setNegativeButton(getString(R.string.s15),new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType2.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new ConnectionSend().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15),new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();
					}
				})
				.show();
			}
		}
	}	
	/**
	 * Handles a tap on a popup row by copying the chosen title and id into the fields that
	 * postSend() sends.
	 */
	class waiterListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id) { 
			// A 10 ms fade-in gives the tapped row brief feedback before the popup closes.
			Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
			fadeInAnimation.setDuration(10);
			v.startAnimation(fadeInAnimation); 	
			// position indexes type_titles and type_ids alike, which holds because Connection
			// fills both arrays to the same length.
			tv_type.setText(type_titles[position].toString());
			selected_service = type_titles[position];
			selected_type	 = type_ids[position];
			popup.dismiss();
		}
	}
}
