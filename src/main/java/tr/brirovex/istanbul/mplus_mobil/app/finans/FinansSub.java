/*
 * Shows one HTML page from the server in a WebView, titled by the MainYonetimItem passed in the
 * launching intent under "item". onCreate wires the views, shows a progress dialog and starts
 * Connection. Its background step checks a status URL, calls post(), parses the XML reply and
 * stores the decoded HTML in respart1. onPostExecute runs on the UI thread and either renders
 * respart1 or offers a retry-or-exit dialog. respart1 is the state handed from the background step
 * to the UI step.
 */
package tr.brirovex.istanbul.mplus_mobil.app.finans;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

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

import tr.brirovex.classes.MainYonetimItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class FinansSub extends Activity {
	private WebView wv;
	MyTextView top_baslik;
	LinearLayout top_left;
	private MainYonetimItem item;
	public String respart1;
	private TransparentProgressDialog pd;
	/**
	 * Appended to MyApplication.path to form the POST endpoint used by post().
	 */
	private String URL="/save_excel_content/get_apsiyon_data_list_for_selection.php";
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_order_history2);
		// The intent must carry a serializable MainYonetimItem under "item"; its title heads the
		// screen and its type is sent in post().
		item=(MainYonetimItem)this.getIntent().getExtras().getSerializable("item");
		top_left=(LinearLayout)findViewById(R.id.top_left);
		top_baslik=(MyTextView)findViewById(R.id.top_baslik);
		top_baslik.setText(item.getTitle());
		wv=(WebView)findViewById(R.id.wv);
		 // JavaScript is enabled so scripts inside the returned HTML run.
		 wv.getSettings().setJavaScriptEnabled(true);
		 wv.setBackgroundColor(Color.DKGRAY);
		 
		 top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 pd=new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		 pd.show();
 	   	 // The network work runs off the UI thread; the progress dialog stays up until
 	   	 // onPostExecute dismisses it.
 	   	 new Connection().execute("IMAGE_IDS");
	}
 	
	@SuppressWarnings("resource")
	public String post(){
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL);
	    String data="";
	    try {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	        nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.main_user.getTc())));
	        nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(item.getType())));
	        nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(MyApplication.language_id)));
	        nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode("A")));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
	        HttpResponse response = httpclient.execute(httppost);
	        data = EntityUtils.toString(response.getEntity(),"UTF-8");  	         
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	        return "fail";
	    } catch (IOException e) {
	        e.printStackTrace();
	        return "fail";
	    }
	    return data;  
	}

	
	private class Connection extends AsyncTask<String, Void, String> {
	
	    @Override
	    protected String doInBackground(String... args) {
		   
	    	String result="false";
	    		try {
	    			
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
	            	String web_page="";
	            	String data= "";
	            	// readLine drops line breaks, so a body of "ONLINE" followed by a newline
	            	// still passes the exact check below.
	            	while ((data = reader.readLine()) != null){
	        			web_page+=data;
	            	}
	            	reader.close();
	            	conn.disconnect();
	            	
	            	if(web_page.contentEquals("ONLINE")){
	            		
	            		XMLParser parser = new XMLParser();
	            		if(parser.isOnline()){
	            			String rs=post();   
	            			if(rs!=null && !rs.contentEquals("fail")){
	            				// Cuts off everything up to and including the first '>', such as
	            				// an XML declaration; if the reply has no '>', indexOf gives -1
	            				// and the whole string is parsed.
	            				Document doc = parser.getDomElement(rs.substring(rs.indexOf(">")+1));
    		            		NodeList nl = doc.getElementsByTagName("row");
    		            		// Each row overwrites respart1, so only the last row's part1 is
    		            		// kept; with no rows respart1 keeps its earlier value.
    		            		for(int i = 0; i < nl.getLength(); i++) {
						            Element e = (Element)nl.item(i);
						        respart1=StartMain.base64Decode(parser.getValue(e, "part1"));	
    		            		}
    		            		return "true";				            		
	            			}	
	            			else return "hata";
	            		}	
	            		else return "hata";
	            		
	            	}
	            	else return "false";
	    			
	    		}catch (Exception e) {
	    			result="false";
	    		}	    	
	    	return result;
	    }
	 
	        
	    @Override
	    protected void onPostExecute(String result) {
	    	// Skips all UI work once the activity is closing, since the dialogs below need a live
	    	// window.
	    	if(isFinishing()) return;
	    	if(pd!=null) pd.dismiss();
	    		// Every result other than "true" ("hata" or "false") leads to the same retry
	    		// dialog.
	    		if(result.contentEquals("true")){
	    			// Renders the decoded HTML string with an empty base URL and UTF-8 encoding.
	    			wv.loadDataWithBaseURL("",respart1, "text/html", "UTF-8", "");
	    		}
	    		else{
	    			final MaterialDialog mMaterialDialog = new MaterialDialog(FinansSub.this);
	    			mMaterialDialog.setTitle(getString(R.string.s16))
		    	    .setMessage(getString(R.string.s17))
		    	    .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
		    	        @Override
		    	        public void onClick(View v) {
		    	        	mMaterialDialog.dismiss();
		    	        	pd.show();
		    	        	// Retry reopens the progress dialog and runs a new task instance,
		    	        	// since an AsyncTask can be executed only once.
		    	        	new Connection().execute("IMAGE_IDS");
		    	        }
		    	    })
		    	    .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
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


}
