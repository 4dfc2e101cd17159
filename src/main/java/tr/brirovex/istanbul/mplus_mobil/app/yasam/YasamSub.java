/*
 * Shows a list of sub-menu entries loaded from the server and opens YasamMagazaMain for the entry
 * the user taps. onCreate starts Connection at once. Connection checks that the server is online,
 * posts sub_id through post(), and decodes the reply's part1 into records separated by "[##]" and
 * fields separated by "[#]". Each record becomes a MainMenuItem in menuItems. On success
 * onPostExecute calls components(), which binds menuItems to the lazy adapter. On failure a dialog
 * offers a retry or closes the screen.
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
import java.io.UnsupportedEncodingException;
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

public class YasamSub extends Activity{
	
	/**
	 * Intent extras: sub_id selects which sub-menu the server returns, and title and main_id are
	 * passed on to the next screen.
	 */
	private String title, type,sub_id,main_id,main_title;
	MyTextView top_baslik;
	LinearLayout top_left;
	
	ListView list;
	/**
	 * Replaced with a new list on every successful fetch. The adapter and the click handler both
	 * index into it by list position.
	 */
	public ArrayList<MainMenuItem> menuItems;
	private TransparentProgressDialog pd;
	private lazy adap;
	
	private String URL="/life_services/get_life_sub_menu_data.php";
	
	/**
	 * Records decoded from part1 of the last row in the reply.
	 */
	public String[] respart1;
	public String[] hakkimizdaPart1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_kampanyalar);
		
		
		main_title=getIntent().getStringExtra("main_title");
		sub_id=getIntent().getStringExtra("sub_id");
		title=getIntent().getStringExtra("title");
		type=getIntent().getStringExtra("type");
		main_id=getIntent().getStringExtra("main_id");
		
		// Toplevel
		top_left=(LinearLayout) findViewById(R.id.top_left);
		top_baslik=(MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		
		list= (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
				// The tapped item's title, id and pref become the next screen's title, sub_id and
				// type. This screen's title is passed on as main_title.
				Intent intent = new Intent(YasamSub.this, YasamMagazaMain.class);
				intent.putExtra("title", menuItems.get(i).getTitle());
				intent.putExtra("main_title", title);
				intent.putExtra("main_id", main_id);
				intent.putExtra("sub_id", menuItems.get(i).getId());
				intent.putExtra("type", menuItems.get(i).getPref());
				startActivity(intent);
			}
		});
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		// The fetch starts as soon as the screen is created, and the progress dialog covers it
		// until onPostExecute.
		pd = new TransparentProgressDialog(YasamSub.this,"Lütfen bekleyiniz...",true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}
	
	/**
	 * Runs on the UI thread from onPostExecute, only after Connection has filled menuItems. It
	 * creates a new adapter for each successful load.
	 */
	public void components()
	{
		adap = new lazy(menuItems);
		list.setAdapter(adap);			
	}
	
	private class Connection extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... arg0) {
			try {
				String link;
				String result="false";
				
				URL url;
				HttpURLConnection conn = null;
	 		
				link=MyApplication.online;
					// Check the server status first
					url = new URL(link);

					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String webPage = "";
					String data = "";

					while ((data = reader.readLine()) != null) {
					    webPage += data;
					}
					// The status connection is closed before post opens its own request.
					reader.close();
					conn.disconnect();
					
					
					if(webPage.contentEquals("ONLINE"))
					{
						XMLParser parser= new XMLParser();
						
						if(parser.isOnline())
						{			
							String xml = post();
							if(xml!=null)
							{
								if(!xml.contentEquals("fail"))
								{
									// The list is created before parsing, so a successful reply
									// with no records still leaves a non-null, empty list for the
									// adapter.
									menuItems = new ArrayList<MainMenuItem>();
									
									String the_xml = xml.substring(xml.indexOf(">")+1);
							
									Document doc = parser.getDomElement(the_xml); // getting DOM element
									NodeList nl = doc.getElementsByTagName("row");
									for(int i=0;i<nl.getLength();i++)
									{
										Element e=(Element) nl.item(i);
										// The brackets are escaped because split takes a regular
										// expression, so the separator is the literal text "[##]".
										// With several rows, only the last row's records are kept.
										respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
									}
									
									// Splitting an empty string yields one empty element, so an
									// empty part1 gives [""]. It adds no items, yet still counts
									// as success and shows an empty list.
									if(!respart1[0].contentEquals("")){
										for(int i = 0; i < respart1.length; i++){
											// Fields are separated by the literal "[#]". Missing
											// fields default to "" and fields past the seventh are
											// ignored. For example, "a[#]b" gives a, b and five
											// empty strings.
											String[] temp = respart1[i].split("\\[#\\]");
											MainMenuItem ml = new MainMenuItem(
													temp.length > 0 ? temp[0] : "",
															temp.length > 1 ? temp[1] : "",
																	temp.length > 2 ? temp[2] : "",
																			temp.length > 3 ? temp[3] : "",
																					temp.length > 4 ? temp[4] : "",
																							temp.length > 5 ? temp[5] : "",
																									temp.length > 6 ? temp[6] : ""
											);
											menuItems.add(ml);
										}
									}
									
									// Success depends only on reaching this point; the reply
									// carries no OK or FAIL code.
									result="true";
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
			
			if(result.contentEquals("true"))
			{
				components();
			}else
			{
				// The retry button reuses the same pd and starts a new Connection. The other
				// button closes the dialog and finishes this screen.
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamSub.this);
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
				}).show();
			}
		}
	}
	
	/**
	 * Form POST with base64-encoded values: param1 is sub_id, param2 the user id, param3 the
	 * constant "A", and param4 the language id. It returns the body, or "fail" when a caught
	 * exception occurs.
	 */
	public String post() 
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		String responseBody=null;
		
		httppost = new HttpPost(MyApplication.path+URL);
		
		try 
		{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(MyApplication.language_id)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(sub_id)));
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
	
	/**
	 * The list adapter over menuItems. Each item's id is simply its position, and each row shows
	 * the item's title.
	 */
	class lazy extends BaseAdapter
	{
		private ArrayList<MainMenuItem> data;
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Activity activity = YasamSub.this;

		public lazy(ArrayList<MainMenuItem> d)
		{
			data = d;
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
			return position;
		}
		
		/**
		 * Holds a row's views and is stored as the row's tag, so recycled rows keep their holder.
		 */
		public class ViewHolder{
			public ImageView img;
			public MyTextView title;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View vi = convertView;
			ViewHolder holder;
			
			// A row is inflated only when there is no recycled view to reuse. Otherwise the holder
			// is read back from the recycled view's tag.
			if(convertView == null) {

				vi = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.yasam_main_row, null);

				holder = new ViewHolder();		
				vi.setTag(holder);
			} else{
				holder = (ViewHolder)vi.getTag(); 
			}
			
			// The views are looked up again on every call, even for recycled rows, before the
			// title is set from the item at this position.
			holder.title=(MyTextView) vi.findViewById(R.id.title);
			holder.title.setText(data.get(position).getTitle());
			holder.img=(ImageView) vi.findViewById(R.id.img);
			// Resets each row to full opacity, including recycled ones.
			vi.setAlpha(1f);
			return vi;
		}
		
			}
}
