/*
 * Shows a two-column grid of products fetched from a server, and opens a detail screen when one is
 * tapped. onCreate reads the intent extras, sets up the grid and starts a Connection task behind a
 * progress dialog. That task checks a status URL, sends the request through post(), and parses the
 * XML reply into the shared products list. On success components() attaches the lazy adapter that
 * draws that list. Any other outcome shows a dialog that retries the task or closes the screen.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import tr.brirovex.classes.ProductItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaProduct extends Activity {

	/**
	 * Holds the records split from a row's decoded part1 value. The parsing loop reassigns it for
	 * every row, so only the last row's records become products.
	 */
	public String[] respart1; 
	/**
	 * Filled from the launching intent. sub_id and main_id go into the request, title goes to the
	 * header, and store is forwarded to the detail screen.
	 */
	private String sub_id, title,main_title,store,type,main_id;

	private int height,width;

	LinearLayout top_left;
	MyTextView top_baslik;

	/**
	 * Stays unset until components() runs after a successful load.
	 */
	private lazy adap;
	/**
	 * Relative path that post() appends to MyApplication.path.
	 */
	private String URL = "/life_services/get_products_data_list.php";
	private TransparentProgressDialog pd;

	/**
	 * Written on the background thread and read by the adapter and the click listener. Each
	 * successful load replaces it with a new list before components() attaches the adapter.
	 */
	public ArrayList<ProductItem> products;
	GridView friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonetim_main);

		this.store = getIntent().getStringExtra("store");
		this.main_title = getIntent().getStringExtra("main_title");
		this.sub_id = getIntent().getStringExtra("sub_id");
		this.title = getIntent().getStringExtra("title");
		this.type = getIntent().getStringExtra("type");
		this.main_id = getIntent().getStringExtra("main_id");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		// The width sets each grid cell's height in the adapter.
		width = displaymetrics.widthPixels;

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);

		top_baslik.setText(title);

		friends = (GridView) findViewById(R.id.friends);	

		friends.setNumColumns(2);
		friends.setBackgroundColor(Color.parseColor("#FFBDBDBD"));
		// The grid shows this view while it has no adapter or no items, for example before loading
		// finishes or when the server returns no records.
		friends.setEmptyView(findViewById(android.R.id.empty));
		friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(YasamMagazaProduct.this, YasamMagazaProductDetay.class);
				// The position indexes products directly, which is the same list the adapter draws,
				// so both stay in step.
				intent.putExtra("id",products.get(position).getProduct_id());
				intent.putExtra("baslik", products.get(position).getProduct_name());
				intent.putExtra("photo", products.get(position).getProduct_image());
				intent.putExtra("price", products.get(position).getProduct_price());
				intent.putExtra("model", products.get(position).getProduct_model());
				intent.putExtra("description", products.get(position).getProduct_description());
				intent.putExtra("store", store);
				startActivity(intent);
			}
		});

		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The dialog stays up until onPostExecute dismisses it, whatever the result.
		pd = new TransparentProgressDialog(this,"Lütfen bekleyiniz...",true);
		pd.show();
		new Connection().execute("IMAGE_IDS");

	}


	/**
	 * Runs from onPostExecute, so the adapter is attached on the UI thread only after products has
	 * been filled.
	 */
	public void components() {

		adap = new lazy(this);
		friends.setAdapter(adap);

		// This Handler is bound to the UI thread's looper, so the refresh 250 ms later also runs
		// on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				adap.notifyDataSetChanged();
			}
		}, 250);

	}

	/**
	 * Draws products directly by position, so its count and items always match the current list.
	 */
	class lazy extends BaseAdapter {

		Activity activity;
		private LayoutInflater mInflater;

		public lazy(Activity a) {
			mInflater = (LayoutInflater) a
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			activity = a;
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public ProductItem getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {	
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {

			final ViewHolder holder;
			View vi = v;
			// A recycled cell keeps its ViewHolder in the tag, and only new cells are inflated.
			if (v == null) {
				vi = ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.yonetim_magaza_product_row, null);

				holder = new ViewHolder();
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// Each cell is half the screen width tall; a 1080 px wide screen gives 540 px cells,
			// about square with two columns.
			vi.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, width/2));  

			holder.price = (MyTextView) vi.findViewById(R.id.price);
			holder.title = (MyTextView) vi.findViewById(R.id.title);
			holder.img = (ImageView) vi.findViewById(R.id.img);

			holder.title.setText(products.get(position).getProduct_name());
			holder.price.setText(products.get(position).getProduct_price() + " ₺");

			// Picasso shows the same drawable as both the placeholder and the error image, so a
			// missing or failed image never leaves the cell blank.
			Picasso.with(YasamMagazaProduct.this)
			.load(products.get(position).getProduct_image())
			.placeholder(R.drawable.logo_menu_row)
			.error(R.drawable.logo_menu_row)
			.into(holder.img);

			vi.setAlpha(1.0f);

			return vi;
		}

		public class ViewHolder {
			public MyTextView title,price;
			public ImageView img;
		}

	}

	public String post() {
		// Stays "fail" if a protocol or I/O exception stops the request, and Connection treats
		// that value as a failed load.
		String result = "fail";
		List<NameValuePair> nameValuePairs;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL);

		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			// Each value goes through StartMain.base64Encode before form encoding; param4 is
			// always the constant "A".
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(sub_id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(main_id)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode(MyApplication.language_id)));

			// The form body is encoded as UTF-8, the same charset used to read the reply.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... info) {   
			// Loading takes two steps: a GET to MyApplication.online as a status check, then the
			// POST in post() for the product data.
			try {
				String online = MyApplication.online;
				URL url = new URL(online);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Read timeout is 10 s and connect timeout is 15 s; hitting either throws into the
				// catch below, which returns "false".
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String data = "",webPage = "";

				// Lines are joined without separators, so a body of "ONLINE" followed by a newline
				// still matches below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				// Only a body exactly equal to "ONLINE" continues; anything else returns "false".
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();

					if (parser.isOnline()) {
						String xml = post();

						if (xml != null) {

							if (!xml.contentEquals("fail")) {

								products = new ArrayList<ProductItem>();

								// Drops everything up to and including the first '>' before DOM
								// parsing.
								xml = xml.substring(xml.indexOf(">") + 1);
								Document doc = parser.getDomElement(xml);

								NodeList nl = doc.getElementsByTagName("row");
                                // Each row overwrites respart1, so with two rows only the second
                                // row's part1 is split into products.
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);

                                    respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                                }

                                // Each record is separated by [##], its fields by [#]
                                if(!respart1[0].contentEquals(""))
								{
									for(int i = 0; i<respart1.length; i++)
									{
										// Missing fields default to "": a record with 5 fields
										// fills slots 0 to 4 and passes "" for slots 5 to 13.
										String[] deger = respart1[i].split("\\[#\\]");
										ProductItem item = new ProductItem(
												deger.length>0?deger[0]:"", 
												deger.length>1?deger[1]:"",
												deger.length>2?deger[2]:"",
												deger.length>3?deger[3]:"",
												deger.length>4?deger[4]:"", 
												deger.length>5?deger[5]:"", 
												deger.length>6?deger[6]:"", 
												deger.length>7?deger[7]:"",
												deger.length>8?deger[8]:"",
												deger.length>9?deger[9]:"", 
												deger.length>10?deger[10]:"", 
												deger.length>11?deger[11]:"",
												deger.length>12?deger[12]:"",
												deger.length>13?deger[13]:"");

										products.add(item);
									}
								}
								return "true";
							} else {
								return "hata";
							}
						} else {
							return "hata";
						}
					} else {
						return "hata";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
				// Any exception, including a parsing error, ends in the same retry dialog as a
				// server failure.
				return "false";
			}
		}

		/**
		 * Runs on the UI thread, so it can dismiss the dialog and touch the grid.
		 */
		protected void onPostExecute(String result) {
			if(pd != null)
			{
				pd.dismiss();
			}

			// Only "true" builds the grid; both "false" and "hata" open the retry dialog.
			if (result.contentEquals("true")) {
				components();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaProduct.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// A retry reuses the same progress dialog and a new task, because an
						// AsyncTask instance can only be executed once.
						pd.show();
						new Connection().execute("IMAGE_IDS"); 
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// Declining closes this screen and returns to the caller.
						finish();
					}
				}).show();
			}				
		}

	}

}
