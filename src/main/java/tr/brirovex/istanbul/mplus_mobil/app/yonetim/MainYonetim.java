/*
 * Shows a grid of management menu items loaded from the server, plus an about-us dialog. onCreate
 * reads the "title" and "main_id" extras, wires the header and announcement buttons, shows a
 * progress dialog and starts Connection. Connection first does a GET on MyApplication.online,
 * which must answer exactly "ONLINE". It then posts to the menu endpoint, base64-decodes the part1
 * field of the XML response and splits it into MainYonetimItem records in menuItems. On success
 * components() binds the lazy adapter; on failure a dialog offers a retry that starts Connection
 * again, or it closes the activity. Connection2, hakkimizdaDialog and lazy2 follow the same steps
 * for about-us records. Those records fill hakkimizdaPart1 and the parallel hak_* arrays shown in
 * a full-screen dialog.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yonetim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.MainYonetimItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class MainYonetim extends Activity{
	GridView friends;
	/**
	 * Each successful Connection run replaces this with a new list before parsing. The grid click
	 * listener and the lazy adapter both index it by grid position, so list order is the on-screen
	 * order.
	 */
	public ArrayList<MainYonetimItem> menuItems;
	/**
	 * Each holds the decoded part1 of the last "row" element, split into records on "[##]".
	 * respart1 comes from the menu response and hakkimizdaPart1 from the about-us response.
	 */
	public String[] respart1,hakkimizdaPart1;
	private lazy adap;
	
	/**
	 * Screen size in pixels, taken once in onCreate. lazy uses width/2 as the height of every grid
	 * cell.
	 */
	private int width,height;
	MyTextView top_baslik;
	LinearLayout top_left;
	private LinearLayout lay_duyuru,top_right;
	private TransparentProgressDialog pd;
	/**
	 * Path relative to MyApplication.path, used by post().
	 */
	private String URL = "/get_management_menu_data.php";

	/**
	 * Taken from the launching intent and only forwarded to YonetimCozumlerimiz.
	 */
	private String main_id;
	private Dialog aboutDialog;
	private JazzyListView list_hakkimizda;
	/**
	 * Parallel arrays filled by hakkimizdaDialog, where index i in all three describes the same
	 * record. lazy2 takes its count from hak_title.length.
	 */
	String[] hak_title,hak_img,hak_content;
	String URL_HAKKIMIZDA="/get_about_us.php";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonetim_main2);
		
		String name=getIntent().getStringExtra("title");
		main_id=getIntent().getStringExtra("main_id");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		
		lay_duyuru=(LinearLayout) findViewById(R.id.lay_duyuru);
		top_right=(LinearLayout) findViewById(R.id.top_right);
		top_left=(LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(name);
		
		friends=(GridView) findViewById(R.id.friends);
		// The empty view stays visible until an adapter with items is set in components().
		friends.setEmptyView(findViewById(android.R.id.empty));
		
		friends.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// This putExtra overload needs MainYonetimItem to be Serializable or Parcelable.
				// The receiving screen gets the whole record, not just an id.
				Intent i=new Intent(MainYonetim.this,YonetimSub.class);
				i.putExtra("item",menuItems.get(position));
				startActivity(i);
			}
		});
		
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(MainYonetim.this,TabContact.class);
				startActivity(i);
			}
		});
		
		lay_duyuru.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(MainYonetim.this,YonetimCozumlerimiz.class);
				i.putExtra("title",getString(R.string.s227));
				i.putExtra("main_id",main_id);
				// The announcement screen is always opened with sub_id "1" under the current
				// main_id.
				i.putExtra("sub_id","1");
				startActivity(i);
			}
		});

		// One progress dialog is shared by both tasks: it is dismissed in their onPostExecute and
		// shown again by the retry button.
		pd=new TransparentProgressDialog(this,"L\u00fctfen bekleyiniz...",true);
		pd.show();
		// Runs the status check and menu download off the main thread; the result string drives
		// onPostExecute.
		new Connection().execute("IMAGE_IDS");
	}
	
	/**
	 * Called only after menuItems has been filled by a successful Connection, since the adapter reads
	 * menuItems directly and would throw on null.
	 */
	public void components()
	{
		adap=new lazy(this);
		friends.setAdapter(adap);
		
		// The Handler is created on the UI thread, so the delayed refresh runs on the main looper
		// 250 ms after the adapter is attached.
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			@Override
			public void run() {
				adap.notifyDataSetChanged();
			}
		}, 250 );
	}
	
	/**
	 * Blocking POST, so it may only be called from a background thread such as
	 * Connection.doInBackground. Each value is base64-encoded before form encoding: param3 is the
	 * constant "A", param2 the language id and param1 the current user id. The body is returned
	 * decoded as UTF-8.
	 */
	public String post(){
	    String responseText = null;
	    HttpResponse response = null;
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL);
	    try {
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode("A")));
	    	nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(MyApplication.language_id)));
	    	nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
	    	response = httpclient.execute(httppost);
	    	responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    	// "fail" is the sentinel that Connection checks for, alongside null.
	    	responseText="fail";
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	responseText="fail";
	    }
	    return responseText;
	}
	
	/**
	 * Same request pattern as post() but sends only the user id as param1, with an explicit form
	 * content type, to the about-us endpoint.
	 */
	public String postHakkimizda(){
	    String responseText = null;
	    HttpResponse response = null;
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL_HAKKIMIZDA);
	    httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
	    try {
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
	    	response = httpclient.execute(httppost);
	    	responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    	responseText="fail";
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	responseText="fail";
	    }
	    return responseText;
	}
	
	private class Connection extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... args) {
			// gelen carries the outcome: "true" on success, "hata" when the data request or online
			// check fails, and "false" when the status page is not "ONLINE" or anything throws.
			String yol,line,gelen="false";
			try {
				URL url;
				HttpURLConnection conn;
				yol = MyApplication.online;
				url = new URL(yol);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				// Reset from "false" so the lines can be concatenated. readLine strips line
				// breaks, so a status page of "ONLINE\n" still compares equal.
				gelen="";
				while ((line = reader.readLine()) != null)
					gelen += line;
				reader.close();
				conn.disconnect();
				
				// the server status page must answer "ONLINE" before data is requested
				if (gelen.contentEquals("ONLINE")){
					XMLParser parser=new XMLParser();
					if(parser.isOnline()){
						String xml=post();
						if (xml==null || xml.contentEquals("fail"))
							gelen="hata";
						else{
							menuItems=new ArrayList<MainYonetimItem>();
							// Drops everything up to the first '>', such as an XML declaration.
							// With no '>' at all, indexOf returns -1 and substring(0) keeps the
							// whole text.
							String responseBody2=xml.substring(xml.indexOf(">")+1);
							Document doc=parser.getDomElement(responseBody2);
							NodeList nl = doc.getElementsByTagName("row");
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respart1=StartMain.base64Decode(parser.getValue(e,"part1")).split("\\[##\\]");
							}
							// Splitting an empty string yields [""], so an empty payload leaves
							// menuItems empty yet still reports "true".
							if (!respart1[0].contentEquals("")){
								for (int i=0;i<respart1.length;i++){
									// Fields within a record are separated by "[#]". For example,
									// "a[#]b[#]c" gives three fields and fields 3 to 5 become "".
									// split also drops trailing empty strings, which the length
									// checks absorb.
									String[] fields=respart1[i].split("\\[#\\]");
									MainYonetimItem ml=new MainYonetimItem(fields.length>0?fields[0]:"",fields.length>1?fields[1]:"",
											fields.length>2?fields[2]:"",fields.length>3?fields[3]:"",fields.length>4?fields[4]:"",fields.length>5?fields[5]:"");
									menuItems.add(ml);
									fields=null;
								}
							}
							gelen= "true";
						}
					}
					else
						gelen="hata";
				}
				else
					gelen="false";
			}
			catch (Exception e){
				// Every exception ends up here, including connect (15 s) or read (10 s) timeouts
				// and parse errors. onPostExecute treats "false" the same as "hata".
				gelen="false";
			}
			return gelen;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(pd!=null){
				pd.dismiss();
			}
			// Only "true" builds the grid; any other result opens the retry dialog.
			if(result.contentEquals("true")){
				pd.dismiss();
				components();
			}else{
				final MaterialDialog mMaterialDialog;
				mMaterialDialog=new MaterialDialog(MainYonetim.this);
				mMaterialDialog
			    .setTitle(getString(R.string.s16))
			    .setMessage(getString(R.string.s17))
			    .setPositiveButton(getString(R.string.s18),new OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						
						// A new Connection is created because an AsyncTask instance can execute
						// only once. The same progress dialog is reused.
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				}).setNegativeButton(getString(R.string.s15),new OnClickListener() {  
			    	@Override
			    	public void onClick(View v) {
			    		mMaterialDialog.dismiss();
			    		// Declining the retry closes the screen, since it has nothing to show
			    		// without data.
			    		finish();
			    	}
			    }).show();
			}
		}
	}
	
	private class Connection2 extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... args) {
			String yol,line,gelen="false";
			try {
				URL url;
				HttpURLConnection conn;
				yol = MyApplication.online;
				url = new URL(yol);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				gelen="";
				while ((line = reader.readLine()) != null)
					gelen += line;
				reader.close();
				conn.disconnect();
				
				// Unlike Connection, this skips parser.isOnline() and maps a null or "fail"
				// response to "false".
				if (gelen.contentEquals("ONLINE")){
					XMLParser parser=new XMLParser();
					String xml=postHakkimizda();
					if (xml==null || xml.contentEquals("fail"))
						gelen="false";
					else{
						String responseBody2=xml.substring(xml.indexOf(">")+1);
						Document doc=parser.getDomElement(responseBody2);
						NodeList nl = null;
						// When parsing yields no document, nl stays null, the loop throws, and the
						// catch returns "false".
						if(doc!=null)
						{
							nl = doc.getElementsByTagName("row");
						}
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							hakkimizdaPart1=StartMain.base64Decode(parser.getValue(e,"part1")).split("\\[##\\]");
						}
						// Success needs a non-empty first record; an empty payload gives "hata".
						// Both outcomes lead to the same error dialog.
						if (!hakkimizdaPart1[0].contentEquals("")){
							gelen="true";
						}
						else{
							gelen="hata";	
						}
					}
				}
				else
					gelen="false";
			}
			catch (Exception e){
				gelen="false";
			}
			return gelen;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(pd!=null)
				pd.dismiss();
			// hakkimizdaDialog reads hakkimizdaPart1, which doInBackground set before this
			// callback ran.
			if(result.contentEquals("true"))
				hakkimizdaDialog();
			else{
				final MaterialDialog mMaterialDialog;
				mMaterialDialog=new MaterialDialog(MainYonetim.this);
				mMaterialDialog
			    .setTitle("HATA OLUŞTU !")
			    .setMessage("Lütfen ayarlarınızı kontrol edip tekrar deneyiniz.")
			    .setPositiveButton("Kapat",new OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).show();
			}
		}
	}
	
	/**
	 * Grid adapter that reads menuItems directly on every call. Size changes show only after
	 * notifyDataSetChanged.
	 */
	class lazy extends BaseAdapter {
		private LayoutInflater mInflater;
		Activity a;
		
		public lazy(Activity activity) {
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			a=activity;
		}
		
		@Override
		public int getCount() {
			return menuItems.size();
		}
		
		@Override
		public MainYonetimItem getItem(int position) {
			return menuItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v=convertView;
			// The ViewHolder is created once per inflated view and reused via its tag. Its fields
			// are still looked up again with findViewById on every call.
			if(v == null){
				LayoutInflater inflater = (LayoutInflater) a.getSystemService(LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.main_row3, null);
				holder=new ViewHolder();
				v.setTag(holder);
			}else{
				holder=(ViewHolder)v.getTag();
			}
			
			// Forces each cell's height to half the screen width; for example, a 1080-pixel-wide
			// screen gives 540-pixel cells.
			v.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.FILL_PARENT, width/2));
			holder.menu_title=(MyTextView) v.findViewById(R.id.menu_title);
			holder.menu_title.setText(menuItems.get(position).getTitle());
			holder.menu_logo=(ImageView) v.findViewById(R.id.menu_logo);
			// Picasso loads the image URL asynchronously with logo1 as placeholder. Loading into a
			// recycled ImageView cancels that view's earlier request.
			Picasso.with(MainYonetim.this).load(menuItems.get(position).getImage()).placeholder(R.drawable.logo1).into(holder.menu_logo);

			// Alpha is reset to fully opaque on every bind.
			v.setAlpha(1f);
			return v;
		}
		
		public class ViewHolder {
			public MyTextView menu_title;
			public ImageView menu_logo;
		}
	}
	
	public void hakkimizdaDialog(){
		// Full-screen, title-less dialog with a transparent background. Back dismisses it, but
		// touching outside does not.
		aboutDialog=new Dialog(MainYonetim.this,android.R.style.Theme_Black_NoTitleBar);
		aboutDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		aboutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setContentView(R.layout.dialog_hakkimizda);
		aboutDialog.setCancelable(true);
		aboutDialog.setCanceledOnTouchOutside(false);
		// Arrays are sized to the record count. Each record must have at least four "[#]" fields:
		// field 1 is the title, 2 the content and 3 the image URL. Fewer fields throw
		// ArrayIndexOutOfBoundsException here on the UI thread.
		hak_img=new String[hakkimizdaPart1.length];
		hak_title=new String[hakkimizdaPart1.length];
		hak_content=new String[hakkimizdaPart1.length];
		for(int i=0;i<hakkimizdaPart1.length;i++){
			String[]fields=hakkimizdaPart1[i].split("\\[#\\]");
			hak_img[i]=fields[3];
			hak_title[i]=fields[1];
			hak_content[i]=fields[2];
		}
		
		
		MyTextView tv_ver=(MyTextView) aboutDialog.findViewById(R.id.tv_ver);
		tv_ver.setText("v"+StartMain.version);
		list_hakkimizda=(JazzyListView) aboutDialog.findViewById(R.id.list_hakkimizda);
		list_hakkimizda.setTransitionEffect(4);
		
		LinearLayout lay_close=(LinearLayout) aboutDialog.findViewById(R.id.lay_close);
		LinearLayout lay_share=(LinearLayout) aboutDialog.findViewById(R.id.lay_share);
		
		lay_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutDialog.dismiss();
			}
		});
		
		lay_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message includes the installed package name, read from StartMain.pInfo.
				String shareMessage="Kuryemex mobil uygulamasına bir göz atın\n https://play.google.com/store/apps/details?id="+StartMain.pInfo.packageName;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo1);
				
				File file = null;
				// The logo is written as a PNG into a temp folder on external storage, replacing
				// the file each time. PNG is lossless, so the quality value 100 has no effect.
				File filepath = Environment.getExternalStorageDirectory();
				File dir = new File( filepath.getAbsolutePath()+ "/temp/" );
				dir.mkdirs();
				file = new File(dir, "sample_wallpaper.png");
				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
					Uri uri =Uri.fromFile(file);
					
					final Intent send_img = new Intent(Intent.ACTION_SEND);
					send_img.putExtra(Intent.EXTRA_EMAIL, "");
					send_img.putExtra(Intent.EXTRA_SUBJECT, "KURYEMEX");
					send_img.putExtra(Intent.EXTRA_STREAM, uri);
					send_img.putExtra(Intent.EXTRA_TEXT, shareMessage);
			        send_img.setType("text/plain");
					
			        send_img.setType("image/*");
					MainYonetim.this.startActivity(Intent.createChooser(send_img, "Paylaş..."));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// Must be created after the loop above, because lazy2 reads the hak_* arrays for its count
		// and rows.
		lazy2 adapterHakkimizda=new lazy2(this);
		list_hakkimizda.setAdapter(adapterHakkimizda);
		adapterHakkimizda.notifyDataSetChanged();
		aboutDialog.show();
	}
	
	/**
	 * List adapter for the about dialog, backed by the three parallel hak_* arrays.
	 */
	public class lazy2 extends BaseAdapter {
		private Activity activity;
	    private LayoutInflater inflater=null;
	    Context mContext;

		public lazy2 (Context context) {
	        mContext = context;
	        inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return hak_title.length;
		}
		@Override
		public Object getItem(int position) {
			return hak_title[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent){
	    	ViewHolder holder;
	        if(view==null)
	        {
	        	holder=new ViewHolder();
	            view = inflater.inflate(R.layout.dialog_hakkimizda_row, null);
	            holder.title=(TextView)view.findViewById(R.id.tv_title);
	            holder.desc=(TextView)view.findViewById(R.id.tv_content);
	            holder.img=(ImageView) view.findViewById(R.id.img);
	            view.setTag(holder);
	        }
	        else
	            holder=(ViewHolder)view.getTag();
	        
	        holder.title.setText(hak_title[position]);
	        holder.desc.setText(hak_content[position]);
			// Ion loads the record's image URL into the row with fitXY scaling and no placeholder
			// or error drawable.
			Ion.with(holder.img).fitXY().error(null).placeholder(null).load(hak_img[position]);
	        return view;
	    }
	    
	    public class ViewHolder {
	    	TextView title,desc;
	    	ImageView img;
	    }
	}

}
