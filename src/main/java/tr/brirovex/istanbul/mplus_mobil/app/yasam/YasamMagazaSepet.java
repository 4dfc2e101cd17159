/*
 * Shows the user's cart for one store and lets the user empty it or submit it as an order, using
 * three AsyncTask subclasses that share one gate. Each task first fetches a connectivity-check
 * page, which must read exactly ONLINE, and also needs XMLParser.isOnline() to pass. Only then
 * does it call its matching post method, parse the row elements of the XML reply and turn the
 * outcome into a status string for onPostExecute. Connection loads the cart into cartItems and the
 * static respart fields, Connection2 clears the cart, and Connection3 sends respart1 and respart2
 * back as the order, so an order relies on an earlier cart load. Each post method sends a form
 * POST whose values pass through StartMain.base64Encode, and each parsed reply field goes through
 * StartMain.base64Decode.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.twotoasters.jazzylistview.JazzyListView;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.SepetItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaSepet extends Activity
{
	LinearLayout top_left,top_right;
	private MyTextView tv_go;
	
	private TransparentProgressDialog pd;
	private JazzyListView liste;
	MainAdepter2 adapter;
	/**
	 * Rows currently shown. Connection replaces this with a fresh list before parsing, Connection2
	 * replaces it after a successful clear, and it is handed by reference to MainAdepter2.
	 */
	List<SepetItem> cartItems = new ArrayList<SepetItem>();
	
	private MyTextView total;
	
	/**
	 * These server paths are appended to MyApplication.path when each post method builds its
	 * HttpPost.
	 */
	private String URL = "/life_services/cart_controls/get_cart_data_for_basket.php";
	private String URL_SEND = "/life_services/send_order_request_type1.php";
	/**
	 * Filled by Connection from the last row of the cart reply. respart1 holds the encoded item
	 * list and respart2 the total shown after the currency sign, and postSend posts both back.
	 */
	public static String respart1,respart2,respart3,respart4;
	
	private String URL_CLEAR = "/life_services/cart_controls/delete_selected_product_cart_data.php";
	/**
	 * Decoded part1 and part2 of the clear reply; Connection2 maps delPart1 to its status.
	 */
	public String delPart1,delPart2;
	
	/**
	 * Decoded parts of the order reply; sendPart1 decides the status and sendPart2 is the message
	 * shown to the user.
	 */
	public String sendPart1,sendPart2,sendPart3;
	
	/**
	 * Runs after onCreate and again each time the activity returns to the foreground, so the cart
	 * is reloaded every time. The dialog is shown first because the task's onPostExecute dismisses
	 * it.
	 */
	protected void onResume()
	{
		super.onResume();
		
		pd.show();	
		new Connection().execute("IMAGE_IDS");
	}
	
	/**
	 * Store identifier taken from the launching Intent's store extra and sent as param2 with the
	 * order.
	 */
	private String store;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sepet);
		
		// The launching Intent must carry extras, since getExtras() returns null when there are
		// none and this line would then throw.
		store = getIntent().getExtras().getString("store");
		
		initialize();
		
		// Created here so that it exists by the time onResume, which Android calls after onCreate,
		// shows it.
		pd = new TransparentProgressDialog(this,"Lütfen bekleyiniz...",true);
		
		liste = (JazzyListView)findViewById(R.id.liste);
		liste.setTransitionEffect(5);
		// Stays hidden until Connection reports at least one cart item.
		liste.setVisibility(View.GONE);
	}
	
	/**
	 * Loads the cart. It returns true when the server answered, hata when the connectivity page
	 * passed but XMLParser.isOnline() or the cart request failed, and false when the page did not
	 * read ONLINE or anything threw.
	 */
	private class Connection extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... args) 
		{
			String onLine = "false";
			
			try 
			{				
				// The probe body is read line by line and joined with no separators, since
				// readLine strips line ends. So ONLINE followed by a newline still passes, but any
				// other text leaves the result at false.
				String link="http://connection-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// Times are in milliseconds: 10 s to read and 15 s to connect. A timeout throws
				// and ends in the catch below as false.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				InputStream is;
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				String webPage = "";
				String data = "";
	
				while ((data = reader.readLine()) != null) 
				{
					webPage += data;
				}
						
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					
					if(parser.isOnline())
					{
						String xml;
						Document doc;
						NodeList nl;
						
						xml = post();
						
						// post() returns the literal fail after protocol or I/O errors, so that
						// value is handled like a missing reply.
						if(xml != null && !xml.contentEquals("fail"))
						{
							// A fresh list is started so that a reload never appends to the rows
							// of an earlier load.
							cartItems = new ArrayList<SepetItem>();
							
							// Drops everything up to and including the first '>' before parsing,
							// so <?xml version="1.0"?><rows>... becomes <rows>... With no '>' at
							// all, indexOf gives -1 and substring(0) keeps the whole string.
							String responseBody = xml.substring(xml.indexOf(">")+1);
							doc = parser.getDomElement(responseBody);
							nl = doc.getElementsByTagName("row");
							
							// Each row overwrites all four respart values, so when the reply has
							// several rows only the last one's values remain.
							for (int i = 0; i < nl.getLength(); i++) 
							{				
								Element e = (Element) nl.item(i);
								
								respart1 = StartMain.base64Decode(parser.getValue(e,"part1"));
								respart2 = StartMain.base64Decode(parser.getValue(e,"part2"));
								respart3 = StartMain.base64Decode(parser.getValue(e,"part3"));
								respart4 = StartMain.base64Decode(parser.getValue(e,"part4"));
							}
							
							// An empty item list leaves cartItems empty, and onPostExecute handles
							// that by hiding the list.
							if(!respart1.contentEquals(""))
							{
								// Items are separated by [##] and the fields inside an item by
								// [#]. For example, a[#]b[#]c[##]d splits into two items, the
								// first holding the fields a, b and c.
								String[] info = respart1.split("\\[##\\]");
								
								for(int k=0;k<info.length;k++)
								{
									String[] temp = info[k].split("\\[#\\]");
									
									// Fields reach SepetItem by position. Any of the eleven slots
									// that temp lacks becomes an empty string, including trailing
									// empty fields that split drops, so the item d above yields d
									// followed by ten empty strings.
									SepetItem ml = new SepetItem(temp.length>0?temp[0]:"",temp.length>1?temp[1]:"",temp.length>2?temp[2]:"",
											temp.length>3?temp[3]:"",temp.length>4?temp[4]:"",temp.length>5?temp[5]:"",temp.length>6?temp[6]:"",temp.length>7?temp[7]:"",temp.length>8?temp[8]:"",
											temp.length>9?temp[9]:"",temp.length>10?temp[10]:"");
									
									cartItems.add(ml);
								}
							}
							
							onLine = "true";
						}
						else
						{
							onLine = "hata";
						}
					}
					else
					{
						onLine = "hata";
					}
				}
			}
			catch(Exception e) 
			{
				// Any exception from the probe, the post, the parsing or the splitting ends here
				// as false, which onPostExecute treats the same as hata.
				onLine = "false";
			}
			
			return onLine;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (pd != null) 
			{
	            pd.dismiss();
	        }
			
			// Both hata and false fall through to the retry dialog.
			if(result.contentEquals("true"))
			{
				if(cartItems.size()>0)
				{
					liste.setVisibility(View.VISIBLE);
					// A new adapter is built for each load, around the cartItems list as it stands
					// now.
					adapter = new MainAdepter2(YasamMagazaSepet.this,cartItems);
					adapter.notifyDataSetChanged();
					liste.setAdapter(adapter);
					
					// The total comes from respart2 of the same reply. When the cart is empty this
					// line is skipped and the total text keeps its previous value.
					total.setText("₺ "+respart2);
				}
				else
				{
					liste.setVisibility(View.GONE);
				}
			}
			else
			{
				setRefresh();
			}
		}
		
	}

	/**
	 * Offers either to retry the cart load by running Connection again or to leave the screen by
	 * finishing the activity.
	 */
	private void setRefresh()
	{
		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setTitle(getString(R.string.s16))
		.setMessage(getString(R.string.s17))
		.setPositiveButton(getString(R.string.s18), new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mMaterialDialog.dismiss();
				pd.show();	
				new Connection().execute("IMAGE_IDS");
			}
		})
		.setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mMaterialDialog.dismiss();
				finish();
			}
		})
		.show();
	}
	
	/**
	 * The adapter keeps a reference to the list it was given and does not copy it. Reassigning
	 * cartItems later does not change what it shows until a new adapter is set on the list view.
	 */
	class MainAdepter2 extends BaseAdapter 
	{
	    public Activity activity;
	  
	   private LayoutInflater mInflater;
	   private List<SepetItem> mKisiListesi;

	   public MainAdepter2(Activity activity,List<SepetItem> cartItems)
	   {
	      mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      mKisiListesi = cartItems;
	      this.activity = activity;
	   }
	  
	   public int getCount()
	   {
	      return mKisiListesi.size();
	   }
	    
	   public SepetItem getItem(int position)
	   {
	      return mKisiListesi.get(position);
	   }

	   public long getItemId(int position)
	   {
	      // Row ids are simply the positions.
	      return position;
	   }
	    
	   public View getView(int position, View convertView, ViewGroup parent) 
	   {
	      View satirView;  
	      // A new sepet_row view is inflated on every call.
	      satirView = mInflater.inflate(R.layout.sepet_row, null);
	      
	      TextView title = (TextView)satirView.findViewById(R.id.title);
	      TextView count = (TextView)satirView.findViewById(R.id.count);
	      TextView price = (TextView)satirView.findViewById(R.id.price);
	      
	      ImageView img = (ImageView)satirView.findViewById(R.id.img);
	      
	      SepetItem kisi = mKisiListesi.get(position);
	      
	      title.setText(kisi.getProduct_name());
	      // The count label is the s195 string followed directly by the item count, with no
	      // separator added here.
	      count.setText(getString(R.string.s195)+kisi.getProduct_item_count());
	      price.setText("₺ "+kisi.getProduct_total_price());
	       
	      // Picasso loads the product image asynchronously and shows logo1 until the image
	      // arrives.
	      Picasso.with(YasamMagazaSepet.this).load(kisi.getProduct_image())
	      .placeholder(R.drawable.logo1).into(img);
	      
	      return satirView;
	   }
	}
	
	/**
	 * Requests the cart on Connection's background thread. It returns the raw response body, or
	 * fail on ClientProtocolException or IOException; any other runtime exception propagates to
	 * the caller's catch.
	 */
	public String post()
	 {				    
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL);
	    	    
	    String result = "fail";
	    
	    try 
	    {
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	
	    	// param1 carries StartMain.main_user.id and param7 the app language id. The other
	    	// parameters are fixed constants sent as written.
	    	nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	    	nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode("1")));
	    	nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode("0")));
	    	nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode("0")));
	    	nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode("A")));
	    	nameValuePairs.add(new BasicNameValuePair("param6",StartMain.base64Encode("1")));
	    	nameValuePairs.add(new BasicNameValuePair("param7",StartMain.base64Encode(MyApplication.language_id)));
	   	   
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	    
	    	HttpResponse response = httpclient.execute(httppost);
	    	result = EntityUtils.toString(response.getEntity(), "UTF-8");
	    } 
	    catch (ClientProtocolException e)
	    {
	    	e.printStackTrace();
	    	result = "fail";
	    } 
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    	result = "fail";
	    }
	    
	    return result;
	 }
	 
	 /**
	  * Asks the server to delete cart data for StartMain.main_user, sending a fixed value as
	  * param2. It uses the same fail convention as post().
	  */
	 public String postClear()
	 {				    
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL_CLEAR);
	    	    
	    String result = "fail";
	    
	    try 
	    {
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	
	    	nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	    	nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode("2")));
	   	   
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	    
	    	HttpResponse response = httpclient.execute(httppost);
	    	result = EntityUtils.toString(response.getEntity(), "UTF-8");
	    } 
	    catch (ClientProtocolException e)
	    {
	    	e.printStackTrace();
	    	result = "fail";
	    } 
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    	result = "fail";
	    }
	    
	    return result;
	 }
	 
	 /**
	  * Submits the order using the store extra, StartMain.android_id and the static respart1 and
	  * respart2. Those two hold whatever Connection last set, so the order reflects the most
	  * recent cart load.
	  */
	 public String postSend()
	 {				    
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL_SEND);
	    	    
	    String result = "fail";
	    
	    try 
	    {
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	
	    	nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
	    	nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(store)));
	    	nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(respart1)));
	    	nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(respart2)));
	    	nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode(StartMain.android_id)));
	    	nameValuePairs.add(new BasicNameValuePair("param6",StartMain.base64Encode("A")));
	    	nameValuePairs.add(new BasicNameValuePair("param7",StartMain.base64Encode("0")));
	    	nameValuePairs.add(new BasicNameValuePair("param8",StartMain.base64Encode(MyApplication.language_id)));
	   	   
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	    
	    	HttpResponse response = httpclient.execute(httppost);
	    	result = EntityUtils.toString(response.getEntity(), "UTF-8");
	    } 
	    catch (ClientProtocolException e)
	    {
	    	e.printStackTrace();
	    	result = "fail";
	    } 
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    	result = "fail";
	    }
	    
	    return result;
	 }
	
	/**
	 * Wires the header and footer controls. It must run after setContentView and before any
	 * Connection finishes, because onPostExecute writes to total.
	 */
	private void initialize() 
	{
		top_left=(LinearLayout)findViewById(R.id.top_left);
		// The left header closes this screen without any request.
		top_left.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	    	
		top_right=(LinearLayout)findViewById(R.id.top_right);
		// The right header asks for confirmation before Connection2 empties the cart; cancelling
		// only closes the dialog.
		top_right.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				mMaterialDialog.setTitle(getString(R.string.s200))
				.setMessage(getString(R.string.s201))
				.setPositiveButton(getString(R.string.s202), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						pd.show();
						new Connection2().execute("");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}
		});
		
		tv_go=(MyTextView)findViewById(R.id.tv_go);
		// This control asks for confirmation before Connection3 submits the order; cancelling only
		// closes the dialog.
		tv_go.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				mMaterialDialog.setTitle(getString(R.string.s203))
				.setMessage(getString(R.string.s204))
				.setPositiveButton(getString(R.string.s205), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						pd.show();
						new Connection3().execute("");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}
		});
		
		total = (MyTextView)findViewById(R.id.total);
	}
	
	/**
	 * Empties the cart on the server, behind the same gate as Connection. Its status comes from
	 * the reply's part1 instead of from whether a reply arrived.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... args) 
		{
			String onLine = "false";
			
			try 
			{				
				String link="http://connection-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				InputStream is;
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				String webPage = "";
				String data = "";
	
				while ((data = reader.readLine()) != null) 
				{
					webPage += data;
				}
						
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					
					if(parser.isOnline())
					{
						String xml;
						Document doc;
						NodeList nl;
						
						xml = postClear();
						
						if(xml != null && !xml.contentEquals("fail"))
						{
							String responseBody = xml.substring(xml.indexOf(">")+1);
							doc = parser.getDomElement(responseBody);
							nl = doc.getElementsByTagName("row");
							
							for (int i = 0; i < nl.getLength(); i++) 
							{				
								Element e = (Element) nl.item(i);
								
								delPart1 = StartMain.base64Decode(parser.getValue(e,"part1"));
								delPart2 = StartMain.base64Decode(parser.getValue(e,"part2"));
							}
							
							// For example, delPart1 of OK gives true, FAIL gives error, and any
							// other text gives hata.
							onLine = delPart1.contentEquals("OK")==true?"true":delPart1.contentEquals("FAIL")==true?"error":"hata";
						}
						else
						{
							onLine = "hata";
						}
					}
					else
					{
						onLine = "hata";
					}
				}
			}
			catch(Exception e) 
			{
				onLine = "false";
			}
			
			return onLine;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (pd != null) 
			{
	            pd.dismiss();
	        }
			// Checked after dismissing, so that no dialog is opened on an activity that is already
			// finishing.
			if(isFinishing()) return;
			
			if(result.contentEquals("true"))
			{
				// Local state is cleared to match the server before the success dialog appears;
				// that dialog's button then closes the screen.
				cartItems = new ArrayList<SepetItem>();
				liste.setVisibility(View.GONE);
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				mMaterialDialog.setTitle("İŞLEM BAŞARILI !")
				.setMessage("Sepetiniz boşaltılmıştır.")
				.setPositiveButton("Tamam", new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						finish();
					}
				})
				.show();
			}
			else
			{
				// Every status other than true, error included, offers a retry that reloads the
				// cart with Connection rather than repeating the clear.
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						pd.show();	
						new Connection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						finish();
					}
				})
				.show();
			}
		}
		
	}
	
	/**
	 * Submits the order. It uses the same gate and the same OK, FAIL and other-text mapping as
	 * Connection2, applied to sendPart1.
	 */
	private class Connection3 extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... args) 
		{
			String onLine = "false";
			
			try 
			{				
				String link="http://connection-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				InputStream is;
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				String webPage = "";
				String data = "";
	
				while ((data = reader.readLine()) != null) 
				{
					webPage += data;
				}
						
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					
					if(parser.isOnline())
					{
						String xml;
						Document doc;
						NodeList nl;
						
						xml = postSend();
						
						if(xml != null && !xml.contentEquals("fail"))
						{
							String responseBody = xml.substring(xml.indexOf(">")+1);
							doc = parser.getDomElement(responseBody);
							nl = doc.getElementsByTagName("row");
							
							for (int i = 0; i < nl.getLength(); i++) 
							{				
								Element e = (Element) nl.item(i);
								
								sendPart1 = StartMain.base64Decode(parser.getValue(e,"part1"));
								sendPart2 = StartMain.base64Decode(parser.getValue(e,"part2"));
								sendPart3 = StartMain.base64Decode(parser.getValue(e,"part3"));
							}
							
							onLine = sendPart1.contentEquals("OK")==true?"true":sendPart1.contentEquals("FAIL")==true?"error":"hata";
						}
						else
						{
							onLine = "hata";
						}
					}
					else
					{
						onLine = "hata";
					}
				}
			}
			catch(Exception e) 
			{
				onLine = "false";
			}
			
			return onLine;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (pd != null) 
			{
	            pd.dismiss();
	        }
			if(isFinishing()) return;
			
			if(result.contentEquals("true"))
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				// On success the dialog shows the server's sendPart2 text. Confirming finishes
				// this screen and returns to Main.
				mMaterialDialog.setTitle(getString(R.string.s96))
				.setMessage(sendPart2)
				.setPositiveButton(getString(R.string.s12), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						finish();
						Intent intent = new Intent(YasamMagazaSepet.this,Main.class);
						// CLEAR_TOP removes any activities stacked above an existing Main
						// instance, so going back from Main does not return to this cart.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					}
				})
				.show();
			}
			else if(result.contentEquals("error"))
			{
				// error means the server refused the order and sent its own message in sendPart2.
				// Retry sends the order again, while cancel leaves the user on the cart.
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(sendPart2)
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						pd.show();	
						new Connection3().execute("");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}
			else
			{
				// hata and false show the generic connection message instead of a server text, and
				// retry again repeats Connection3.
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSepet.this);
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
						pd.show();	
						new Connection3().execute("");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}
		}
		
	}
}
