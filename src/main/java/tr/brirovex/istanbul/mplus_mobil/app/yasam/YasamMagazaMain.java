/*
 * Shows the list of stores in one category and opens a detail screen for the store the user taps.
 * onCreate reads the category extras from the launching Intent, shows a progress dialog and starts
 * a Connection task. The task fetches a status page and, only when it reads "ONLINE" and
 * XMLParser.isOnline() passes, calls post() and parses the returned rows into the shared stores
 * list. On "true" components() attaches the lazy adapter; any other result shows a dialog that
 * either retries with a fresh task or closes the screen. A row tap forwards the category extras
 * plus the tapped store's id and name to a screen chosen by a marker inside type.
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

import com.koushikdutta.ion.Ion;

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

import tr.brirovex.classes.StoreItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaMain extends Activity {

	/**
	 * Created only in components(), so it stays null until a load succeeds.
	 */
	private lazy adap;
	/**
	 * Relative path that post() appends to MyApplication.path.
	 */
	private String URL = "/life_services/get_category_stores_list.php";
	/**
	 * respart1 holds the "[##]"-split part1 text of the last row parsed and survives between
	 * loads.
	 */
	public String[] respart1,hakkimizdaPart1;
	/**
	 * Read once from the Intent in onCreate: sub_id is sent to the server, the others are
	 * forwarded on a tap, and type picks the target screen.
	 */
	private String title,sub_id, type, main_id, main_title;
	LinearLayout top_left;MyTextView top_baslik;
	private TransparentProgressDialog pd;
	ListView list;

	/**
	 * Written by the background task and read by the adapter on the UI thread; a new list is
	 * assigned at the start of each parsed response.
	 */
	public ArrayList<StoreItem> stores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_kampanyalar);

		main_title = getIntent().getStringExtra("main_title");
		sub_id = getIntent().getStringExtra("sub_id");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		main_id = getIntent().getStringExtra("main_id");

		top_left=(LinearLayout)findViewById(R.id.top_left);
		top_baslik=(MyTextView)findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		list=(ListView)findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				// The markers are tested in order 1 or 5, then 2, 3, 4 and 6 with contains, and
				// the first match wins: a type holding both TYPE2 and TYPE3 opens the type-2
				// screen. A type with none of them makes taps do nothing.
				if(type.contains("SEGUEFORSENDINGREQUESTTYPE1") || type.contains("SEGUEFORSENDINGREQUESTTYPE5")){
					Intent i;

					// Types 1 and 5 share this screen; every branch sends the same extras, with
					// pos indexing stores as the adapter does.
					i = new Intent(YasamMagazaMain.this,YasamMagazaSub.class);


					i.putExtra("title", stores.get(pos).getStore_name());
					i.putExtra("main_title",title);
					i.putExtra("main_id",main_id);
					i.putExtra("store",stores.get(pos).getStore_id());
					i.putExtra("sub_id",sub_id);
					i.putExtra("type",type);
					YasamMagazaMain.this.startActivity(i);
				}
				else if(type.contains("SEGUEFORSENDINGREQUESTTYPE2")){
					Intent i;
					i = new Intent(YasamMagazaMain.this,YasamMagazaSubType2.class);
					i.putExtra("title", stores.get(pos).getStore_name());
					i.putExtra("main_title",title);
					i.putExtra("main_id",main_id);
					i.putExtra("sub_id",sub_id);
					i.putExtra("type",type);
					i.putExtra("store",stores.get(pos).getStore_id());
					YasamMagazaMain.this.startActivity(i);
				}
				else if(type.contains("SEGUEFORSENDINGREQUESTTYPE3")){
					Intent i;
					i = new Intent(YasamMagazaMain.this,YasamMagazaSubType3.class);
					i.putExtra("title", stores.get(pos).getStore_name());
					i.putExtra("main_title",title);
					i.putExtra("main_id",main_id);
					i.putExtra("sub_id",sub_id);
					i.putExtra("type",type);
					i.putExtra("store",stores.get(pos).getStore_id());
					YasamMagazaMain.this.startActivity(i);
				}
				else if(type.contains("SEGUEFORSENDINGREQUESTTYPE4")){
					Intent i;
					i = new Intent(YasamMagazaMain.this,YasamMagazaSubType4.class);
					i.putExtra("title", stores.get(pos).getStore_name());
					i.putExtra("main_title",title);
					i.putExtra("main_id",main_id);
					i.putExtra("sub_id",sub_id);
					i.putExtra("type",type);
					i.putExtra("store",stores.get(pos).getStore_id());
					YasamMagazaMain.this.startActivity(i);
				}

				else if(type.contains("SEGUEFORSENDINGREQUESTTYPE6")){
					Intent i;
					i = new Intent(YasamMagazaMain.this,YasamMagazaSubType6.class);
					i.putExtra("title", stores.get(pos).getStore_name());
					i.putExtra("main_title",title);
					i.putExtra("main_id",main_id);
					i.putExtra("sub_id",sub_id);
					i.putExtra("type",type);
					i.putExtra("store",stores.get(pos).getStore_id());
					YasamMagazaMain.this.startActivity(i);


				}
			}
		});

		// The top-left area acts as a back button.
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Shown before the task starts and dismissed in onPostExecute; the "IMAGE_IDS" argument is
		// never read by doInBackground.
		pd = new TransparentProgressDialog(this,"Lütfen bekleyiniz...",true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}

	/**
	 * Called only after a successful load, so the adapter never reads stores before it has been
	 * assigned.
	 */
	public void components(){
		adap = new lazy(this);
		list.setAdapter(adap);
	}
	/**
	 * Runs on the task's background thread and returns the raw response body, or "fail" on a
	 * protocol or IO error; other exceptions reach doInBackground's catch and become "false".
	 */
	public String post(){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL);
		String result;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Each value is base64-encoded through StartMain before the form is URL-encoded as
			// UTF-8.
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(MyApplication.language_id)));//DİL
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("A")));//OS
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));//CUSTOMER ID
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(sub_id)));//CATEGORY ID

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			result =  EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			result="fail";e.printStackTrace();
		} catch (IOException e) {result="fail";e.printStackTrace();}
		return result;

	}

	private class Connection extends  AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {

				// A GET on this status link must return exactly "ONLINE" before the category
				// request is sent.
				String link=MyApplication.online;

				//Define URL connect
				URL url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// Timeouts are 10 s for reading and 15 s for connecting; either one throws, which
				// ends the task as "false".
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Start the query
				conn.connect();
				InputStream is = conn.getInputStream();

				//Read the stream
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";

				// readLine drops line breaks, so a body "ONLINE\n" still equals "ONLINE", and a
				// multi-line body is joined with no separator.
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				// Results are "true" when the response was parsed, "hata" when isOnline() fails or
				// post() returns "fail", and "false" otherwise; onPostExecute handles every value
				// but "true" the same way.
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					if(XMLParser.isOnline()){
						String xml = post();
						String resxml;
						if(xml != null && !xml.contentEquals("fail")){//HATA RESPONSE KONTROLÜ
							// stores is replaced before parsing, so a retry never appends to rows
							// from an earlier load.
							stores = new ArrayList<StoreItem>();
							// Drops everything up to the first '>', such as a leading "<?xml
							// ...?>" declaration; with no '>', indexOf gives -1 and substring(0)
							// keeps the whole string.
							resxml = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(resxml);
							NodeList nl = doc.getElementsByTagName("row");
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								// Each row overwrites respart1, so only the last row's part1 is
								// turned into stores, one store per "[##]"-separated record.
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");//İÇERİK METNİ
							}
							// A decoded part1 that is empty splits to a single empty string, so
							// this check leaves stores empty and the list shows no rows while the
							// result is still "true". If no "row" exists, respart1 keeps its
							// earlier value, which is null on the first load and then gives no
							// rows either.
							if(respart1 != null && !respart1[0].contentEquals("")){
								for(int k = 0;k < respart1.length;k++){
									// Fields inside a record are separated by "[#]".
									String[] temp = respart1[k].split("\\[#\\]");
									// Missing fields become "", so "a[#]b" yields a StoreItem with
									// two values and eight empty strings; fields past the tenth
									// are ignored.
									StoreItem ml = new StoreItem(temp.length > 0 ? temp[0] : "",temp.length > 1 ? temp[1] : "",temp.length > 2 ? temp[2] : "",temp.length > 3 ? temp[3] : "",temp.length > 4 ? temp[4] : "",temp.length > 5 ? temp[5] : "",temp.length > 6 ? temp[6] : "",temp.length > 7 ? temp[7] : "",temp.length > 8 ? temp[8] : "",temp.length > 9 ? temp[9] : "");
									stores.add(ml);
								}
							}
							return "true";
						}
						return "hata";
					}
					return "hata";
				}
				return "false";

			} catch (Exception e) { }
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismissed first so the retry dialog is not hidden behind it.
			if(pd != null )pd.dismiss();
			if(result.contentEquals("true"))
				components();
			else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaMain.this);
				mMaterialDialog
						.setTitle(getString(R.string.s16))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// The same progress dialog is reused, but a new Connection is
								// created because an AsyncTask instance can execute only once.
								pd.show();
								new Connection().execute("IMAGE_IDS");
							}
						})
						.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								YasamMagazaMain.this.finish();
							}
						})
						.show();

			}
		}
	}


	/**
	 * Reads the activity's stores field directly, so it shows whichever list that field holds, and
	 * each row's id is its position.
	 */
	class lazy extends BaseAdapter {
		
	    private LayoutInflater mInflater; 
	    Activity activity;
	    public lazy(Activity a) {
	    	 mInflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	 activity=a;
	    }

	    public int getCount() {
	        return stores.size(); 
	    }

	    public StoreItem getItem(int position) {
	        return stores.get(position);
	    }

	    public long getItemId(int position) {
	        return position;    
	    }
	    public class ViewHolder{
	        public ImageView img;
	        public MyTextView title;
	    }
	    
	    @Override
		public View getView(int pos, View view, ViewGroup parent) {
	    	View vi=view;
	        ViewHolder holder;
	        // A holder is created once per inflated view and kept as its tag, though its views are
	        // looked up again on every call.
	        if(vi==null){
	            vi = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yasam_magaza_main_row, null);
	            holder = new ViewHolder();
	            vi.setTag(holder);
	        }
	        else
	            holder=(ViewHolder)vi.getTag();
	        
	       
	       holder.title=(MyTextView)vi.findViewById(R.id.title);
	       holder.title.setText(stores.get(pos).getStore_name());
	        holder.img=(ImageView)vi.findViewById(R.id.img);

	        // Ion loads the store image into the row, showing logo_grey while loading and when
	        // loading fails.
	        Ion.with(holder.img)
					.fitXY()
					.error(R.drawable.logo_grey)
					.placeholder(R.drawable.logo_grey)
					.load(stores.get(pos).getStore_image());
	        
	        // Every returned row is fully opaque whatever alpha the recycled view had before.
	        vi.setAlpha(1);
	        return vi;
		}
	 
	}

}
