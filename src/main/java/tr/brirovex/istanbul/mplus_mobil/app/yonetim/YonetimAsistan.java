/*
 * Shows a grid of assistance services loaded from a server; tapping a tile offers to phone that
 * service or get map directions to it. onCreate shows a progress dialog and starts Connection. Its
 * background step checks an online-status URL, sends the user id, location and language through
 * post(), and parses the XML reply into assistanceItems. On success onPostExecute calls
 * components() to attach the adapter; otherwise it offers retry or exit. The adapter and both
 * dialogs all index the shared assistanceItems by grid position.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yonetim;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

import tr.brirovex.classes.AssistanceItem;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YonetimAsistan extends Activity  {


	// Global tanımlanan değişkenler
	LinearLayout top_left;
	MyTextView top_baslik;
	/**
	 * Created only in components(), so it stays null until a load succeeds.
	 */
	private lazy adap;
	private TransparentProgressDialog pd;
	/**
	 * Relative endpoint that post() appends to MyApplication.path to form the POST target.
	 */
	private String URL = "/get_assistance_services.php";
	/**
	 * assistanceItems is replaced on the background thread, while the adapter reads it on the UI thread.
	 */
	public ArrayList<AssistanceItem> assistanceItems;
	/**
	 * Holds the "[##]"-separated records of the last parsed row; being a field, it keeps its value
	 * between loads.
	 */
	public String[] respart1;
	GridView friends;



	private String main_id;
	// Lifecycle Metodlarının Implement Edildiği Kısım...
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonetim_main );
		String name = getIntent().getStringExtra("title");	
		main_id = getIntent().getStringExtra("main_id");
		
		// Screen size is read once; getView uses width / 2 as each cell's height, so a 1080 px
		// wide screen gives 540 px tiles.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height  = displaymetrics.heightPixels;
		width   = displaymetrics.widthPixels;
		
		//Varsayılan nesneleri tanımladığımız kısım...
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_baslik = (MyTextView)findViewById(R.id.top_baslik);
		top_baslik.setText(name);
		friends = (GridView)findViewById(R.id.friends);
		// The empty view appears whenever the adapter reports zero items or no adapter is set yet.
		friends.setEmptyView(findViewById(android.R.id.empty));
		friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The grid position is passed straight on and later indexes assistanceItems,
				// matching getItemId, which returns the position itself.
				menuDialog(position);
			}
		});
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shown before the task starts; onPostExecute dismisses it on every result, and the retry
		// button shows it again.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...",true);
    	pd.show();
    	
    	// The "IMAGE_IDS" argument is not read by doInBackground; the task uses only fields and
    	// MyApplication values.
    	new Connection().execute("IMAGE_IDS");

	};


	/**
	 * This is called only after a successful load, so assistanceItems is filled before getCount runs. The
	 * delayed refresh comes 250 ms after the adapter is attached.
	 */
	public void components() 	// Ana Komponentlerin çağrıldığı kompositeler...
	{		
		adap = new lazy(this);
		friends.setAdapter(adap);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adap.notifyDataSetChanged();
			}
		}, 250);
	}

		
	
	/**
	 * Runs on the background thread inside doInBackground and posts six base64-encoded form
	 * fields. Latitude and longitude stay 0.0 when GPSTracker cannot get a location. It returns
	 * the response body, or "fail" on a protocol or I/O error, and the caller checks for that
	 * exact string.
	 */
	public String post() {
		String result = "";
		double lat = 0.0;
		double lon = 0.0;

		GPSTracker gps = new GPSTracker(this);
		if(gps.canGetLocation()){
			lat = gps.getLatitude();
			lon = gps.getLongitude();
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL);
		try { 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
			// String concatenation uses Double.toString, so 41.0082 becomes "41.0082" and the
			// default becomes "0.0" before encoding.
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(""+lat)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(""+lon)));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));

			// UTF-8 form encoding keeps non-ASCII values intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "fail";
		}catch (IOException e) {
			e.printStackTrace();
			result = "fail";
		}
		return result;

	}
	
	/**
	 * Set in onCreate; getView reads width for the tile height.
	 */
	int width, height;
	
	/**
	 * Shows the chosen item's phone number in txt_no. tv_call opens the dialer prefilled via
	 * ACTION_DIAL rather than placing the call, then closes the dialog.
	 */
	public void callDialog(int position)
	{
		final Dialog callDialog = new Dialog(this);
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		callDialog.setContentView(R.layout.dialog_call2);
		
		callDialog.setCancelable(true);
		// The back key cancels the dialog, but a tap outside it does not.
		callDialog.setCanceledOnTouchOutside(false);
		
		TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});
		
		TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen item is read again at click time, so its position must still be valid
				// in assistanceItems.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"  + assistanceItems.get(position).getEmer_phone()));
				startActivity(i);
				
				callDialog.dismiss();
			}
		});
		
		
		
		TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
		txt_no.setText(assistanceItems.get(position).getEmer_phone());
		
		callDialog.show();
	}
	
	/**
	 * Opens a full-screen action sheet for one grid item. Tapping the background ll_main or
	 * op_close only dismisses it. op_camera leads to callDialog and op_gallery to map directions,
	 * whatever their ids say, and both get their labels replaced here.
	 */
	private void menuDialog(int pos)
	{
		final Dialog actionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		actionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actionDialog.setContentView(R.layout.action_curier);
		actionDialog.setCancelable(true);
		actionDialog.setCanceledOnTouchOutside(false);

		LinearLayout ll_main = (LinearLayout)actionDialog.findViewById(R.id.ll_main);
		ll_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
			}
		});

		MyTextView op_close = (MyTextView)actionDialog.findViewById(R.id.op_close);
		op_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
			}
		});

		MyTextView op_camera = (MyTextView)actionDialog.findViewById(R.id.op_camera);
		op_camera.setText(getString(R.string.s83));
		op_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				// The sheet closes before the call dialog opens, so only one dialog is on screen
				// at a time.
				callDialog(pos);
			}
		});

		MyTextView op_gallery = (MyTextView)actionDialog.findViewById(R.id.op_gallery);
		op_gallery.setText(getString(R.string.s80));
		op_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				
				// The item's lat and lon strings are parsed as doubles. Locale.ENGLISH forces a
				// dot as the decimal separator and %f prints six decimals, so "41.01" becomes
				// "41.010000" whatever the device locale.
				String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", Double.parseDouble(assistanceItems.get(pos).getLat()), Double.parseDouble(assistanceItems.get(pos).getLon()), getString(com.example.mainn.R.string.app_name));
		        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		        // First targets the Maps activity directly. If that throws
		        // ActivityNotFoundException, the same URI goes to any handler, and only when none
		        // exists does a toast appear.
		        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		        try
		        {
		            startActivity(intent);
		        }
		        catch(ActivityNotFoundException ex)
		        {
		            try
		            {
		                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		                startActivity(unrestrictedIntent);
		            }
		            catch(ActivityNotFoundException innerEx)
		            {
		                Toast.makeText(YonetimAsistan.this, "Google Haritalar yüklü değil...", Toast.LENGTH_LONG).show();
		            }
		        }
			}
		});

		actionDialog.show();
	}
	
	/**
	 * Reads the outer assistanceItems on every call instead of holding its own copy, so a list
	 * swapped in by Connection shows on the next notifyDataSetChanged.
	 */
	class lazy extends BaseAdapter 
	{

		Activity activity;
		private LayoutInflater mInflater;

		public lazy( Activity activity) 
		{
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
		}

		public int getCount() 
		{
			return assistanceItems.size();
		}

		public AssistanceItem getItem(int position) 
		{
			return assistanceItems.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A ViewHolder is created for each new row and stored as its tag. The four views are
			// still looked up on every bind, so the holder just carries them for this call.
			ViewHolder holder;
			View view = convertView;
			if (view == null) 
			{
				LayoutInflater vi =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.assistance_row, null);
				holder = new ViewHolder();
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			
			// Row height is reset on each bind, since recycled rows may come back with other
			// layout params; a 720 px wide screen gives 360 px rows.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, width/2));
			holder.ll_top = (LinearLayout)view.findViewById(R.id.ll_top);
			holder.ll_bottom = (LinearLayout)view.findViewById(R.id.ll_bottom);
			holder.title = (MyTextView)view.findViewById(R.id.title);
			holder.img = (ImageView) view.findViewById(R.id.img);
			
			// Server colour codes carry no alpha, so "#FF" makes them opaque ARGB: "1A2B3C"
			// becomes "#FF1A2B3C". Color.parseColor throws on any code that is not six hex digits.
			String color_pref = "#FF";
			holder.ll_top.setBackgroundColor(Color.parseColor(color_pref + assistanceItems.get(position).getColor_code_back()));
			holder.ll_bottom.setBackgroundColor(Color.parseColor(color_pref + assistanceItems.get(position).getColor_code_title()));
			holder.title.setText(assistanceItems.get(position).getEmer_title());
			// Picasso loads the image asynchronously and shows logo1 until it arrives; loading
			// into a recycled ImageView replaces that view's earlier request.
			Picasso.with(YonetimAsistan.this).load(assistanceItems.get(position).getEmer_image_url()).placeholder(R.drawable.logo1).into(holder.img);
			view.setAlpha(1f);
			return view;
		}

		public class ViewHolder 
		{
			public LinearLayout ll_top, ll_bottom;
			public MyTextView title;
			public ImageView img;
		}
	}
	
	/**
	 * doInBackground returns "true", "hata" or "false". onPostExecute builds the grid only for
	 * "true" and treats the other two alike with a retry dialog.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String returnString = "false";
			try {
				// The whole body of this status URL must equal "ONLINE". Lines are joined without
				// separators, so a reply of "ONLINE" plus a newline still matches.
				String link= MyApplication.online;
				String webPage = "";
				URL url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Reads time out after 10 s and connects after 15 s; a timeout throws into the
				// outer catch and yields "false".
				conn.setReadTimeout(10000); /*milliseconds*/
				conn.setConnectTimeout(15000); /*milliseconds*/
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;

				while((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					if(parser.isOnline()){
						// A "fail" from post(), or a failed isOnline check, returns "hata".
						String xml = post();
						if(xml!=null&&!xml.contentEquals("fail")){
							
							assistanceItems = new ArrayList<AssistanceItem>();
							
							// Drops everything up to and including the first '>', such as a
							// leading XML declaration. With no '>', indexOf gives -1, the start
							// index becomes 0 and the whole string is kept.
							String responseBody = xml.substring(xml.indexOf(">") + 1);
					        Document doc = parser.getDomElement(responseBody);  //Gelen XML in Dizginin DOM nesnesinin parse edildiği kısım
							NodeList nl = doc.getElementsByTagName("row");      // DOM Nesnesindeki "row" tagını buluyoruz
							
							// Her "row" etiketindeki "part1" değeri çözülüp parçalanıyor
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								// part1 is base64-decoded and split on the literal "[##]"; the
								// brackets are escaped because split takes a regex. Each piece is
								// one service record.
								respart1 = StartMain.base64Decode(parser.getValue(e,"part1")).split("\\[##\\]");
							}
							
							// Only the last "row" survives the loop above, since each pass
							// overwrites respart1. If no row exists, respart1 keeps its earlier
							// value, or is null on the first load, and the NullPointerException
							// here is caught below, so the result becomes "false".
							// An empty first segment means the list stays empty and the grid shows
							// its empty view.
							if(!respart1[0].contentEquals("")){
								for (int i = 0; i < respart1.length; i++) {
									// Fields split on the literal "[#]", and missing positions
									// become "", so short records still build an item. split drops
									// trailing empty strings: "a[#]b[#][#]" gives two fields, and
									// the item gets six blanks.
									String [] fields = respart1[i].split("\\[#\\]");
									AssistanceItem ml = new AssistanceItem(
											fields.length>0?fields[0]:"",
											fields.length>1?fields[1]:"",
											fields.length>2?fields[2]:"",
											fields.length>3?fields[3]:"",
											fields.length>4?fields[4]:"",
											fields.length>5?fields[5]:"",
											fields.length>6?fields[6]:"",
											fields.length>7?fields[7]:"");
									assistanceItems.add(ml);
								}
							}
							
							// "true" is returned even when no records were added; the grid then
							// shows its empty view.
							return "true";
						}else{
							return "hata";
						}
					}else{
						return "hata";
					}
				}else{
					return "false";
				}
			} catch (Exception e) {	e.printStackTrace(); }
			// Reached only after an exception, so any parse, network or null failure reports
			// "false".
			return returnString;
		}

		@Override
		protected void onPostExecute(final String result) {
			if(pd!=null)
				pd.dismiss();
			if(result.contentEquals("true")){
				pd.dismiss();
				// Runs on the UI thread after the list is fully built, so the adapter never sees a
				// half-filled list on first attach.
				components();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YonetimAsistan.this);
				mMaterialDialog
				.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// A fresh Connection is needed because an AsyncTask instance can execute
						// only once.
						new Connection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// Closing the dialog with the negative button also closes the activity and
						// returns to the previous screen.
						YonetimAsistan.this.finish();
					}
				})
				.show();
			}
		}
	}
}
