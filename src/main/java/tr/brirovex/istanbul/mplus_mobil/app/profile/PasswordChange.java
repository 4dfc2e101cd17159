/*
 * Lets the signed-in user change their password by entering the old and the new one, each field
 * with an eye button that switches between masked and plain text. The views are built once in
 * onCreate through component(). Send, when both fields are non-blank, shows the progress dialog
 * and starts ConnectionMail, which checks MyApplication.online and then calls post() with the user
 * id, both passwords and the language id. When the reply's part1 is "OK", the new password is
 * saved into StartMain.main_user and persisted as JSON under "USER". onPostExecute shows
 * respPart2, and the success dialog's button also returns the group to the previous screen.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class PasswordChange extends Activity {
	

	ImageView btnOld,btnNew;
	EditText etOld,etNew;
	Button btnSend;
  	TextView txtError;	
  	boolean checkOld=false,checkNew=false; 
    /**
     * oldPassSeen and newPassSeen are true while their field shows plain text;
     * togglePassVisibility reads and flips them.
     */
    boolean oldPassSeen = false,newPassSeen = false,newValid;
    Boolean isInternetPresent = false;  
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    private TransparentProgressDialog pd;
    /**
     * Captured from the fields on the UI thread when send is tapped; post() sends both, and
     * new_pass is copied into the stored user after success.
     */
    private String old_pass,new_pass;
    private View top_left;
    private TextView tv_user;
    private MyTextView tv2;
    private String respPart1,respPart2;
    protected String UPDATE_BOOL;
    /**
     * Relative path appended to MyApplication.path by post().
     */
    private String URL_CHANGE_PASSWORD = "/account_panel/change_password.php";
    
  	/**
  	 * Both fields are passed because the keyboard is hidden before the group steps back, whichever
  	 * field had focus.
  	 */
  	@Override
	public void onBackPressed() 
    { 
        hideKeyboard(etOld); 
        hideKeyboard(etNew); 
        ParentProfil.group.back(); 
    } 
    
	/**
	 * Back is consumed by returning true and handled like onBackPressed; other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        result = true;
	        hideKeyboard(etOld);
	        hideKeyboard(etNew);
	        ParentProfil.group.back(); 
	        break;
	    default:
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
  	
    private void hideKeyboard(EditText et){
		// Unlike Oneri, the service comes from this activity itself rather than from its parent.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.password_change);
		// pd starts null, so on first creation the dialog is always built here, bound to the
		// parent activity.
		if(pd == null)
		{
	    	pd = new TransparentProgressDialog(getParent(), "Lütfen bekleyiniz...", true);		
		}
		component();
	}

	/**
	 * which 0 selects the old-password field and btnOld, any other value the new one and btnNew.
	 * Each call flips that field's flag: a visible field is masked with
	 * PasswordTransformationMethod and the eye icon, a masked one shown as plain text with eye1.
	 * setSelection keeps the cursor after the last character once the input type changes.
	 */
	public void togglePassVisibility(int which)
	{
	    if(which==0){
	    	if(oldPassSeen==true){
	    		etOld.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    		etOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    		etOld.setSelection(etOld.getText().length());
	    		btnOld.setImageResource(R.drawable.eye);
	    		oldPassSeen=false;
	    	}
	    	else{
	    		etOld.setInputType(InputType.TYPE_CLASS_TEXT);
	    		etOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	    		etOld.setSelection(etOld.getText().length());
	    		btnOld.setImageResource(R.drawable.eye1);
	    		oldPassSeen=true;
	    	}
	    }
	    else{
	    	if(newPassSeen==true){
	    		etNew.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    		etNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    		etNew.setSelection(etNew.getText().length());
	    		btnNew.setImageResource(R.drawable.eye);
	    		newPassSeen=false;
	    	}
	    	else{
	    		etNew.setInputType(InputType.TYPE_CLASS_TEXT);
	    		etNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	    		etNew.setSelection(etNew.getText().length());
	    		btnNew.setImageResource(R.drawable.eye1);
	    		newPassSeen=true;
	    	}
	    }
	}

	private void component()
	{
		tv_user = (TextView)findViewById(R.id.tv_user);
		// Shows the current user's email above the form.
		tv_user.setText(StartMain.main_user.email);
		etOld = (EditText)findViewById(R.id.etOld);
		etNew = (EditText)findViewById(R.id.etNew);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        hideKeyboard(etOld);
		        hideKeyboard(etNew);
		        ParentProfil.group.back(); 
			}
		});
		btnNew=(ImageView) findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
   			// 1 selects the new-password field in togglePassVisibility.
   			togglePassVisibility(1);
				
			}
		});
		btnOld=(ImageView) findViewById(R.id.btnOld);
		btnOld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
   			// 0 selects the old-password field.
   			togglePassVisibility(0);
				
			}
		});
		btnSend = (Button) findViewById(R.id.btnSend);
     	btnSend.setOnClickListener(new View.OnClickListener() {
      	 public void onClick(View v) {
      	  checkOld = checkNew = false;  
      	  old_pass = etOld.getText().toString(); 
      	  new_pass = etNew.getText().toString(); 
      	  // Both values must be non-blank after trimming; otherwise an error dialog built from
      	  // string resources s49 and s161 is shown and nothing is sent.
      	  if( old_pass.trim().length() > 0 && new_pass.trim().length() >0)
      	  {
      		  pd.show();
			  // The "IMAGE_IDS" argument is not read by doInBackground.
			  new ConnectionMail().execute("IMAGE_IDS");
      	  }
      	  else
      	  {
			  final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
			  mMaterialDialog.setTitle(getString(R.string.s49))
			  .setMessage(getString(R.string.s161))
			  .setPositiveButton(
					  getString(R.string.s12),
					  new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							  mMaterialDialog.dismiss();
						  }
					  })
					  .show();					
      	  }
         }
        });
	}
	
    /**
     * Blocking POST run from ConnectionMail.doInBackground; it returns the reply body, or "fail"
     * on a protocol or I/O error.
     */
    public String post()
    {
    	String response = "fail";
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(MyApplication.path + URL_CHANGE_PASSWORD);
    	try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The form fields in order: param1 user id, param2 old password, param3 new password,
            // param4 language id, each passed through StartMain.base64Encode.
            nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(old_pass)));
            nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(new_pass)));
            nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(MyApplication.language_id)));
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
			// Same result codes as in Oneri: "true" on an OK reply, "hata" on a failed post or a
			// reply that is not OK, "false" when the online check fails.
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
				// Lines are joined with no separator before the exact "ONLINE" comparison.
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
					   xml = post();
					   if(xml!=null && !xml.contentEquals("fail"))
					   {
						   // skip everything up to the end of the XML prolog
						   responseBody = xml.substring(xml.indexOf(">") +1);
					       doc = parser.getDomElement(responseBody); 
					       if(doc!=null)
					    	   nl = doc.getElementsByTagName("row");
					    
	                       // With several row elements, the last one's part1 and part2 are kept.
	                       for (int i = 0; i < nl.getLength(); i++) {
	                    	   Element e = (Element) nl.item(i);
	                    	   respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
	                    	   respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
	                       }
	                       // The null check covers a reply that yielded no row, which then counts
	                       // as an error.
	                       if(respPart1!=null && respPart1.contentEquals("OK"))
	                       {
	                    	   // The in-memory user gets the new password first, then the whole
	                    	   // user is serialised with Gson and committed under "USER", so the
	                    	   // saved copy matches; this happens on the worker thread before
	                    	   // onPostExecute runs.
	                    	   StartMain.main_user.setPass(new_pass);
	               			   Gson gson = new Gson();					
	               			   String json = gson.toJson(StartMain.main_user);
	               			   StartMain.e.putString("USER", json);
	               			   StartMain.e.commit();
	                    	   msg = "true";
	                       }  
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
			catch(Exception e){}
			return msg; 
		}
	    @Override
	    protected void onPostExecute(String result) {
	    	// Runs on the UI thread; the progress dialog is closed before the result dialog
	    	// appears.
	    	if(pd!=null)
	    		pd.dismiss();
	        if(result.contentEquals("true"))
	        {
				  final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
				  // Success text is the server's part2; closing this dialog also hides both
				  // keyboards and steps the group back.
				  mMaterialDialog.setTitle(getString(R.string.s96)).setMessage(respPart2)
				  .setPositiveButton(
						  getString(R.string.s12),
						  new View.OnClickListener() {
							  @Override
							  public void onClick(View v) {
								  mMaterialDialog.dismiss();
								  hideKeyboard(etOld); 
								  hideKeyboard(etNew); 
								  ParentProfil.group.back(); 									  
							  }
						  }).show();	        	
	        }
	        else
	        {
				  final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
				  // On failure the dialog only closes, leaving the form filled so the user can try
				  // again.
				  mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(respPart2)
				  .setPositiveButton(
						  getString(R.string.s12),
						  new View.OnClickListener() {
							  @Override
							  public void onClick(View v) {
								  mMaterialDialog.dismiss();	
							  }
						  }).show();	        	
	        }

	    }
	}	 
}
