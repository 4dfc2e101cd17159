/*
 * Shows a list of sub-entries for one store and main category, fetched from the server and routed
 * onward on tap. onCreate reads the intent extras, shows a progress dialog and starts Connection.
 * Connection first checks a status URL, then calls post() on its worker thread and turns the
 * returned XML into menuItems. onPostExecute either hands menuItems to the lazy adapter through
 * components() or offers a retry-or-close dialog. Tapping a row opens the next screen, chosen by
 * the incoming type extra, with the tapped item's id, title and pref.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaSub extends Activity {
	private TransparentProgressDialog pd;
	LinearLayout top_left;
	private lazy adap;
	/**
	 * Relative path only; post() prefixes it with MyApplication.path to build the full request
	 * URL.
	 */
	private String URL = "/life_services/get_request_title_data_list.php";
	private String main_id;
	private String main_title;
	ListView list;
	MyTextView top_baslik;
	private String sub_id;
	public String[] hakkimizdaPart1;
	public String[] respart1;
	public ArrayList<MainMenuItem> menuItems;
	private String title;
	private String type;
	private String store;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_kampanyalar);
		  
		// Any missing extra comes back null; a null type later throws inside the click listener,
		// because contains is called on it.
		store = getIntent().getStringExtra("store");
		main_title = getIntent().getStringExtra("main_title");
		sub_id = getIntent().getStringExtra("sub_id");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		main_id = getIntent().getStringExtra("main_id");
		
		
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title );
		
		list= (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only these two markers open a next screen, and TYPE1 is tested first; for any
				// other type a tap does nothing. The tapped item's getId becomes the next sub_id
				// and its getPref becomes the next type, so the following screen repeats this
				// routing one level deeper.
				if(type.contains("SEGUEFORSENDINGREQUESTTYPE1")){
					 
					 Intent i  =new Intent(YasamMagazaSub.this, YasamMagazaProduct.class);
						i.putExtra("title",menuItems.get(position).getTitle());
						i.putExtra("main_title", title);
						i.putExtra("main_id",main_id);
						i.putExtra("sub_id",menuItems.get(position).getId());
						i.putExtra("type",menuItems.get(position).getPref());
						i.putExtra("store", store);
						startActivity(i);
				}
				
				else if(type.contains("SEGUEFORSENDINGREQUESTTYPE5")){
					Intent i  =new Intent(YasamMagazaSub.this, YasamMagazaSubType5.class);
					i.putExtra("title",menuItems.get(position).getTitle());
					i.putExtra("main_title", title);
					i.putExtra("main_id",main_id);
					i.putExtra("sub_id",menuItems.get(position).getId());
					i.putExtra("type",menuItems.get(position).getPref());
					i.putExtra("store", store);
					startActivity(i);
				}
				
			}
		});
		// The top-left area works as a back button and simply closes this screen.
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		pd  = new TransparentProgressDialog(YasamMagazaSub.this, "Lütfen bekleyiniz...",true);
		pd.show();
		// The "IMAGE_IDS" argument is ignored by doInBackground, which never reads params.
		new Connection().execute("IMAGE_IDS");
	}
	public void components(){
		// menuItems is filled on the worker thread and handed to the adapter only after the task
		// completes, so the list never sees a half-built collection.
		adap = new lazy(menuItems);
		list.setAdapter(adap);
	}
	/**
	 * Runs synchronously and blocks, so it is only called from Connection's worker thread. It
	 * returns the raw response body, or "fail" on a protocol or I/O error; any other runtime
	 * exception escapes to doInBackground's catch.
	 */
	public String  post(){
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path  + URL);
		 try {
		        // The capacity of 3 is only a starting size, and the list grows to hold the five
		        // pairs.
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		        // Every value is base64-encoded before form encoding; param1 carries the store and
		        // param2 the main_id from the intent.
		        nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));
		        nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
		        nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode( StartMain.main_user.id)));
		        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode( store)));
		        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode( main_id)));
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            result = EntityUtils.toString(entity, HTTP.UTF_8);
	        } catch (ClientProtocolException e) {
	        	result = "fail";
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	result = "fail";
	        	e.printStackTrace();
	        }
		 return result;
	}
	private class Connection extends AsyncTask<String, Void, String>{
		public Connection() {
                   
        }
    @Override
    protected String doInBackground(String... params) {
       // The task returns one of three codes: "true" when the list was built, "hata" when the
       // online check or post() failed, and "false" when the status page is not ONLINE or any
       // exception was thrown.
       String response = "false";
            try {     
                URL url;
                String link = MyApplication.online;
                HttpURLConnection conn;
                url = new URL(link);          
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                // Convert the InputStream into a string
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				// Lines are joined with no separator, so the comparison below sees the body with
				// its line breaks removed; a body of "ONLINE" plus a trailing newline still
				// matches.
				while ((data = reader.readLine()) != null) 
				{
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				// The comparison is exact and case-sensitive, so any other body text skips the
				// request and yields "false".
				if(webPage.contentEquals("ONLINE")){
					 XMLParser parser = new XMLParser();    
					 if(parser.isOnline()){
						 String xml = post();
							// An empty string from post() passes this check and then fails in
							// parsing, which the outer catch turns into "false".
							if(xml != null && !xml.contentEquals("fail"))
							{
								// A fresh list is built on each attempt, so a retry replaces the
								// items rather than appending to them.
								menuItems=new ArrayList<MainMenuItem>();
								// Drops everything up to and including the first '>'. For input
								// like "<?xml …?><rows>…", only "<rows>…" reaches the parser.
								xml = xml.substring(xml.indexOf(">")+1);
					         Document doc = parser.getDomElement(xml); // getting DOM element             
					         NodeList nl = doc.getElementsByTagName("row");
					         for (int i = 0; i < nl.getLength(); i++) 
					         {
					         	Element e = (Element) nl.item(i);
					         	// part1 is base64-decoded and split on the literal separator
					         	// "[##]", giving one string per list entry.
					         	respart1= StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
									 
					         }
					         //listelerin dizilmesi	           
				         	if(!respart1[0].contentEquals(""))
				         	{
				         		// Decoding an empty part1 gives a single empty string, so this
				         		// loop is skipped and an empty list is still reported as "true".
				         		// If no row element exists, respart1 stays null and the access
				         		// throws, which ends as "false".
				         		for (int i = 0; i < respart1.length; i++)
				         		{
				         			// Each entry splits on the literal "[#]" into at most seven
				         			// fields. Missing trailing fields become "": "7[#]Shoes" gives
				         			// "7", "Shoes" and five empty strings.
				         			String[] temp = respart1[i].split("\\[#\\]");
				         			MainMenuItem ml = new MainMenuItem(temp.length>0? temp[0]:"", temp.length>1? temp[1]:"", temp.length>2? temp[2]:"", temp.length>3? temp[3]:"", temp.length>4? temp[4]:"", temp.length>5? temp[5]:"",   temp.length>6? temp[6]:""    );
				         			 
				         			menuItems.add(ml);
				         		}
				         	}
				         	response = "true";
										          
						 }
					else
							response = "hata";
					 }
					 else
						response ="hata";
					}
					else
					response = "false";
            } 
                catch (Exception e) 
				{
				          // Catching every exception here means timeouts, malformed XML and null
				          // results all end in the retry dialog rather than a crash.
				          response = "false";
				}
            
   
        return response;
    }
        @Override
        protected void onPostExecute(String result) {
        	// The dialog is dismissed before branching, so it is gone in both the success and the
        	// failure path.
        	if(pd != null)
                pd.dismiss();
        	if(result.contentEquals("true")){
        		// components() runs on the UI thread, where setting the list's adapter is allowed.
        		components();
        	}
        	else{
        		final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSub.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				  .setMessage(getString(R.string.s17))
				  .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// The same progress dialog instance is shown again, and a new task is
						// started because an AsyncTask can execute only once.
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// Declining the retry closes the screen and returns to the previous one.
						finish();
					}
				}).show();
        	}
        }
	}
	 /**
	  * The adapter holds the same list object as menuItems, so any later change to menuItems shows here
	  * once notifyDataSetChanged is called.
	  */
	 class lazy extends BaseAdapter {
	        
	        private Activity activity;
	        private LayoutInflater mInflater;
	        private ArrayList<MainMenuItem> data;
	        
	       
	        /**
	         * The inflater service is fetched and kept, but getView inflates through the
	         * activity's own inflater instead.
	         */
	        public lazy(ArrayList<MainMenuItem> d) {
	            activity = YasamMagazaSub.this;
	            this.mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            data=d;
	        }

	        public View getView(final int position, View convertView, ViewGroup parent) {
	            View vi=convertView;
	            ViewHolder holder;
	            
	            // A recycled row keeps its ViewHolder as the view tag, and a new row gets a new
	            // holder; the child views are still looked up again on every call.
	            if(convertView==null) {
	            	  vi = activity.getLayoutInflater().inflate(R.layout.yasam_main_row, null);
		                holder=new ViewHolder();
		                vi.setTag(holder);
		            } else {
		                holder=(ViewHolder)vi.getTag();
		            }
		            
		            holder.title=(MyTextView)vi.findViewById(R.id.title);
		            holder.title.setText(data.get(position).getTitle());
		            
		            holder.img =(ImageView)vi.findViewById(R.id.img);
		            
		            // Every bound row, new or recycled, is set back to full opacity.
		            vi.setAlpha(1f);
		            
		            return vi;
		        }

	        
	        public class ViewHolder {
	            public MyTextView title;
	            public ImageView img;
	        }


	        @Override
	        public int getCount() {
	            return data.size();
	        }

	        @Override
	        public MainMenuItem getItem(int position) {
	            return data.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            // The row position doubles as the item id, since items carry no numeric key here.
	            return position;
	        }
	    }
}
