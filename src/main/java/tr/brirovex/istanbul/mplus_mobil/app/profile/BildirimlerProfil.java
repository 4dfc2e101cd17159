/*
 * Fetches the signed-in user's notifications from a server, shows them in a list, and lets the
 * user delete single entries while edit mode is on. Each background task first reads
 * MyApplication.online and goes on only if the body is exactly "ONLINE". It then posts
 * Base64-encoded parameters, parses the <row> elements of the reply and Base64-decodes their part1
 * field. The activity runs inside a parent group, so dialogs and the adapter use getParent() as
 * context and back navigation goes through ParentProfil.group. onResume starts the fetch; the
 * layout is built only after that fetch succeeds or comes back empty.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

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

import tr.brirovex.classes.BildirimlerItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.USER;

public class BildirimlerProfil extends Activity {

	/**
	 * Parsed notifications. Each successful fetch replaces this list, and ConnectionRemove shrinks
	 * it after a deletion.
	 */
	ArrayList<BildirimlerItem> arraylist;
	private lazy adapter;
	
	
	private LinearLayout top_left, top_right;	
	private ListView list;
	public SharedPreferences myPrefs;
	public SharedPreferences.Editor e;
	String user_id;

	/**
	 * Decoded part1 of the last <row> in the latest reply. Both tasks write to it, so a removal
	 * overwrites what the fetch left here.
	 */
	public String respPart1;
	private USER main_user;
	
	/**
	 * Relative paths that are appended to MyApplication.path to build the POST endpoints.
	 */
	private String URL_NOTIFICATIONS = "/get_notifications.php";
	private String URL_REMOVE = "/remove_notification.php";
	private TransparentProgressDialog pd;  

	private MyTextView tv_edit;
	
	/**
	 * When true, each row shows its delete control. top_right toggles it and lazy.getView reads
	 * it.
	 */
	boolean edit = false;
	
	/**
	 * selected_item and selected_pos are set by a row's delete click, then read by postRemove and
	 * by ConnectionRemove.onPostExecute.
	 */
	BildirimlerItem selected_item;
	int selected_pos;
	
	@Override  
	public void onBackPressed() {  
	    super.onBackPressed();      
	    // The hosting group also has to step back, because this activity is embedded in it.
	    ParentProfil.group.back();  
	}  
	
	@Override
	public void onResume() {
		super.onResume();
		// Created once with the parent as context; later resumes reuse the same dialog.
		if (pd==null)
			pd = new TransparentProgressDialog(getParent(), "Lütfen bekleyiniz...", true);
		pd.show();
		// Every resume reloads the whole list from the server.
		new ConnectionMail().execute("");
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // The back key is consumed by returning true and routed to the group instead of default
	    // handling.
	    boolean result = true;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:		        
	        ParentProfil.group.back();
	        break;
	    default:
	        result = super.onKeyDown(keyCode, event);
	        break;
	    }
	    return result;
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// This second assignment replaces the first, so preferences come from the private file
		// named myPrefs.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		e = myPrefs.edit();
		user_id = myPrefs.getString("user_id",null);

	}
	
	
	
	/**
	 * Called only from ConnectionMail.onPostExecute after "true" or "bos". On both paths arraylist
	 * is already assigned, which the adapter constructor needs because it copies the list.
	 */
	private void componenets() {
		setContentView(R.layout.bildirimler);
		
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ParentProfil.group.back();
			}
		});
		
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches between two labels and redraws the list so getView shows or hides the
				// delete controls.
				if (edit) {
					edit = false;
					tv_edit.setText(getString(R.string.s4));
				} else {
					edit = true;
					tv_edit.setText(getString(R.string.s15));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		tv_edit = (MyTextView) findViewById(R.id.tv_edit);
		
		list = (ListView) findViewById(R.id.list);
		// In the "bos" case arraylist is empty, so empty_list_view is shown.
		list.setEmptyView(findViewById(R.id.empty_list_view));
		
		// The adapter gets the same arraylist reference as its notifications list, so removing
		// from arraylist changes what the list shows.
		adapter = new lazy(this.getParent(), arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns a status string: "true" when items were parsed, "bos" when part1 is empty, "hata"
	 * when the POST failed, and "false" when the server is not online or any exception occurs.
	 */
	private class ConnectionMail extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try
			{
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The read timeout is 10 s and the connect timeout is 15 s.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String webPage = "";
				String data = "";

				// readLine strips line breaks, so a body of "ONLINE\n" still joins to "ONLINE" and
				// passes the check below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				if (webPage.contentEquals("ONLINE"))
				{

					XMLParser parser = new XMLParser();
					String xml = "";
					NodeList nl = null;
					String responseBody = "";
					Document doc = null;
					
					xml = postNotifications(); // getting XML from URL

					if (xml != null && !xml.contentEquals("fail")) 
					{

						// A fresh list is made before parsing, so an empty reply still leaves a
						// non-null, empty list.
						arraylist = new ArrayList<BildirimlerItem>();

						// Drops everything up to and including the first '>'. For example, "<?xml
						// version=\"1.0\"?><rows>…" becomes "<rows>…".
						responseBody = xml.substring(xml.indexOf(">") + 1);

						doc = parser.getDomElement(responseBody); // getting DOM element

						if (doc!=null)
						{
							nl = doc.getElementsByTagName("row");
						}

						// Reset before the loop so a reply with no rows ends as "bos".
						respPart1 = null;
						// looping through all <row> nodes
						for (int i = 0; i < nl.getLength(); i++) {
							// Each pass overwrites respPart1, so only the last row's part1 is
							// used.
							Element e = (Element) nl.item(i);
							respPart1 = base64Decode(parser.getValue(e, "part1"));


						}



						if (respPart1 == null || respPart1.contentEquals("")) 
						{
							return "bos";
						} 
						else
						{
							// Example: "a[#]b[#]c[#]d[##]e[#]f[#]g[#]h" yields two records of four
							// fields each, passed in order to the BildirimlerItem constructor. A
							// record with fewer than four fields throws, and the catch returns
							// "false".
							String[] records = respPart1.split("\\[##\\]");
							for (int i = 0; i < records.length; i++) {
								String[] fields = records[i].split("\\[#\\]");
								BildirimlerItem item = new BildirimlerItem(fields[0], fields[1], fields[2], fields[3]);
								arraylist.add(item);
							}
							return "true";
						}
					} 
					else 
					{
						return "hata";
					}
				}
				else 
				{
					return "false";
				}




			} catch (Exception e) {
				return result;
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pd != null)
				pd.dismiss();

			// Only "true" and "bos" build the screen. Every other result offers a retry dialog.
			if (result.contentEquals("true") || result.contentEquals("bos"))
			{
				componenets();

			}
			else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(BildirimlerProfil.this.getParent());
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// A retry shows the progress dialog again and runs a fresh ConnectionMail.
						pd.show();
						new ConnectionMail().execute("IMAGE_IDS");
					}
				}).setNegativeButton(getString(R.string.s15),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// The negative button closes this activity.
						finish();
					}
				})
				.show();
			}
		}
	}
	
	
	/**
	 * Runs the same online check and reply parsing as ConnectionMail but posts to the remove
	 * endpoint. It returns "true" only when the last row's decoded part1 is exactly "OK", "bos"
	 * for any other part1, "hata" on a failed POST and "false" when offline or on an exception.
	 */
	private class ConnectionRemove extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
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

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String webPage = "";
				String data = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				if (webPage.contentEquals("ONLINE"))
				{

					XMLParser parser = new XMLParser();
					String xml = "";
					NodeList nl = null;
					String responseBody = "";
					Document doc = null;
					
					xml = postRemove(); // getting XML from URL

					if (xml != null && !xml.contentEquals("fail")) 
					{

						responseBody = xml.substring(xml.indexOf(">") + 1);

						doc = parser.getDomElement(responseBody); // getting DOM element

						if (doc!=null)
						{
							nl = doc.getElementsByTagName("row");
						}

						// looping through all <row> nodes
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = base64Decode(parser.getValue(e, "part1"));


						}



						if (respPart1.contentEquals("OK")) 
							return "true";
						else 
							return "bos";
					} 
					else 
					{
						return "hata";
					}
				}
				else 
				{
					return "false";
				}




			} catch (Exception e) {
				return result;
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pd != null)
				pd.dismiss();

			if (result.contentEquals("true"))
			{
				// Removes by the position captured at click time, then sets a new adapter, which
				// also re-copies the list into its internal arraylist.
				arraylist.remove(selected_pos);
				adapter = new lazy(BildirimlerProfil.this.getParent(), arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(BildirimlerProfil.this.getParent());
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).setCanceled(true).setCanceledOnTouchOutside(true)
				.show();
			}
		}
	}
	
	/**
	 * Runs on ConnectionMail's background thread. It loads USER from the "USER" preference JSON
	 * with Gson, posts its id Base64-encoded as param1, and returns the raw body, or "fail" on a
	 * protocol or IO error.
	 */
	public String postNotifications()
	{
		String sonuc = "";

		Gson gson = new Gson();
		String json = myPrefs.getString("USER", null);
		// Without stored JSON, main_user keeps its previous value. If that value is null, the id
		// access throws and the task's catch turns the result into "false".
		if (json != null) {
			main_user = gson.fromJson(json, USER.class);
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_NOTIFICATIONS);
		try 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",base64Encode(main_user.id)));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);

			// The body is decoded as UTF-8 whatever the response headers say.
			sonuc = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			sonuc = "fail";
		}
		catch (IOException e) 
		{
			e.printStackTrace();

			sonuc = "fail";
		}
		return sonuc;
	}

	/**
	 * Same request shape as postNotifications, plus selected_item's id as param2. It runs on
	 * ConnectionRemove's background thread.
	 */
	public String postRemove()
	{
		String sonuc = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_REMOVE);
		try 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// main_user is set only inside postNotifications. A removal therefore relies on an
			// earlier fetch having loaded it from preferences.
			nameValuePairs.add(new BasicNameValuePair("param1",base64Encode(main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2",base64Encode(selected_item.getId())));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);

			sonuc = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			sonuc = "fail";
		}
		catch (IOException e) 
		{
			e.printStackTrace();

			sonuc = "fail";
		}
		return sonuc;
	}
	
	/**
	 * Reads rows from notifications, which is the activity's own list, and keeps a separate copy
	 * in its own arraylist.
	 */
	public class lazy extends BaseAdapter {
		Context mContext;
		private LayoutInflater inflater = null;
		private List<BildirimlerItem> notifications = null;
		private ArrayList<BildirimlerItem> arraylist;
		private Activity activity;

		public lazy(Context context, List<BildirimlerItem> notifications) {
			mContext = context;
			this.notifications = notifications;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<BildirimlerItem>();
			// This copy is taken at construction. getCount, getItem and getView read notifications
			// instead.
			this.arraylist.addAll(notifications);
		}

		public class ViewHolder {
			TextView tv_name, tv_date, tv_notification;
			LinearLayout lay_reddet;
			ImageView iv_letter;
		}

		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public BildirimlerItem getItem(int position) {
			return notifications.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift after a deletion.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;

			// A new row inflates and caches its child views in a ViewHolder tag; a recycled row
			// reuses them without lookups.
			if (view == null) {

				holder = new ViewHolder();
				view = inflater.inflate(R.layout.bildirimler_row, null);


				// Locate the views in bildirimler_row.xml
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) view.findViewById(R.id.tv_notification);
				holder.lay_reddet = (LinearLayout) view.findViewById(R.id.lay_reddet);
				
				holder.iv_letter = (ImageView) view.findViewById(R.id.iv_letter);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Set results to the TextViews
			
			holder.tv_name.setText(notifications.get(position).getTitle());
			holder.tv_notification.setText(notifications.get(position).getText());
			holder.tv_date.setText(notifications.get(position).getDate());
			
			// The listener is rebound on every call so a recycled row captures its current
			// position.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					selected_pos = position;
					selected_item = notifications.get(position);
					// pd is non-null here because onResume created it before the list was built.
					pd.show();
					new ConnectionRemove().execute("");
				}
			});
			
				
			holder.iv_letter.setVisibility(View.VISIBLE);
			
			
			// Both branches set visibility because a recycled row may carry the previous state.
			if (edit) 
				holder.lay_reddet.setVisibility(View.VISIBLE);
			else 
				holder.lay_reddet.setVisibility(View.GONE);
			
			return view;
		}
	}

	
	/**
	 * Decodes with DEFAULT flags and reads the bytes as UTF-8. For example, "T0s=" gives "OK",
	 * which is what ConnectionRemove tests for.
	 */
	public String base64Decode(String encrypted) 
	{  
		byte[] b = Base64.decode(encrypted,Base64.DEFAULT);  
		String decoded = null;  
		try {  
			decoded = new String(b,"UTF-8");  
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
			decoded = "fail";  
		}  
		return decoded;  
	}

	/**
	 * Encodes the UTF-8 bytes with DEFAULT flags, which appends a newline. For example, "42"
	 * becomes "NDI=\n".
	 */
	public String base64Encode(String inStr) 
	{  
		byte[] data = null;  
		try 
		{  
			data = inStr.getBytes("UTF-8");  
		} 
		catch (UnsupportedEncodingException e1) 
		{  
			e1.printStackTrace();  
		}  
		return Base64.encodeToString(data, Base64.DEFAULT);
	}  

}
