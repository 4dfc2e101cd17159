/*
 * Sends an order request to the server for a time the user chooses, either the current time or one
 * picked on a clock dialog. Each click handler first sets the shared fields saat and message, then
 * shows the progress dialog and starts ConnectionSend. postSend reads those fields on the
 * background thread, so they must be set before execute is called. ConnectionSend checks that the
 * server reports itself online, posts the request, and decodes the reply into sendPart1 and
 * sendPart2. onPostExecute then turns the result code into a success dialog or a retry dialog.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaSubType6 extends Activity{
	
	/**
	 * store and sub_id come from the intent and are sent on every request. saat and message are
	 * overwritten by whichever button was pressed last.
	 */
	private String title, type,main_id,sub_id,saat,store,main_title;
	MyTextView top_baslik,tv_saat;
	LinearLayout top_left;
	private MyTextView tv_selected,tv_now;
	protected String message;
	private ImageView img_clock;
	private ImageView clk;
	private TransparentProgressDialog pd;
	
	/**
	 * Relative path that postSend appends to MyApplication.path.
	 */
	private String URL_SEND="/life_services/send_order_request_type6.php";
	/**
	 * Written by the background task from the last reply row and read in onPostExecute. sendPart2
	 * is the server text shown in both the success dialog and the FAIL dialog.
	 */
	public String sendPart1,sendPart2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_sub_type6);
		
		// Created once and reused: it is shown before every request, including retries, and
		// dismissed in onPostExecute.
		pd = new TransparentProgressDialog(YasamMagazaSubType6.this,"Lütfen bekleyiniz...",true);
		
		store=getIntent().getStringExtra("store");
		title=getIntent().getStringExtra("title");
		main_id=getIntent().getStringExtra("main_id");
		main_title=getIntent().getStringExtra("main_title");
		sub_id=getIntent().getStringExtra("sub_id");
		type=getIntent().getStringExtra("type");
		
		
		// Toplevel
		top_left=(LinearLayout) findViewById(R.id.top_left);
		top_baslik=(MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		tv_saat=(MyTextView) findViewById(R.id.tv_saat);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_now=(MyTextView) findViewById(R.id.tv_now);
		tv_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Uses the current time, formatted without zero padding. For example, 9:05 becomes
				// "9:5".
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				String temp_hour=hour+"";
				String temp_minute=minute+"";
				saat=temp_hour+":"+temp_minute;
				
				message="HEMEN GELSİN";
				pd.show();
				new ConnectionSend().execute("IMAGE_IDS");
				
			}
		});
		
		tv_selected=(MyTextView) findViewById(R.id.tv_selected);
		tv_selected.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				// This sends the time picked with the clock, as tv_saat shows it; with none picked
				// the user is asked to pick one.
				saat=tv_saat.getText().toString();
				// tv_saat stays empty until a time has been chosen with the clk picker, so an
				// empty value means nothing was picked.
				if(saat.length()==0)
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType6.this);
					mMaterialDialog.setTitle(getString(R.string.s49))
			        .setMessage(getString(R.string.s226))
			        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
					    }
					}).show();
					return;
				}
				message="BELİRTTİĞİM SAATTE GELSİN";
				pd.show();
				new ConnectionSend().execute("IMAGE_IDS");
				
			}
		});
		
		img_clock=(ImageView) findViewById(R.id.img_clock);
		
		clk=(ImageView) findViewById(R.id.clk);
		clk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog timePicker;

				// The last argument true puts the picker in 24-hour mode. The chosen time is
				// stored in saat and shown in tv_saat, and tv_selected reads it back from tv_saat.
				// The format is the same unpadded "H:m", so 14:07 becomes "14:7".
				timePicker = new TimePickerDialog(YasamMagazaSubType6.this, new TimePickerDialog.OnTimeSetListener() {
				        @Override
				        public void onTimeSet(TimePicker timePicker, int selectedHour,int selectedMinute) 
				        {
				            String temp_hour=selectedHour+"";
				            String temp_minute=selectedMinute+"";
				            saat=temp_hour+":"+temp_minute;
				            tv_saat.setText(saat);
				        }
				    }, hour, minute, true);
				
				timePicker.setTitle(getString(R.string.s226));
				
				// The dialog itself handles the positive button so the chosen time is delivered
				timePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.s12), timePicker);
		        // Cancel only closes the dialog and leaves saat and tv_saat as they were.
		        timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.s15),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        if (which == DialogInterface.BUTTON_NEGATIVE) {
		                        timePicker.dismiss(); 
		                    }
		                }
		        });
				timePicker.show();
			}
		});
		
	}
	
	/**
	 * Result codes: "true" means the server answered OK, "error" means the server answered FAIL
	 * and its part2 text is shown, "hata" means any other failed step, and "false" means offline
	 * or an exception. onPostExecute shows the same retry dialog for "hata" and "false".
	 */
	private class ConnectionSend extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// Three checks run in order before anything is parsed: the status URL body, then
			// parser.isOnline, then the POST reply. Failing the first check gives "false"; failing
			// a later one gives "hata".
			try {
				String link;
				String result="false";
				
				URL url;
				HttpURLConnection conn = null;
	 		
				link=MyApplication.online;
					// Check the server status first
					url = new URL(link);

					conn = (HttpURLConnection) url.openConnection();
					// Read timeout is 10 s and connect timeout is 15 s. A timeout throws, and the
					// catch at the end turns it into "false".
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String webPage = "";
					String data = "";

					// readLine strips line terminators and the lines are joined without
					// separators, so a body of "ONLINE\n" still matches exactly below.
					while ((data = reader.readLine()) != null) {
					    webPage += data;
					}
					
					
					if(webPage.contentEquals("ONLINE"))
					{
						XMLParser parser= new XMLParser();
						
						if(parser.isOnline())
						{			
							String xml = postSend();
							if(xml!=null)
							{
								// postSend returns "fail" when the network call or the form
								// encoding throws, which maps to "hata" here.
								if(!xml.contentEquals("fail"))
								{							
									// Drops everything up to and including the first '>', such as
									// a leading XML declaration. For example, "<?xml
									// version=\"1.0\"?><rows>…" becomes "<rows>…".
									String the_xml = xml.substring(xml.indexOf(">")+1);
							
									Document doc = parser.getDomElement(the_xml); // getting DOM element
									NodeList nl = doc.getElementsByTagName("row");
									// Each row overwrites sendPart1 and sendPart2, so with several
									// rows only the last row decides the result.
									for(int i=0;i<nl.getLength();i++)
									{
										Element e=(Element) nl.item(i);
										
										sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
										sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
									}
									
									// The comparison is exact and case-sensitive: "OK" gives
									// "true", "FAIL" gives "error", and any other text gives
									// "hata".
									if(sendPart1.contentEquals("OK"))
									{
										result="true";
									}else if(sendPart1.contentEquals("FAIL"))
									{
										result="error";
									}else
									{
										result="hata";
									}
								}else
								{
									result="hata";
								}
								
							}else
							{
								result="hata";
							}
						}else
						{
							result="hata";
						}
					}else
					{
						result="false";
					}
					return result;
			} catch (Exception e) {
				return "false";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(pd!=null)
				pd.dismiss();
			// The user has left the screen meanwhile; no dialog is shown on it.
			if(isFinishing()) return;
			
			if(result.contentEquals("true"))
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType6.this);
				mMaterialDialog.setTitle(getString(R.string.s96))
		        .setMessage(sendPart2)
		        .setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();
						// The OK button finishes this screen and brings Main forward.
						// FLAG_ACTIVITY_CLEAR_TOP removes the activities above Main if it is
						// already in the task.
						Intent intent = new Intent(YasamMagazaSubType6.this, Main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
				    }
				}).show();
				
			}else
			{
				if(result.contentEquals("error"))
				{	
					final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType6.this);
					mMaterialDialog.setTitle(getString(R.string.s16))
			        .setMessage(sendPart2)
			        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							// A retry resends the same saat and message, because they are only
							// changed by the click handlers.
							new ConnectionSend().execute("IMAGE_IDS");
					    }
					})
			        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
					    }
					}).show();
				}else
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType6.this);
					mMaterialDialog.setTitle(getString(R.string.s16))
			        .setMessage(getString(R.string.s17))
			        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							new ConnectionSend().execute("IMAGE_IDS");
					    }
					})
			        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
					    }
					}).show();
				}
			}
		}
	}

	/**
	 * Builds a form POST whose values are each base64-encoded. param1 is the logged-in user's id,
	 * param2 the store, param3 sub_id, param4 saat, param6 message, param7 the constant "A", and
	 * param8 the language id. It returns the response body on success and "fail" on a caught
	 * exception. A new DefaultHttpClient is created on every call, and it runs on ConnectionSend's
	 * background thread.
	 */
	public String postSend() 
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		String responseBody=null;
		
		httppost = new HttpPost(MyApplication.path+URL_SEND);
		
		try 
		{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(store)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(sub_id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(saat)));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(message)));
			nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(MyApplication.language_id)));
			// The form is URL-encoded as UTF-8. An UnsupportedEncodingException from this step
			// falls to the outer catch and yields "fail".
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
			
			try 
			{
				response = httpclient.execute(httppost);
				entity = response.getEntity();
				responseBody= EntityUtils.toString(entity, HTTP.UTF_8);
				return responseBody;
			} catch (ClientProtocolException e) 
			{
				responseBody="fail";
				e.printStackTrace();
			} catch (IOException e) 
			{
				responseBody="fail";
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) 
		{
			responseBody="fail";
			e.printStackTrace();
		}
		return responseBody;
	}
	
}
