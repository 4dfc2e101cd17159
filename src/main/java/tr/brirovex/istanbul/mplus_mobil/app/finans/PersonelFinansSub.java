/*
 * Shows the sub-records of one PersonelFinansItem handed over by PersonelFinans, and opens
 * PersonelFinansSubSub for a tapped row. onCreate reads the "item" extra, shows a progress dialog
 * and starts Connection. On a background thread, Connection checks a status URL, sends the user's
 * and the item's identifiers through post(), and parses the XML reply into finansItems. On the UI
 * thread, onPostExecute turns the returned status string into the list (through components() and
 * lazy), an empty-result dialog, or a retry dialog.
 */
package tr.brirovex.istanbul.mplus_mobil.app.finans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import tr.brirovex.classes.PersonelFinansSubItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.odeme.OnlineOdeme;

public class PersonelFinansSub extends Activity {

	/**
	 * Holds only the endpoint path; post() prefixes it with MyApplication.path.
	 */
	private String URL="/VPOS/get_flat_project_data_list.php";
	
	
	
	private Dialog cardSelectionDialog;
	private boolean editing;
	private int selected_card;
	
	PersonelFinansItem item;
	
	MyTextView top_baslik;
	LinearLayout top_left;
	
	private LinearLayout top_right;
	private ListView list_card;
	private OnlineOdeme.LazyCard card_adapter;
	
	/**
	 * Filled on the background thread in doInBackground and read on the UI thread by the click
	 * listener and the adapter. Each load replaces it with a new list.
	 */
	public ArrayList<PersonelFinansSubItem> finansItems;
	public ArrayList<PersonelFinansSubItem> borclar;
	public String odemePart1;
	
	private TransparentProgressDialog pd;
	
    ListView friends;
    private lazy adap;
    
	/**
	 * Kept as fields across loads, so a reply without a row element leaves the previous values in
	 * place.
	 */
	public String[] respart1;
	/**
	 * respart2 and respart3 receive the decoded part2 and part3 of the last row. Only respart1
	 * feeds the list in this class.
	 */
	public String respart2;
	public String respart3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate( savedInstanceState );
		
		setContentView(R.layout.personal_finance_sub);
			
		// The intent must carry extras with "item" set to a PersonelFinansItem, as PersonelFinans
		// supplies. getExtras() returns null when the intent has no extras at all.
		item=(PersonelFinansItem)getIntent().getExtras().getSerializable("item");
			
		top_left	=(LinearLayout)findViewById(R.id.top_left);
		
		top_baslik=(MyTextView)findViewById(R.id.top_baslik);	
		top_baslik.setText(item.getFlat_name());
		
		friends = (ListView)findViewById(R.id.friends);
        // Until an adapter with rows is set, the ListView shows the android.R.id.empty view.
        friends.setEmptyView(findViewById(android.R.id.empty));
        friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		    	
		    	Intent i=new Intent(PersonelFinansSub.this,PersonelFinansSubSub.class);
		    	// Rows exist only after a "true" result has set the adapter, so finansItems is filled
		    	// whenever this runs.
		    	i.putExtra("item",  finansItems.get(position));
				startActivity(i);
		    	
		    }
		});
        
        // The header's left area acts as a back button.
        top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		// Dismissed in onPostExecute, and shown again by the retry button.
		pd = new TransparentProgressDialog(PersonelFinansSub.this,"Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
		
	}
	
	/**
	 * Creates and attaches the adapter. It is called only from onPostExecute after a "true"
	 * result, so lazy never reads a null finansItems.
	 */
	public void components(){
		adap = new lazy(this);
        friends.setAdapter(adap);
	}
	
	/**
	 * Runs on the background thread. It sends six base64-encoded form fields: the user's getTc()
	 * and id as param1 and param2, the item's getFlat_id() and getId() as param3 and param4, the
	 * language id as param5, and the constant "A" as param6. It returns the UTF-8 body, or "fail"
	 * on ClientProtocolException or IOException. Other runtime exceptions reach doInBackground's
	 * catch.
	 */
	public String post(){
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.getTc())));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(item.getFlat_id())));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
			HttpResponse response_http = httpclient.execute(httppost);
			response = EntityUtils.toString( response_http.getEntity(), "UTF-8" );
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

	    	// Possible results are "true" (items parsed), "bos" (empty part1), "hata" (offline per
	    	// XMLParser, or post() returned "fail"), and "false" (status page not "ONLINE", or an
	    	// exception). "hata" and "false" both lead to the retry dialog.
	    	String control = "false";
	    	
	    	try
	    	{
	    		
	    		String link=MyApplication.online;
	    		
	    		URL anUrl = new URL(link);
	    		
	           	HttpURLConnection conn = (HttpURLConnection)anUrl.openConnection();

	            // Read timeout is 10 s and connect timeout is 15 s. Either timeout throws and ends
	            // as "false".
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            
	            conn.connect();
	           	
	            InputStream is = conn.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	            String line ="";
	            String webPage="";
	           
	            
	            // Lines are concatenated without their breaks, and the joined body must equal
	            // "ONLINE" exactly.
	            while((line = reader.readLine()) != null)
	            {
	            	webPage+=line;
	            }
	            reader.close();
	            conn.disconnect();
	            
	            if(webPage.contentEquals("ONLINE")){
	            	XMLParser parser=new XMLParser();
	    			
	    			// A failed second connectivity check gives "hata", not "false".
	    			if(XMLParser.isOnline()){
	    				
	    				String response = post();
	    				
	    				if(response != null && !response.contentEquals("fail")){
	    					finansItems=new ArrayList<PersonelFinansSubItem>();
	    					// Cuts the reply after its first '>', removing a leading declaration
	    					// before DOM parsing. With no '>', indexOf is -1 and the whole reply
	    					// is parsed.
	    					String xmlcode=response.substring(response.indexOf(">") + 1);  
	    					
	    					Document doc = parser.getDomElement(xmlcode);

	    					NodeList nl = doc.getElementsByTagName("row");
	    					// All three fields are overwritten for every row, so only the last
	    					// row's parts remain when the loop ends.
	    					for (int ii = 0; ii < nl.getLength(); ii++) {
	    						Element e = (Element) nl.item(ii);
	    						respart1=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
	    						respart2=StartMain.base64Decode(parser.getValue(e, "part2"));
	    						respart3=StartMain.base64Decode(parser.getValue(e, "part3"));
	    					}
	    					
	    					// An empty decoded part1 splits to [""] and gives "bos". If respart1
	    					// was never set because no row existed, this index throws and the
	    					// catch maps it to "false".
	    					if(respart1[0].contentEquals("")){
	    						control="bos";
	    					}
	    					else{
	    						// records are separated by [##], their fields by [#]
		    					for(int i=0 ; i<respart1.length ; i++){
			    					String row[]=respart1[i].split("\\[#\\]");
			    					
			    					// Missing trailing fields become "". For example, the record
			    					// "x[#]y[#]z" gives row {"x","y","z"}, and the item gets "x",
			    					// "y", "z", "", "".
			    					PersonelFinansSubItem ml = new PersonelFinansSubItem(
			    							row.length>0?row[0]:"",
			    							row.length>1?row[1]:"",
			    							row.length>2?row[2]:"",
			    							row.length>3?row[3]:"",
			    							row.length>4?row[4]:""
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
			
			// Skips all UI work once the activity is finishing.
			if(isFinishing()) return;
			if(pd!=null)
        		pd.dismiss();
             if(result.contentEquals("true")){
     			pd.dismiss();
     			components();
     		}
     		else if (result.contentEquals("bos")) {
     			// Empty result: its only button closes the dialog and then the activity.
     			final MaterialDialog mMaterialDialog = new MaterialDialog(PersonelFinansSub.this);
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
            	// Any other status offers a retry, which starts a new Connection behind the
            	// progress dialog, or leaving, which finishes the activity.
            	final MaterialDialog mMaterialDialog = new MaterialDialog(PersonelFinansSub.this);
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
	 * Adapter reading the live finansItems field; create it only after a successful parse.
	 */
	class lazy extends BaseAdapter{

    	private LayoutInflater mInflater;
    	
     
    	Activity activity;
        /**
         * mInflater is set here, but getView obtains a fresh inflater from activity.
         */
        public lazy( final Activity activity) {
        	mInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	this.activity=activity;
    	}

		@Override
		public int getCount() {
			// Reads the live finansItems, so the count tracks the list the field points to at call
			// time.
			return finansItems.size();
		}

		@Override
		public PersonelFinansSubItem getItem(int position) {
			return finansItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final PersonelFinansSubItem item=finansItems.get(position);
			
			View vi=convertView;
			
			ViewHolder holder;

			// New rows inflate main_odeme_sub_row and store a ViewHolder as their tag; recycled
			// rows read it back.
			if(convertView==null){
					
				
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        vi = inflater.inflate(R.layout.main_odeme_sub_row, null);
	
	            holder=new ViewHolder();
	            
	            vi.setTag( holder );
			}
	        else 
	        	
	        	holder=(ViewHolder)vi.getTag();
	        
	        // The three text views are looked up on every bind, not only when the row is first
	        // inflated.
	        holder.title=(MyTextView)vi.findViewById(R.id.title);
	        holder.date=(MyTextView)vi.findViewById(R.id.date);
	        holder.total=(MyTextView)vi.findViewById(R.id.total);
	        
	        // The title shows getName(), the total shows getTotal(), and the date shows getDate()
	        // of the item at this position.
	        holder.title.setText(item.getName());
	        holder.total.setText(item.getTotal());
	        holder.date.setText(item.getDate());
	        
	        // Each bound row is set fully opaque.
	        vi.setAlpha(1);
			return vi;
		}
		
		public class ViewHolder {
			public MyTextView title;
			public MyTextView date;
			public MyTextView total;
		}
	}
}
