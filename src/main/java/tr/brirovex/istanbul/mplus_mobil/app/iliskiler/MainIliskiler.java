/*
 * Shows a grid of menu entries for the main_id and title passed in the starting Intent, and opens
 * a follow-up screen when one is tapped. onCreate shows a progress dialog and starts Connection.
 * Connection first fetches a status page, then calls post() to get an XML reply and decodes it
 * into menuItems. Only on success does onPostExecute call components(), which attaches the lazy
 * adapter that reads menuItems directly. On any other result the user can retry or leave.
 */
package tr.brirovex.istanbul.mplus_mobil.app.iliskiler;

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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.GridViewWithHeaderAndFooter;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.odeme.MainOdeme;

public class MainIliskiler extends Activity 
{
	GridViewWithHeaderAndFooter friends;
	/**
	 * Created only in components(), so it exists only after a successful load.
	 */
	private lazy adap;
	private String main_id,title;
	MyTextView top_baslik;
	LinearLayout top_left;
	/**
	 * Relative path; post() prefixes it with MyApplication.path.
	 */
	private String URL = "/get_online_services.php";
	/**
	 * Written by Connection on a background thread and read on the UI thread by the adapter and
	 * the click listener. Each successful load replaces it with a new list.
	 */
	public ArrayList<MainMenuItem> menuItems;
	private TransparentProgressDialog pd;
	/**
	 * After a load, respart1 holds the records of the last XML row only, because each row
	 * overwrites it.
	 */
	public String[] respart1, hakkimizdaPart1;
	/**
	 * Only width is used, to size grid cells.
	 */
	private int height,width;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iliskiler_main);
        DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    height = displaymetrics.heightPixels;
	    width = displaymetrics.widthPixels;
	    
	    title = getIntent().getStringExtra("title");
	    main_id = getIntent().getStringExtra("main_id");
	    top_left = (LinearLayout) findViewById(R.id.top_left);
	    top_baslik = (MyTextView) findViewById(R.id.top_baslik);
	    top_baslik.setText(title);
	    friends = (GridViewWithHeaderAndFooter) findViewById(R.id.friends);
	    // The empty view stays visible until an adapter with items is attached.
	    friends.setEmptyView(findViewById(android.R.id.empty));
	    
	    friends.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	Intent i;
                // Items whose pref contains this marker open MainOdeme with the item's own id as
                // main_id. All others open IliskilerSub with both the parent main_id and the item
                // id as sub_id.
                if(menuItems.get(position).getPref().contains("SEGUEFORSHOWACCOUNTINFORMATION"))
                {
                	i = new Intent(MainIliskiler.this,MainOdeme.class);
                	i.putExtra("title", menuItems.get(position).getTitle());
                	i.putExtra("main_id", menuItems.get(position).getId());
                }
                else
                {
                	i = new Intent(MainIliskiler.this,IliskilerSub.class);
                	i.putExtra("title", menuItems.get(position).getTitle());
                	i.putExtra("main_title", title);
                	i.putExtra("main_id", main_id);
                	i.putExtra("sub_id", menuItems.get(position).getId());
                }
                startActivity(i);
            }
        });
	    
	    top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	    
	    // Shown before the task starts and dismissed in onPostExecute. The retry button shows it
	    // again.
	    pd = new TransparentProgressDialog(MainIliskiler.this, "Lütfen bekleyiniz...", true);
	    pd.show();
		// doInBackground ignores its arguments, so the string passed here has no effect.
		new Connection().execute("IMAGE_IDS");
    }
	
	public void components()
	{
		adap = new lazy(this);
		friends.setAdapter(adap);
		final android.os.Handler handler = new android.os.Handler();
		// Refreshes the grid once more, 250 ms after the adapter is attached.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() 
		    {
		    	adap.notifyDataSetChanged();
		    }
		}, 250);
	}
	
	/**
	 * Makes a blocking network call, so it must run off the main thread; only doInBackground calls
	 * it. It returns the response body, or "fail" on a ClientProtocolException or IOException.
	 */
	public String post()
	{
		String res_data;
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL);
	    try 
	    {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // All three parameters are sent Base64-encoded through StartMain.base64Encode.
	        nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(main_id)));
	        nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.main_user.id)));
	        nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(MyApplication.language_id)));
	       	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
	        HttpResponse response = httpclient.execute(httppost);
            res_data = EntityUtils.toString(response.getEntity(),"UTF-8");
	    } 
	    catch (ClientProtocolException e) 
	    {
	        e.printStackTrace();
	        res_data = "fail";
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        res_data = "fail";
	    }
		return res_data;
	}
	
	private class Connection extends AsyncTask<String, Void, String>
	{
	    @Override
		protected String doInBackground(String... args) {
			// Result codes: "true" means items were loaded. "hata" means the parser reported
			// offline or post() failed. "false" means the status page was not exactly ONLINE, or
			// an exception was caught.
			String res = "false";
			try
			{
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(10000 /* milliseconds */);
	            conn.setConnectTimeout(15000 /* milliseconds */);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            BufferedReader reader = null;
				reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String webPage = "";
			    String data = "";
				// Lines are joined without separators, so a body of ONLINE followed by a newline
				// still matches the check below.
				while ((data = reader.readLine()) != null)
				{webPage += data;}
				reader.close();
				conn.disconnect();
				if(webPage.contentEquals("ONLINE"))
			    {
			    	XMLParser parser = new XMLParser();
			    	if(parser.isOnline())
			    	{
			    		String xml = post();
			    		if((xml!=null)&&(!xml.contentEquals("fail")))
						{
			    			menuItems = new ArrayList<MainMenuItem>();
				    		// Drops everything up to and including the first '>'. For example, an
				    		// XML declaration followed by <rows>... leaves <rows>.... With no '>'
				    		// at all, indexOf gives -1 and the whole string is kept.
				    		String responseBody = (xml.substring(xml.indexOf(">")+1));
				    		Document doc = parser.getDomElement(responseBody);
				    		NodeList nl = doc.getElementsByTagName("row");
				    		for(int h=0;h<nl.getLength();h++)
							{
					      		Element e = (Element)nl.item(h);
					      		// part1 is Base64-decoded, then split on [##] into records.
					      		respart1 = StartMain.base64Decode(parser.getValue(e,"part1")).split("\\[##\\]");
							}
				    		// An empty decoded part1 splits to a single "" entry, so no items are
				    		// added and the load still reports "true" with an empty list.
				    		if(!respart1[0].contentEquals(""))
				    		{
				    			for(int i=0;i<respart1.length;i++)
				    			{
				    				// Fields are separated by [#]. Missing trailing fields become
				    				// "". For example, "5[#]Title" gives fields[0]="5",
				    				// fields[1]="Title" and five empty strings.
				    				String fields[] = respart1[i].split("\\[#\\]");
				    				MainMenuItem ml = new MainMenuItem(
				    					(fields.length>0)?fields[0]:"",
				    					(fields.length>1)?fields[1]:"",
				    					(fields.length>2)?fields[2]:"",
				    					(fields.length>3)?fields[3]:"",
				    					(fields.length>4)?fields[4]:"",
				    					(fields.length>5)?fields[5]:"",
				    					(fields.length>6)?fields[6]:""
				    				);
				    				menuItems.add(ml);
				    			}
				    		}
			    			res = "true";
						}
			    		else
			    		{
			    			res = "hata";
			    		}
					}
			    	else
			    	{
			    		res = "hata";	
			    	}
				}
			    else
			    {
			    	res = "false";
			    }
			}
			catch(Exception e) {}
			return res;
		}
	    @Override
		protected void onPostExecute(String result) 
	    {
	    	if(pd!=null){pd.dismiss();}
	    	// On any result other than "true", a dialog offers to start a new Connection or to
	    	// finish the activity.
	    	if(result.contentEquals("true"))
	    	{
	    		pd.dismiss();
	    		components();
	    	}
	    	else
	    	{
	    		final MaterialDialog mMaterialDialog = new MaterialDialog(MainIliskiler.this);
		    	mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener()  
		    	{@Override public void onClick(View v){mMaterialDialog.dismiss(); pd.show(); new Connection().execute("IMAGE_IDS");}}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
		    	{@Override public void onClick(View v){mMaterialDialog.dismiss(); finish();}}).show();
	    	}
	    } 
	 }
	
	/**
	 * Backed by the outer menuItems list, so the count and rows reflect that list at the time of
	 * each call.
	 */
	class lazy extends BaseAdapter
	{
	    Activity activity;
	    private LayoutInflater mInflater;
	 
	    public lazy(Activity activity)
	    {
	        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.activity = activity;
	    }
	 
	    public int getCount() 
	    {
	        return menuItems.size();
	    }
	 
	    public MainMenuItem getItem(int pos) 
	    {
	        return menuItems.get(pos);
	    }
	 
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	 
	    public View getView(final int pos, View convertView, ViewGroup parent) 
	    {
	        View vi=convertView;
	        final ViewHolder holder;
	        if(convertView == null)
	        {
	        	// A row is inflated only when no recycled view is passed in. The holder is
	        	// attached as its tag.
	        	LayoutInflater vi2 = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	vi = vi2.inflate(R.layout.main_row2, null);
	        	holder = new ViewHolder();
	            vi.setTag(holder);
	        } 
	        else
	        {
	            holder=(ViewHolder)vi.getTag();
	        }
	        // Each cell is half the screen width tall. For example, a 1080-pixel-wide screen gives
	        // 540-pixel rows.
	        vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,width/2));
	        // The title view is looked up on every call, including for recycled rows.
	        holder.menu_title = (MyTextView) vi.findViewById(R.id.menu_title);
			holder.menu_title.setText(menuItems.get(pos).getTitle());
			vi.setAlpha(1.0f);
	        return vi;
	    }
	    
	    public class ViewHolder
	    {
	    	public MyTextView menu_title;
	    }
	 }
}
