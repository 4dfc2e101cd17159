/*
 * Shows one product from a store, using values passed in the launching intent, and lets the user
 * pick a quantity and add it to a cart held on a server. On each resume, Connection checks
 * connectivity, sends the product and user with post() and reads the cart count from the reply to
 * set the badge. Picking a quantity goes through countDaiog and calculate; tapping the add button
 * then runs Connection2, which sends the quantity with postAdd and updates the badge the same way.
 * Both tasks write response parts into activity fields in the background and read them in
 * onPostExecute, and both use the progress dialog pd, which onCreate builds before onResume shows
 * it.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import tr.brirovex.istanbul.mplus_mobil.app.GaleriAll;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaProductDetay extends Activity  {
	
	private MyTextView top_tv,tv_badge;
	MyTextView tv_miktar,tv_add,tv_price;
	LinearLayout top_left,ll_big,ll_share;
	private LinearLayout top_right;
	 /**
	  * Relative server paths; post() and postAdd() put MyApplication.path in front of them.
	  */
	 private String URL="/life_services/cart_controls/get_selected_product_cart_data.php";
	 private String URL_ADD="/life_services/cart_controls/add_or_update_new_item_in_cart.php";
	TextView desc_name,desc_model,desc_price;
	WebView desc_web;
	/**
	 * Product values read from the launching intent in onCreate; price must parse as a double for
	 * calculate, and id and store go into both requests.
	 */
	private String photo,price,description,model,store,baslik,id;
    /**
     * Built at the end of onCreate, which runs before onResume, so the show() call in onResume
     * finds it set.
     */
    private TransparentProgressDialog pd;
    ImageView img;
    /**
     * Written by the background tasks and read in onPostExecute; respart6 and addPart3 carry the
     * cart count for the badge and respart7 the message shown when the server answers FAIL.
     */
    public String respart6,respart7,respart1,addPart1,addPart3,addPart5,respart2,respart3,respart4,respart5;
    /**
     * Quantity picked in the dialog; it stays 0 until calculate runs, and while it is 0 the add
     * button prompts instead of sending.
     */
    int current_adet=0;
    
	/**
	 * Every return to this screen reloads the badge from the server, with the progress dialog
	 * shown until Connection finishes.
	 */
	protected void onResume() {
		super.onResume();
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		// getExtras() must be non-null here; a missing extra comes back as null and is used as is.
		store=getIntent().getExtras().getString("store");
		baslik=getIntent().getExtras().getString("baslik");
		id=getIntent().getExtras().getString("id");
		photo=getIntent().getExtras().getString("photo");
		price=getIntent().getExtras().getString("price");
		model=getIntent().getExtras().getString("model");
		description=getIntent().getExtras().getString("description");
		initialize();
		pd=new TransparentProgressDialog(this,"Lütfen bekleyiniz...", true);
	}


	private void initialize() {
		img=(ImageView) findViewById(R.id.img);
        // Picasso fills img asynchronously and shows the grey logo until the photo arrives.
        Picasso.with(this).load(photo).placeholder(R.drawable.logo_grey).into(img);
		top_left=(LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		top_right=(LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Opens the cart screen for the same store.
				Intent i=new Intent(YasamMagazaProductDetay.this,YasamMagazaSepet.class);
				i.putExtra("store", store);
				startActivity(i);
				
			}
		});
		
		ll_share=(LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			// The share text is the title followed by a store listing for this app's package.
			String shareMessage=baslik+"\n"+" https://play.google.com/store/apps/details?id="+StartMain.pInfo.packageName;
				// Uses the bitmap currently in img and falls back to a bundled logo, so compress
				// below always gets a bitmap.
				Bitmap bitmap=Ion.with(img).getBitmap();
				if(bitmap==null) bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.logo1);
				// The image is written as PNG to one fixed file in a temp folder on external
				// storage, replaced on every share, and its file URI is handed to a chooser.
				File filepath = Environment.getExternalStorageDirectory();
				File dir = new File(filepath.getAbsolutePath() + "/temp/");
				dir.mkdirs();
				File file = new File(dir, "sample_wallpaper.png");
				try {
				    OutputStream  output = new FileOutputStream(file);
				    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				    output.flush();
				    output.close();

				    Uri uri = Uri.fromFile(file);
				    Intent send_img = new Intent(Intent.ACTION_SEND);
				    send_img.putExtra(Intent.EXTRA_EMAIL  , "");
				    send_img.putExtra(Intent.EXTRA_SUBJECT, getString(com.example.mainn.R.string.app_name));
				    send_img.putExtra(Intent.EXTRA_STREAM , uri);
				    send_img.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
				    send_img.setType("text/plain");
				    // This second setType replaces the first, so the intent goes out with an image
				    // type.
				    send_img.setType("image/*");
				    startActivity(Intent.createChooser(send_img, getString(R.string.s191)));
				} catch (Exception e) {
				    e.printStackTrace();
				}

			  
			}
		});
        
        ll_big=(LinearLayout) findViewById(R.id.ll_big);
        ll_big.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Opens the gallery screen with the photo URL and the title.
				Intent i=new Intent(YasamMagazaProductDetay.this,GaleriAll.class);
				i.putExtra("photo", photo);
				i.putExtra("desc", baslik);
				startActivity(i);
			}
		});
        
		top_tv=(MyTextView) findViewById(R.id.center_tv);
		top_tv.setText(baslik);
		
		desc_name=(TextView) findViewById(R.id.desc_name);
		desc_name.setText(baslik);
		desc_price=(TextView) findViewById(R.id.desc_price);
		// Shows the unit price; calculate later replaces tv_price with the total for the chosen
		// quantity.
		desc_price.setText("₺ "+price);
		desc_model=(TextView) findViewById(R.id.desc_model);
		desc_model.setText("Model : "+model);
		photo=getIntent().getExtras().getString("photo");
		desc_web=(WebView) findViewById(R.id.desc_web);
		// The description HTML is rendered with JavaScript off and an empty base URL.
		desc_web.getSettings().setJavaScriptEnabled(false);
		desc_web.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");;
		tv_miktar=(MyTextView) findViewById(R.id.tv_miktar);
		tv_miktar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				countDaiog();
				
			}
		});
		
		tv_price=(MyTextView) findViewById(R.id.tv_price);
		tv_price.setText("₺ "+price);
		
		tv_add=(MyTextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// With no quantity picked the user gets a prompt, and confirming it runs
				// Connection, which only reloads the badge and adds nothing to the cart.
				if(current_adet<1){
					final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaProductDetay.this);
		    	    mMaterialDialog.setTitle(YasamMagazaProductDetay.this.getString(R.string.s192))
		    	    .setMessage(YasamMagazaProductDetay.this.getString(R.string.s193))
		    	    .setPositiveButton(YasamMagazaProductDetay.this.getString(R.string.s12), new View.OnClickListener() {
		    	        @Override
		    	        public void onClick(View v) {
		    	        	mMaterialDialog.dismiss();
		    	        	new Connection().execute("");
		    	        }
		    	    }).show(); 
				}
				else{
					// With a quantity picked, shows progress and sends the add request through
					// Connection2.
					pd.show();
					new Connection2().execute("");
					
				}
			}
		});
		
		tv_badge=(MyTextView) findViewById(R.id.tv_badge);
		
	}
	
   /**
    * Retry dialog shown when Connection ends with anything other than "true" or "error": the
    * positive button reruns Connection with progress shown, the negative one closes the screen.
    */
   private void setRefresh(){
    	final MaterialDialog mMaterialDialog = new MaterialDialog(this);
	    mMaterialDialog.setTitle(getString(R.string.s16))
	    .setMessage(getString(R.string.s17))
	    .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	mMaterialDialog.dismiss();
	        	pd.show();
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
    /**
     * Background connectivity check and cart read; the returned string picks the branch in
     * onPostExecute, "true", "error", or anything else, which ends in setRefresh.
     */
    private class Connection extends AsyncTask<String, Void, String> {

    	/**
    	 * Default result; any exception in doInBackground is swallowed, so the task returns
    	 * whatever value was last set, normally "false".
    	 */
    	String networkStatus="false";
		@Override
		protected String doInBackground(String... arg0) {
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link); 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data=null;
				String webPage = "";
			  	// Body lines are joined with no separator, so a reply of ONLINE followed by a line
			  	// break still equals "ONLINE".
			  	while ((data = reader.readLine()) != null){
			  		webPage +=data;
			  	}
			  	reader.close();
			  	conn.disconnect();
			  	// Only an exact ONLINE reply goes on to the server request; anything else ends as
			  	// "false".
			  	if(webPage.contentEquals("ONLINE")){
			  		XMLParser parser=new XMLParser();
			  		// A second check through XMLParser.isOnline; when it fails the result is
			  		// "hata" and no request is sent.
			  		if(parser.isOnline()){
			  			String xml=post();
			  			// post() returns "fail" on a protocol or I/O error, which maps to "hata"
			  			// here.
			  			if(xml==null||xml.contentEquals("fail")) networkStatus="hata";
			  			else{

			  			// Drops everything up to and including the first '>', so a reply opening
			  			// with an XML declaration is parsed from the next tag; with no '>' indexOf
			  			// gives -1 and the whole string is kept.
			  			xml=xml.substring(xml.indexOf(">")+1);
			  			Document doc = parser.getDomElement(xml);
			  			NodeList nl = doc.getElementsByTagName("row");
			            // Each row overwrites the decoded parts, so only the last row counts.
			            for (int i = 0; i < nl.getLength(); i++) {	
			            	Element e = (Element) nl.item(i);
			            	respart1=StartMain.base64Decode(parser.getValue(e, "part1"));
			            	respart6=StartMain.base64Decode(parser.getValue(e, "part6")) ;
			            	respart7=StartMain.base64Decode(parser.getValue(e, "part7")) ;
			            }
			            // part1 of OK gives "true" and FAIL gives "error"; any other value gives
			            // "hata". If no row came back on a first run, respart1 is still null, the
			            // call throws, and the result stays "false".
			            if(respart1.contentEquals("OK")) networkStatus="true";
			            else if(respart1.contentEquals("FAIL")) networkStatus="error";
			            else networkStatus="hata";
			            }
			  		}
			  		else networkStatus="hata";
			  	}
			  	else networkStatus="false";
			}
			catch (Exception e) {
			}
			return networkStatus;
		}

		@Override
		protected void onPostExecute(String result) {
				// The progress dialog is closed whatever the result.
				if(pd!=null) pd.dismiss();
		        if(result.contentEquals("true")){
		    		    // The badge is hidden when the count is missing, empty or below 1; a count
		    		    // of "3" shows 3 on the badge.
		    		    if(respart6==null||respart6.contentEquals("")||Integer.parseInt(respart6)<1) tv_badge.setVisibility(View.GONE);
		    		    else{
		    		    	tv_badge.setText(respart6);
		    		    	tv_badge.setVisibility(View.VISIBLE);
		    		        
		    		    }
		        }
		        else if(result.contentEquals("error")){
		        	// Server answered FAIL: its message in respart7 is shown with only a dismiss
		        	// button.
		        	final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaProductDetay.this);
		      	    mMaterialDialog.setTitle(YasamMagazaProductDetay.this.getString(R.string.s16))
		      	    .setMessage(respart7)
		      	    .setPositiveButton(YasamMagazaProductDetay.this.getString(R.string.s12), new View.OnClickListener() {
		      	        @Override
		      	        public void onClick(View v) {
		      	        	mMaterialDialog.dismiss();
		      	        }
		      	    }).show();  	
		        }
		        else setRefresh();
		}
	}

    
    
    /**
     * Sends the product id, store, user id and language, each base64 encoded through StartMain,
     * plus fixed values, as a UTF-8 form POST, and returns the reply body or "fail" on a protocol
     * or I/O error. It blocks, so it runs only inside Connection's background work, and
     * StartMain.main_user must be set.
     */
    public String post(){
    	String result="";
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(MyApplication.path+URL);
    	try {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	
    	 nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(id)));
    	 nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(store)));
     	 // param3, param5 and param6 carry the fixed values "1", "0" and "A", encoded like the
     	 // rest.
     	 nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("1")));
     	 nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.main_user.id)));
     	 nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("0")));
     	 nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));
     	 nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(MyApplication.language_id)));
    	
    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
    	HttpResponse response = httpclient.execute(httppost);
        result =  EntityUtils.toString(response.getEntity(), "UTF-8");
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
        result="fail";
    	} catch (IOException e) {
    		e.printStackTrace();
    		result="fail";
    	}
		return result;
    }
    
    /**
     * Same request shape as post() but to the add path, with the chosen quantity as param2 and the
     * other values moved one name down; current_adet 3 is sent as the base64 of "3".
     */
    public String postAdd(){
    	String result="";
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(MyApplication.path+URL_ADD);
    	try {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	 nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(id)));
    	 nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(""+current_adet)));
    	 nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(store)));
    	 nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("1")));
    	 nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(StartMain.main_user.id)));
     	 nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("0")));
     	 nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode("A")));
     	 nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(MyApplication.language_id)));
     	
    	
    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
    	HttpResponse response = httpclient.execute(httppost);
        result =  EntityUtils.toString(response.getEntity(), "UTF-8");
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
        result="fail";
    	} catch (IOException e) {
    		e.printStackTrace();
    		result="fail";
    	}
		return result;
    }
    
    /**
     * Full-screen list of quantity strings from R.array.tekrar; tapping one closes the dialog and
     * passes the string to calculate, while back or an outside touch cancels and leaves the
     * quantity unchanged.
     */
    public void countDaiog(){

	    final Dialog quantityDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
	    quantityDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
	    quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    quantityDialog.setContentView(R.layout.dialog_product_list);
	    quantityDialog.setCancelable(true);
	    quantityDialog.setCanceledOnTouchOutside(true);
	    MyTextView center_tv=(MyTextView) quantityDialog.findViewById(R.id.center_tv);
	    center_tv.setText(getString(R.string.s194));
	    LinearLayout top_left=(LinearLayout) quantityDialog.findViewById(R.id.top_left);
	    top_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				quantityDialog.dismiss();	
			}
		});
	    // The top-left control gets a listener but is hidden, so only a selection or a cancel
	    // closes the dialog.
	    top_left.setVisibility(View.GONE);
	    
	    final String[] adet=getResources().getStringArray(R.array.tekrar);
	    ListView list=(ListView) quantityDialog.findViewById(R.id.list);
	    ArrayAdapter<String> arrayAdapter;
	    arrayAdapter=new ArrayAdapter<String>(YasamMagazaProductDetay.this, R.layout.list_item_black, adet);
	    list.setAdapter(arrayAdapter);
	    quantityDialog.show();
	    list.setOnItemClickListener(new OnItemClickListener() {
			
		public void onItemClick(AdapterView<?> parent, View itemClicked,int position, long id) {
		    		quantityDialog.dismiss();
		    		calculate(adet[position]);
		    	}
		});
		}
    /**
     * Total = unit price × quantity, passed to StartMain.formatFigureTwoPlaces; price "12.50" with
     * quantity "3" gives 37.5 before formatting. Both strings must parse, or a
     * NumberFormatException is thrown and nothing on screen changes.
     */
    protected void calculate(String quantity) {
    	current_adet=Integer.parseInt(quantity);
    	double cal_price=Double.parseDouble(price);
    	double cal_total=cal_price*current_adet;
    	tv_price.setText(""+StartMain.formatFigureTwoPlaces(cal_total)+" ₺");
    	tv_miktar.setText(getString(R.string.s195)+quantity);	
	}
    
    /**
     * Add-to-cart task: the same connectivity path as Connection, but it sends with postAdd and
     * reads part1, part3 and part5.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

    	String networkStatus="false";
		@Override
		protected String doInBackground(String... arg0) {
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link); 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data=null;
				String webPage = "";
			  	while ((data = reader.readLine()) != null){
			  		webPage +=data;
			  	}
			  	if(webPage.contentEquals("ONLINE")){
			  		XMLParser parser=new XMLParser();
			  		if(parser.isOnline()){
			  			String xml=postAdd();
			  			if(xml==null||xml.contentEquals("fail")) networkStatus="hata";
			  			else{
			  			xml=xml.substring(xml.indexOf(">")+1);
			  			Document doc = parser.getDomElement(xml);
			  			NodeList nl = doc.getElementsByTagName("row");
			  			// Cleared before parsing, so a reply with no rows reaches the "hata"
			  			// branch instead of reusing an earlier value.
			  			addPart1="";
			            for (int i = 0; i < nl.getLength(); i++) {	
			            	Element e = (Element) nl.item(i);
			            	addPart1=StartMain.base64Decode(parser.getValue(e, "part1"));
			            	addPart3=StartMain.base64Decode(parser.getValue(e, "part3")) ;
			            	addPart5=StartMain.base64Decode(parser.getValue(e, "part5")) ;
			            }
			            // part1 of OK gives "true", FAIL or WARNING gives "error", and anything
			            // else gives "hata".
			            if(addPart1.contentEquals("OK")) networkStatus="true"; 
			            else if(addPart1.contentEquals("FAIL")||addPart1.contentEquals("WARNING")) networkStatus="error";
			            else networkStatus="hata";
			            }
			  		}
			  		else networkStatus="hata";
			  	}
			  	else networkStatus="false";
			}
			catch (Exception e) {
			}
			return networkStatus;
		}

		@Override
		protected void onPostExecute(String result) {
				if(pd!=null) pd.dismiss();
		        if(result.contentEquals("true")){
		    		    // On success the badge follows addPart3 with the same rule Connection
		    		    // applies to respart6.
		    		    if(addPart3==null||addPart3.contentEquals("")||Integer.parseInt(addPart3)<1) tv_badge.setVisibility(View.GONE);
		    		    else{
		    		    	tv_badge.setText(addPart3);
		    		    	tv_badge.setVisibility(View.VISIBLE);
		    		        
		    		    }
		        }
		        else{
		        	// Every non-success result, "error" included, shows the generic retry dialog;
		        	// retrying runs Connection, so only the badge is reloaded and the add is not
		        	// sent again.
		        	final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaProductDetay.this);
		    	    mMaterialDialog.setTitle(YasamMagazaProductDetay.this.getString(R.string.s16))
		    	    .setMessage(YasamMagazaProductDetay.this.getString(R.string.s17))
		    	    .setPositiveButton(YasamMagazaProductDetay.this.getString(R.string.s18), new View.OnClickListener() {
		    	        @Override
		    	        public void onClick(View v) {
		    	        	mMaterialDialog.dismiss();
		    	        	pd.show();
		    	        	new Connection().execute("IMAGE_IDS");
		    	        }
		    	    })
		    	    .setNegativeButton(YasamMagazaProductDetay.this.getString(R.string.s15), new View.OnClickListener() {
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
