/*
 * Loads a list of records for the signed-in user and shows it as a tappable list. onCreate shows a
 * progress dialog and starts Connection. On a background thread, Connection checks a status URL,
 * sends the user's identifiers through post(), and parses the XML reply into finansItems. It
 * returns a status string. On the UI thread, onPostExecute turns that status into the list
 * (through components() and the lazy adapter), an empty-result dialog, or a retry dialog. Tapping
 * a row passes that row's item to PersonelFinansSub.
 */
package tr.brirovex.istanbul.mplus_mobil.app.finans;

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

import tr.brirovex.classes.PersonelFinansItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class PersonelFinans extends Activity {

	/**
	 * Holds only the endpoint path; post() prefixes it with MyApplication.path to build the full
	 * address.
	 */
	private String URL="/VPOS/get_flat_list_by_identitynumber.php";
	
	
	
	private String title;
	
	MyTextView top_baslik;
	LinearLayout top_left;
	
	/**
	 * Written in doInBackground on the background thread and read on the UI thread by the click
	 * listener and the adapter. Each load, including a retry, replaces it with a new list.
	 */
	public ArrayList<PersonelFinansItem> finansItems;
	public ArrayList<PersonelFinansItem> borclar;
	public String odemePart1;
	
	private TransparentProgressDialog pd;
	
    ListView friends;
    private lazy adap;
    
	/**
	 * A field, not a local, so a later load whose reply has no row element still holds the split
	 * from an earlier load.
	 */
	public String[] respart1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate( savedInstanceState );
		
		setContentView(R.layout.main_odeme);
			
		title=getIntent().getStringExtra("title");
			
		top_left	=(LinearLayout)findViewById(R.id.top_left);
		
		top_baslik=(MyTextView)findViewById(R.id.top_baslik);	
		top_baslik.setText(title);
		
		friends = (ListView)findViewById(R.id.friends);
        // Until an adapter with rows is set, the ListView shows the android.R.id.empty view
        // instead.
        friends.setEmptyView(findViewById(android.R.id.empty));
        friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		    	
		    	Intent i=new Intent(PersonelFinans.this,PersonelFinansSub.class);
		    	// finansItems is filled on the background thread, but rows only exist once components()
		    	// has set the adapter after a "true" result, so position always indexes into a
		    	// filled list.
		    	i.putExtra("item",  finansItems.get(position));
				startActivity(i);
		    	
		    }
		});
        
        // The header's left area acts as a back button that closes this screen.
        top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		// The dialog stays up until onPostExecute dismisses it. The retry button shows it again
		// before starting a new task.
		pd = new TransparentProgressDialog(PersonelFinans.this,"Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
		
	}
	
	/**
	 * Called only after a "true" result, so the adapter never sees a null finansItems.
	 */
	public void components(){
		adap = new lazy(this);
        friends.setAdapter(adap);
	}
	
	/**
	 * Runs on the background thread, called from doInBackground. Each form value is base64-encoded
	 * with StartMain.base64Encode, and the body is sent UTF-8 form-encoded. It returns the reply
	 * body as text, or "fail" if the request throws a ClientProtocolException or IOException. Any
	 * other runtime exception reaches doInBackground, whose catch reports it as "false".
	 */
	public String post(){
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.getTc())));
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("")));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
			HttpResponse response_http = httpclient.execute(httppost);
			response = EntityUtils.toString( response_http.getEntity(), "UTF-8" );
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response="fail";
		} catch (IOException e) {
			e.printStackTrace();
			response="fail";
		}
		
		return response;
	}

	private class Connection extends AsyncTask<String, Void, String> {
	    

		@Override
	    protected String doInBackground(String... args) {

	    	// Status codes read by onPostExecute: "true" (items parsed), "bos" (empty part1),
	    	// "hata" (XMLParser reports offline, or post() returned "fail"), and "false" (the
	    	// status page did not answer "ONLINE", or an exception was thrown). Both "hata" and
	    	// "false" lead to the retry dialog.
	    	String control = "false";
	    	
	    	try
	    	{
	    		
	    		String link=MyApplication.online;
	    		
	    		URL anUrl = new URL(link);
	    		
	           	HttpURLConnection conn = (HttpURLConnection)anUrl.openConnection();

	            // Read timeout is 10 s and connect timeout is 15 s. A timeout throws and ends as
	            // "false".
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            
	            conn.connect();
	           	
	            InputStream is = conn.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	            String line ="";
	            String webPage="";
	           
	            
	            // readLine drops line breaks, so the lines are joined directly. The joined body
	            // must equal "ONLINE" exactly for the load to go on.
	            while((line = reader.readLine()) != null)
	            {
	            	webPage+=line;
	            }
	            reader.close();
	            conn.disconnect();
	            
	            if(webPage.contentEquals("ONLINE")){
	            	XMLParser parser=new XMLParser();
	    			
	    			// A second connectivity check. A negative result here gives "hata" rather than
	    			// "false".
	    			if(XMLParser.isOnline()){
	    				
	    				String response = post();
	    				
	    				if(response != null && !response.contentEquals("fail")){
	    					finansItems=new ArrayList<PersonelFinansItem>();
	    					// Drops everything up to and including the first '>', such as a
	    					// leading XML declaration, before parsing. If there is no '>', indexOf
	    					// returns -1 and the whole string is kept.
	    					String xmlcode=response.substring(response.indexOf(">") + 1);  
	    					
	    					Document doc = parser.getDomElement(xmlcode);

	    					NodeList nl = doc.getElementsByTagName("row");
	    					// Each row overwrites respart1, so only the last row's part1 is used.
	    					for (int ii = 0; ii < nl.getLength(); ii++) {
	    						Element e = (Element) nl.item(ii);
	    						respart1=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
	    					}
	    					
	    					// String.split returns [""] for an empty input, so an empty decoded
	    					// part1 makes respart1[0] equal "" and yields "bos". If no row element
	    					// was found and respart1 is still null, this index throws and the
	    					// catch reports "false".
	    					if(respart1[0].contentEquals("")){
	    						control="bos";
	    					}
	    					else{
	    						// records are separated by [##], their fields by [#]
		    					for(int i=0 ; i<respart1.length ; i++){
			    					String row[]=respart1[i].split("\\[#\\]");
			    					
			    					// Missing trailing fields become "". For example, the record
			    					// "e[#]f" gives row {"e","f"}, so the item gets "e", "f", "",
			    					// "".
			    					PersonelFinansItem ml = new PersonelFinansItem(
			    							row.length>0?row[0]:"",
			    							row.length>1?row[1]:"",
			    							row.length>2?row[2]:"",
			    							row.length>3?row[3]:""
			    							);
			    					
			    					finansItems.add(ml);
			    				}
			    				control="true";
	    					}
						}
	    				else {
			    			control="hata";
			    		}
	    				
	    			}
	    			else {
		    			control="hata";
		    		}
	            }
	            else {
	            	control="false";
	            }
	    		
	    	}
	    	catch(Exception e){
	    		control="false";
	    	}
	    	
	    	return control;
	    	
	    	
	    }


		@Override
	    protected void onPostExecute(final String result) {
			
			// Once the activity is finishing, no dialog or adapter is touched.
			if(isFinishing()) return;
			if(pd!=null)
        		pd.dismiss();
             if(result.contentEquals("true")){
     			pd.dismiss();
     			components();
     		}
     		else if (result.contentEquals("bos")) {
     			// Empty result: its single button closes the dialog and the activity.
     			final MaterialDialog mMaterialDialog = new MaterialDialog(PersonelFinans.this);
    			mMaterialDialog.setTitle(getString(R.string.s229))
    			.setMessage(getString(R.string.s230))
    			.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					mMaterialDialog.dismiss();
    					finish();
    				}
    			})
    			.show();
			}
            else
            {
            	// Any other result offers two choices. Retrying shows the progress dialog again
            	// and starts a fresh Connection; leaving finishes the activity.
            	final MaterialDialog mMaterialDialog = new MaterialDialog(PersonelFinans.this);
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
            
    		
	    }

		
	}
	
	
	/**
	 * Adapter over finansItems. It reads the live field, so it must only be created after finansItems has been
	 * filled.
	 */
	class lazy extends BaseAdapter{

    	private LayoutInflater mInflater;
    	
     
    	Activity activity;
        /**
         * The inflater is stored here, but getView fetches its own from activity.
         */
        public lazy( final Activity activity) {
        	mInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	this.activity=activity;
    	}

		@Override
		public int getCount() {
			// Reads the live field on every call, so the row count follows whatever list
			// finansItems currently refers to.
			return finansItems.size();
		}

		@Override
		public PersonelFinansItem getItem(int position) {
			return finansItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final PersonelFinansItem item=finansItems.get(position);
			
			View vi=convertView;
			
			ViewHolder holder;

			// A row is inflated only when no recycled view is given. The ViewHolder travels as the
			// view's tag and is read back on reuse.
			if(convertView==null){
					
				
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        vi = inflater.inflate(R.layout.main_odeme_row, null);
	
	            holder=new ViewHolder();
	            
	            vi.setTag( holder );
			}
	        else 
	        	
	        	holder=(ViewHolder)vi.getTag();
	        
	        // The text views are looked up again on every bind, whether the row is new or
	        // recycled.
	        holder.title=(MyTextView)vi.findViewById(R.id.title);
	        holder.title.setText(item.getFlat_name());
	        
	        holder.site=(MyTextView)vi.findViewById(R.id.site);
	        holder.site.setText(item.getContact_name());
	        
	        // Alpha is set to fully opaque on every bind.
	        vi.setAlpha(1);
			return vi;
		}
		
		public class ViewHolder {
			public MyTextView title;
			public MyTextView site;
			public ImageView img;
		}
	}
}
