/*
 * Builds a finance menu screen: a grid of items plus two fixed bottom buttons, all filled from one
 * server reply. onCreate wires the views and click handlers, then starts Connection. Connection
 * checks a status URL, calls post(), and splits the decoded reply into menuItems, bottom1 and
 * bottom2. On success onPostExecute calls components(), which binds the lazy adapter to menuItems
 * and fills the bottom buttons; an empty reply or a failure shows a dialog instead. Taps open
 * YonetimSub, PersonelFinans or FinansSub with the chosen item, depending on its pref value.
 */
package tr.brirovex.istanbul.mplus_mobil.app.finans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.MainYonetimItem;
import tr.brirovex.extras.GridViewWithHeaderAndFooter;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.YonetimSub;

public class MainFinans extends Activity {
	private ImageView bottom_logo1;
	private ImageView bottom_logo2;
	private MyTextView bottom_title1;
	private MyTextView bottom_title2;
	private LinearLayout lay_bottom1;
	private LinearLayout lay_bottom2;
	private TransparentProgressDialog pd;
	GridViewWithHeaderAndFooter friends;
	/**
	 * Appended to MyApplication.path to form the POST endpoint used by post().
	 */
	private String URL="/get_apsiyon_data_list.php";
	/**
	 * Entries of the decoded reply split on "[##]"; all but the last two become grid items, and
	 * the last two become the bottom buttons.
	 */
	public String[] respart1;
	/**
	 * Rebuilt by each successful load and read directly by the lazy adapter.
	 */
	public ArrayList<MainYonetimItem> menuItems;
	public String[] hakkimizdaPart1;
	/**
	 * Built from the second-to-last reply entry; bottom2 is built from the last one.
	 */
	MainYonetimItem bottom1;
	MainYonetimItem bottom2;
	MyTextView top_baslik;
	LinearLayout top_left;
	private lazy adap;
	/**
	 * Screen width in pixels, used by the adapter to size grid cells.
	 */
	private int width;
	private int height;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.finans_main);
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    height = displaymetrics.heightPixels;
	    width = displaymetrics.widthPixels;
	    
	    top_left=(LinearLayout)findViewById(R.id.top_left);
		top_baslik=(MyTextView)findViewById(R.id.top_baslik);
		top_baslik.setText(getString(R.string.s232));
		
		friends=(GridViewWithHeaderAndFooter)findViewById(R.id.friends);
		// The view with id android.R.id.empty is shown in place of the grid while the grid has no
		// adapter or no items.
		friends.setEmptyView(findViewById(android.R.id.empty));
    	friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Items whose pref matches neither value do nothing on tap. The bottom buttons
            	// check the same two prefs, but their second case opens FinansSub instead of
            	// PersonelFinans.
            	if(menuItems.get(position).getPref().contentEquals("SEGUEFORFINANSDETAILSVIEW")){
                	Intent i = new Intent(MainFinans.this, YonetimSub.class);
        			i.putExtra("item", menuItems.get(position));
        			startActivity(i);
            	}		
            	else if(menuItems.get(position).getPref().contentEquals("SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW")){
            		Intent i=new Intent(MainFinans.this, PersonelFinans.class);
        			i.putExtra("item", menuItems.get(position));
        			startActivity(i);
            	}
            }
        });
    	
    	top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	bottom_logo1 = (ImageView)findViewById(R.id.bottom_logo1);
		bottom_logo2 = (ImageView)findViewById(R.id.bottom_logo2);
		bottom_title1= (MyTextView)findViewById(R.id.bottom_title1);
		bottom_title2= (MyTextView)findViewById(R.id.bottom_title2);
		
		lay_bottom1=(LinearLayout)findViewById(R.id.lay_bottom1);
		lay_bottom1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bottom1 is assigned only by a load that returns "true".
				if(bottom1.getPref().contentEquals("SEGUEFORFINANSDETAILSVIEW")){
					Intent i = new Intent(MainFinans.this, YonetimSub.class);
					i.putExtra("item", bottom1);
					startActivity(i);
				}	
				else if(bottom1.getPref().contentEquals("SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW")){
					Intent i=new Intent(MainFinans.this, FinansSub.class);
					i.putExtra("item", bottom1);
					startActivity(i);
				}
			}
		});
		
		lay_bottom2=(LinearLayout)findViewById(R.id.lay_bottom2);
		lay_bottom2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bottom2.getPref().contentEquals("SEGUEFORFINANSDETAILSVIEW")){
					Intent i = new Intent(MainFinans.this, YonetimSub.class);
					i.putExtra("item", bottom2);
					startActivity(i);
				}	
				else if(bottom2.getPref().contentEquals("SEGUEFORFINANSDETAILSWITHSELECTIONRESULTVIEW")){
					Intent i=new Intent(MainFinans.this, FinansSub.class);
					i.putExtra("item", bottom2);
					startActivity(i);
				}
				
			}
		});
 	   	
		pd=new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		pd.show();
 	   	// The network work runs off the UI thread; the progress dialog stays up until
 	   	// onPostExecute dismisses it.
 	   	new Connection().execute("IMAGE_IDS");
	}

	/**
	 * Called from onPostExecute after a "true" load, so menuItems, bottom1 and bottom2 are set.
	 * Binds the grid adapter, loads the two bottom images through Picasso with the logo as
	 * placeholder, and sets their titles. It then asks the grid to redraw 500 ms later, through a
	 * Handler created on the UI thread.
	 */
	public void components(){
		
		adap=new lazy(this);
		friends.setAdapter(adap);
		Picasso.with(this).load(bottom1.getImage()).placeholder(R.drawable.logo_white_text).into(bottom_logo1);
		Picasso.with(this).load(bottom2.getImage()).placeholder(R.drawable.logo_white_text).into(bottom_logo2);
		
		bottom_title1.setText(bottom1.getTitle());
		bottom_title2.setText(bottom2.getTitle());
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() 
            {
                adap.notifyDataSetChanged();
            }
        }, 500);
	}
	
	@SuppressWarnings("resource")
	public String post(){
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL);
	    String data="";
	    try {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode("A")));
	        nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	        nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(MyApplication.language_id)));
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
	            				// A new list for each load, so a retry never appends to items from
	            				// an earlier load.
	            				menuItems=new ArrayList<MainYonetimItem>();
	            				// Cuts off everything up to and including the first '>', such as
	            				// an XML declaration; if the reply has no '>', indexOf gives -1
	            				// and the whole string is parsed.
	            				org.w3c.dom.Document doc = parser.getDomElement(rs.substring(rs.indexOf(">")+1));
    		            		NodeList nl = doc.getElementsByTagName("row");
    		            		for(int i = 0; i < nl.getLength(); i++) {
						            Element e = (Element)nl.item(i);
						        // Only the last row's part1 is kept. The escaped brackets make the
						        // regex match a literal "[##]", and split drops trailing empty
						        // entries, so a reply ending in "[##]" adds no blank entry.
						        respart1=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
    		            		}
    		            		// An empty first entry means no items; the screen says so and
    		            		// closes.
    		            		if(!respart1[0].contentEquals("")){
    		            			  // Example: "x[##]y[##]z[##]w" splits into 4 entries, so i
    		            			  // runs over 0 and 1, building grid items from x and y, and z
    		            			  // and w become bottom1 and bottom2. A single non-empty entry
    		            			  // makes the index below -1, and the resulting exception ends
    		            			  // as "false".
    		            			  for(int i=0;i<respart1.length-2;i++){
			    		              		  String[] temp=respart1[i].split("\\[#\\]");
			                                  // Each entry splits on "[#]" into up to six
			                                  // constructor arguments; missing fields become ""
			                                  // and fields past the sixth are ignored.
			                                  MainYonetimItem ml=new  MainYonetimItem(temp.length>0?temp[0]:"",temp.length>1?temp[1]:"",temp.length>2?temp[2]:"",temp.length>3?temp[3]:"",temp.length>4?temp[4]:"",temp.length>5?temp[5]:"");
			                                  menuItems.add(ml);
			                              }		
    		            			  
    		            			   // the last two rows fill the bottom buttons
    		            			   String[] temp=respart1[respart1.length-2].split("\\[#\\]");
    		                           bottom1 = new MainYonetimItem(temp.length>0?temp[0]:"",temp.length>1?temp[1]:"",temp.length>2?temp[2]:"",temp.length>3?temp[3]:"",temp.length>4?temp[4]:"",temp.length>5?temp[5]:"");
    		                           String[] temp2=respart1[respart1.length-1].split("\\[#\\]");
    		                           bottom2 = new MainYonetimItem(temp2.length>0?temp2[0]:"",temp2.length>1?temp2[1]:"",temp2.length>2?temp2[2]:"",temp2.length>3?temp2[3]:"",temp2.length>4?temp2[4]:"",temp2.length>5?temp2[5]:"");
    		            		}          		            		
    		            		else return "bos";
    		            		return "true";				            		
	            			}	
	            			else return "hata";
	            		}	
	            		else return "hata";
	            		
	            	}
	            	else return "false";
	    			
	    		}catch (Exception e) {
	    			// Any exception, including a parse error or a bad index above, ends as
	    			// "false", which leads to the retry dialog.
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
	    		if(result.contentEquals("true")){
	    			pd.dismiss();
	    			components();
	    		}
	    		else if(result.contentEquals("bos")){
	    			final MaterialDialog mMaterialDialog = new MaterialDialog(MainFinans.this);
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
	    		else{
	    			final MaterialDialog mMaterialDialog = new MaterialDialog(MainFinans.this);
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
	/**
	 * Grid adapter reading straight from menuItems, so menuItems must not be replaced while the grid is
	 * showing.
	 */
	class lazy extends BaseAdapter{
	    private LayoutInflater mInflater;
	    Activity activity;
	    public lazy(Activity a) {
	       mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       activity=a;
	    }

	    @Override
	    public int getCount() {
	        // menuItems is set before components() attaches this adapter, so it is non-null here.
	        return menuItems.size();
	    }

	    @Override
	    public MainYonetimItem getItem(int i) {
	        return menuItems.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        // The id is simply the position in menuItems.
	        return i;
	    }

	    public class ViewHolder{
	    	public MyTextView menu_title;
	 	    public ImageView menu_logo;
	    }
	    @SuppressWarnings("deprecation")
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reuses convertView when the grid supplies one. The holder is stored as the view's
	        // tag, but both child views are still looked up again on every call.
	        View vi = convertView;
	       ViewHolder holder;
	       if(vi==null) {
	        	vi= ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_row2, null);
	            holder = new ViewHolder();
	            
	            vi.setTag(holder);
	       }else{
	           holder = (ViewHolder) vi.getTag();
	       }  
	       // Every cell is half the screen width tall; on a 1080 px wide screen that is 540 px.
	       AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,width/2 );
	       vi.setLayoutParams(params);
	       holder.menu_title=(MyTextView)vi.findViewById(R.id.menu_title);
	       holder.menu_title.setText(menuItems.get(position).getTitle());
	       holder.menu_logo=(ImageView)vi.findViewById(R.id.menu_logo);
	       // Shows the logo placeholder until Picasso has loaded the item's image into the
	       // recycled ImageView.
	       Picasso.with(MainFinans.this).load(menuItems.get(position).getImage()).placeholder(R.drawable.logo_white_text).into(holder.menu_logo);
	       vi.setAlpha(1f);
	       return vi;
	    }   
	}
}
