/*
 * Shows a form where the signed-in user types a suggestion and sends it to the server, while
 * hosted inside an ActivityGroup that ParentProfil.group navigates. The layout is inflated and
 * wired again on every onResume through componenets(), so the view fields always point at the
 * latest views. Tapping top_right with non-blank text shows the progress dialog and starts
 * ConnectionMail. ConnectionMail first reads MyApplication.online and calls postProposal only if
 * that body is exactly "ONLINE", then parses the reply rows into respPart1 and respPart2.
 * onPostExecute closes the progress dialog and shows respPart2 in a success or error dialog.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class Oneri extends ActivityGroup {
	
	/**
	 * Reassigned on each onResume, so hideKeyboard always receives the view created by the latest
	 * setContentView.
	 */
	ActionEditText etUser;
	private LinearLayout top_left;
	private LinearLayout top_right;
	MyTextView tv2;
    /**
     * Relative path that postProposal appends to MyApplication.path to build the POST URL.
     */
    private String URL_PROPOSAL = "/account_panel/send_proposal.php";
    private TransparentProgressDialog pd;
    /**
     * message is captured on the UI thread before the task starts and read by postProposal on the
     * worker thread; respPart1 and respPart2 are written by doInBackground and read in
     * onPostExecute.
     */
    public String respPart1,respPart2,message;
    
  	@Override
	public void onBackPressed() {
        hideKeyboard(etUser);
		ParentProfil.group.back();
	}
	
	/**
	 * Back is consumed here by returning true, so it only hides the keyboard and steps the group
	 * back; other keys keep the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        result = true;
	        hideKeyboard(etUser);
	        ParentProfil.group.back();
	        break;
	    default:
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
		
	public void onResume()
	{
		super.onResume();
		// Re-inflating on every resume starts with an empty field, so text typed before leaving
		// the screen is not kept.
		setContentView(R.layout.oneri);
        componenets();
	}

	@Override
	protected void onPause() {
        hideKeyboard(etUser);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    private void hideKeyboard(EditText et){
		// The system service is taken from the parent activity because this activity runs embedded
		// in the group.
		InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
  	
	private void componenets()
	{
		pd = new TransparentProgressDialog(getParent(), "Lütfen bekleyiniz...", true);
		tv2 = (MyTextView)findViewById(R.id.tv2);
		tv2.setText("Öneri Gönder");
		etUser = (ActionEditText)findViewById(R.id.etUser);
		etUser.setHint("Öneriniz nedir ?");
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        hideKeyboard(etUser);
				ParentProfil.group.back();
			}
		});
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		          // Stored in a field so the background task can read the text without touching
		          // the view.
		          message = etUser.getText().toString(); 
		  	      // Input that is blank or only whitespace, e.g. "   ", trims to length 0 and
		  	      // shows the form error dialog instead of sending.
		  	      if(message.trim().length()>0)
		  	      {
			          pd.show();
			          // The argument is not read by doInBackground.
			          new ConnectionMail().execute("");
		  	      }
		  	      else
		  	      {
					  final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
					  mMaterialDialog.setTitle("FORM HATASI !")
					  .setMessage("Lütfen iletmek istediğiniz öneriniz ile ilgli açıklama giriniz...")
					  .setPositiveButton(
							  "Kapat",
							  new View.OnClickListener() {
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

    /**
     * Blocking call made from ConnectionMail.doInBackground; it returns the reply body as text, or
     * "fail" on a protocol or I/O error, and callers test for that exact value.
     */
    public String postProposal()
    {
    	String response = "fail";
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(MyApplication.path + URL_PROPOSAL);
    	try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Name and surname are joined with one space before encoding, so name A and surname B
            // send "A B".
            nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.name+" "+StartMain.main_user.surname)));
            nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.main_user.phone)));
            nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(StartMain.main_user.email)));
            nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(message)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));      
            HttpResponse httpResponse = httpclient.execute(httppost);
            response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    	}
       catch (ClientProtocolException e1) {
    	    e1.printStackTrace();
    	    response = "fail";
    	   } 
       catch (IOException e1) {
    	    e1.printStackTrace();
    	    response = "fail";
    	   }
    	return response;
    }
    
	private class ConnectionMail extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... args) {
			// Result codes read by onPostExecute: "true" for an OK reply, "hata" when the post
			// failed or the reply was not OK, and "false" when the online check did not answer
			// "ONLINE".
			String msg = "false";
			try{
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); //milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
		        conn.setDoInput(true);
			    conn.connect(); 
			    InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				// Lines are joined with no separator, so a body of "ONLINE" followed by a newline
				// still matches exactly.
				while ((data = reader.readLine()) != null){
				    webPage += data ;
				}
				if(webPage.contentEquals("ONLINE"))
				{
					   XMLParser parser = new XMLParser();
					   String xml = "";
					   Document doc = null;
					   String responseBody = "";
					   NodeList nl = null;
					   xml = postProposal();
					   if(xml!=null && !xml.contentEquals("fail"))
					   {
						   // skip everything up to the end of the XML prolog
						   responseBody = xml.substring(xml.indexOf(">") +1);
					       doc = parser.getDomElement(responseBody); 
					       if(doc!=null)
					    	   nl = doc.getElementsByTagName("row");
					    
	                       // With several row elements, the values from the last one are kept.
	                       for (int i = 0; i < nl.getLength(); i++) {
	                    	   Element e = (Element) nl.item(i);
	                    	   respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
	                    	   respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
	                       }
	                       // Only a decoded part1 of exactly "OK" counts as success.
	                       if(respPart1.contentEquals("OK"))
	                    	   msg = "true";
	                       else
	                       {
	                    	   msg = "hata";
	                       }
					   }
					   else
					   {
						   msg = "hata";
					   }
				}
				else
				{
					   msg = "false";
				}
			}
			catch(Exception e){e.printStackTrace();}
			return msg; 
		}
	    @Override
	    protected void onPostExecute(String result) {
	    	// Runs on the UI thread, so the progress dialog is closed before either result dialog
	    	// opens.
	    	if(pd!=null)
	    		pd.dismiss();
	        if(result.contentEquals("true"))
	        {
				  final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
				  // The dialog text is the server's part2, so it keeps whatever value respPart2
				  // last held when this send parsed no row.
				  mMaterialDialog.setTitle("Gönderim Başarılı !").setMessage(respPart2)
				  .setPositiveButton(
						  "Kapat",
						  new View.OnClickListener() {
							  @Override
							  public void onClick(View v) {
								  mMaterialDialog.dismiss();	
							  }
						  })
						  .setCanceled(true)
						  .setCanceledOnTouchOutside(true)
						  .show();	        	
	        }
	        else
	        {
				  final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
				  mMaterialDialog.setTitle("Hata Oluştu !").setMessage(respPart2)
				  .setPositiveButton(
						  "Kapat",
						  new View.OnClickListener() {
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
