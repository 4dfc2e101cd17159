/*
 * Fetches a list of solution entries for the sub_id from the launching intent and shows them as a
 * one-column grid of titled images. onCreate shows a progress dialog and starts Connection. Its
 * background step checks an online status URL, sends the request through post() and parses the
 * base64-encoded reply into the shared solutions list. onPostExecute then attaches SolutionAdapter
 * via components(), or offers a retry. Tapping an entry either opens a PDF link in an external app
 * or shows the entry's HTML in a full-screen dialog.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yonetim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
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

public class YonetimCozumlerimiz extends Activity {
	
	LinearLayout top_left;
	GridView friends;
	/**
	 * Relative endpoint; post() appends it to MyApplication.path to build the request URL.
	 */
	private String URL = "/get_our_solution_data_list.php";
	private String sub_id,main_id;
	/**
	 * Record strings from the last parsed row's part1 field, split on [##]; written by
	 * Connection's background step.
	 */
	public String [] respart1;
	/**
	 * Filled on the background thread in Connection and read on the UI thread by the adapter, the
	 * click listener and the dialog. It stays null until the first successful load, so
	 * components() must not run earlier.
	 */
	public ArrayList<MainMenuItem> solutions;
	private SolutionAdapter adapter;
	private TransparentProgressDialog pd;
	private int width, height;
	MyTextView top_baslik;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.yonetim_main);
			Intent intent = getIntent();
			String name=intent.getStringExtra("title");
			main_id=intent.getStringExtra("main_id");
			sub_id=intent.getStringExtra("sub_id");
			DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        height = displaymetrics.heightPixels;
	        width = displaymetrics.widthPixels;
	        top_left =(LinearLayout)findViewById(R.id.top_left);
	        top_baslik=(MyTextView)findViewById(R.id.top_baslik);
	        top_baslik.setText(name);
	        friends=(GridView)findViewById(R.id.friends);
	        // A single column makes the grid behave as a vertical list.
	        friends.setNumColumns(1);
	        friends.setEmptyView(findViewById(android.R.id.empty));
	        friends.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	// The pref field does double duty. When it contains .pdf it is treated as a
	            	// link and handed to any app that can view it; otherwise it is HTML rendered
	            	// in solutionDialog.
	            	if (solutions.get(position).getPref().contains(".pdf"))
	            	{
	      		      String url = solutions.get(position).getPref();
	      		      Intent i = new Intent(Intent.ACTION_VIEW);
	      		      i.setData(Uri.parse(url));
	      		      startActivity(i);
	            	}
	            	else
	            	{
	            	solutionDialog(position);
	            	}
		        }
		      });
	        top_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	        pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
			pd.show();
			new Connection().execute("IMAGE_IDS");
	 }
	 
	 public void components(){
	    	adapter=new SolutionAdapter(this);
	    	friends.setAdapter(adapter);
		}
	 
	  /**
	   * Runs a blocking form POST, so it is only called from Connection.doInBackground. Each
	   * parameter is base64-encoded through StartMain before the form is URL-encoded as UTF-8.
	   * Returns the raw body, or "fail" on a protocol or I/O error, which the caller maps to
	   * "hata".
	   */
	  public String post() {
			String response = "fail";
			HttpClient httpclient = new DefaultHttpClient();
  		    HttpPost httppost = new HttpPost(MyApplication.path+URL);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(sub_id)));
				nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.main_user.id)));
				nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode("A")));
				nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(MyApplication.language_id)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = httpclient.execute(httppost);
				response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response = "fail";
			} catch (IOException e) {
				e.printStackTrace();
				response = "fail";
			}
			return response;
		}
	  
	  /**
	   * Shows one entry full-screen: its title, its image via Picasso with logo_grey as both
	   * placeholder and error image, and its pref HTML in a WebView with an empty base URL.
	   */
	  public void solutionDialog(final int position) {
			final Dialog solutionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
			solutionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			solutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			solutionDialog.setContentView(R.layout.solution_single);
			solutionDialog.setCancelable(true);
			// The back button dismisses the dialog but taps outside it do not; the dialog's own
			// top_left also closes it.
			solutionDialog.setCanceledOnTouchOutside(false);
			LinearLayout top_left = (LinearLayout) solutionDialog.findViewById(R.id.top_left);
			top_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					solutionDialog.dismiss();
				}
			});
			MyTextView top_baslik = (MyTextView) solutionDialog.findViewById(R.id.top_baslik);
			top_baslik.setText(solutions.get(position).getTitle());
			ImageView img = (ImageView) solutionDialog.findViewById(R.id.img);
			Picasso.with(this)
   		 	.load(solutions.get(position).getImage())
   		 	.placeholder(R.drawable.logo_grey)
   		    .error(R.drawable.logo_grey)
   		    .into(img);
			WebView wv = (WebView) solutionDialog.findViewById(R.id.wv);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.loadDataWithBaseURL("", solutions.get(position).getPref(), "text/html", "UTF-8", "");
			solutionDialog.show();

		}
	  
	  /**
	   * Returns "true" when the list loaded and "hata" when the isOnline check or the POST failed.
	   * Returns "false" when the status URL did not answer exactly ONLINE or when an exception was
	   * thrown before the list finished.
	   */
	  private class Connection extends AsyncTask<String, Void, String> {
			
			@Override
			protected String doInBackground(String... params) {
				String data = "false";
				BufferedReader reader = null;
				try {
					String link = MyApplication.online;
		        	URL url = new URL(link);
			        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			        conn.setReadTimeout(10000);
			        conn.setConnectTimeout(15000);
			        conn.setRequestMethod("GET");
			        conn.setDoInput(true);
			        conn.connect();
			        InputStream is = conn.getInputStream();
			        reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			        String webPage = "";
			        String line = null;
			        // Lines are joined without separators, so a body of ONLINE followed by a
			        // newline still compares equal below.
			        while ((line = reader.readLine()) != null) {
			            webPage += line;
			        }
					if (webPage.contentEquals("ONLINE")){
						XMLParser parser = new XMLParser();
						if (parser.isOnline())	{
							String resp = post();
							if (resp == null || resp.contentEquals("fail")) return "hata";
							else {
								solutions = new ArrayList<MainMenuItem>();
								// Drops everything up to and including the first '>', e.g. a
								// leading <?xml ...?> declaration, before DOM parsing.
								resp = resp.substring(resp.indexOf(">") + 1);
								Document doc = parser.getDomElement(resp);
								NodeList nl = doc.getElementsByTagName("row");
								// Each row overwrites respart1, so only the last row's part1 is
								// used. With no rows, respart1 keeps its previous value (null on
								// the first load); a null here makes the check below throw, and
								// the catch leaves the result "false".
								for (int i = 0; i < nl.getLength(); i++) {
									Element e = (Element) nl.item(i);
									respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
								}
								// Splitting an empty string yields one empty record, so this check
								// leaves solutions empty and lets the grid's empty view show.
								if (!respart1[0].contentEquals("")) {
									for (int i = 0; i < respart1.length; i++) {
										String[] fields = respart1[i].split("\\[#\\]");
										// Fields are separated by [#], and missing trailing fields
										// default to "". For "A[#]B" the item gets A, B and five
										// empty strings. String.split also drops trailing empty
										// fields, so "A[#]B[#]" gives the same result.
										MainMenuItem ml = new MainMenuItem(fields.length>0?fields[0]:"",fields.length>1?fields[1]:"",fields.length>2?fields[2]:"",fields.length>3?fields[3]:"",fields.length>4?fields[4]:"",fields.length>5?fields[5]:"",fields.length>6?fields[6]:"");
										solutions.add(ml);
									}
								}
								data = "true";
							}
						} else data = "hata";
					} else data = "false";
				} catch (Exception ex) { ex.printStackTrace(); }
				return data;
			}
			// This is in the UI thread, so we can mess with the UI
			protected void onPostExecute(String result) {
				if (pd!=null) pd.dismiss();
				// Any result other than "true" leads to the retry dialog below.
				if (result.contentEquals("true")) {
				pd.dismiss();
				components();
				} else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(YonetimCozumlerimiz.this);
					mMaterialDialog.setTitle(getString(R.string.s16))
						    .setMessage(getString(R.string.s17))
						    .setPositiveButton(getString(R.string.s18), new OnClickListener() {
						        @Override
						        public void onClick(View v) {
						        	mMaterialDialog.dismiss();
									pd.show();
									// Retry reruns the whole check-and-fetch sequence with a new
									// task, since an AsyncTask instance can execute only once.
									new Connection().execute("IMAGE_IDS");
						        }
						    })
						    .setNegativeButton(getString(R.string.s15), new OnClickListener() {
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
	   * Reads the activity's solutions list directly, so it must be created only after Connection
	   * has filled it; item ids are simply positions.
	   */
	  class SolutionAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
	        Activity activity;

		    public SolutionAdapter(Activity a) {
		    	mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	activity=a;
		    }

		    public class ViewHolder {
		        public MyTextView title;
		        public ImageView img;
		    }
		    public int getCount() {
		    	return solutions.size();
		    }

		    public MainMenuItem getItem(int position) {
		        return solutions.get(position);
		    }
	        
		    public long getItemId(int position) {
		    	return position;
		    }
	        
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View vi=convertView;
		        ViewHolder holder;
		        if(convertView==null){
		        	// Rows are inflated without a parent; a recycled convertView carries its
		        	// ViewHolder in its tag.
		        	vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.solutions_row, null);
		            holder = new ViewHolder();
		            vi.setTag( holder );
			    } else {
			    	holder = (ViewHolder) vi.getTag();
			    }
		        
            	holder.title=(MyTextView)vi.findViewById(R.id.title);
            	holder.img=(ImageView)vi.findViewById(R.id.img);
			    holder.title.setText(solutions.get(position).getTitle());
			    // Ion loads the thumbnail center-cropped, showing logo1 while loading and on
			    // error.
			    Ion.with(holder.img).centerCrop().error(R.drawable.logo1).placeholder(R.drawable.logo1).load(solutions.get(position).getImage());
		        vi.setAlpha(1f);
		        return vi;
		    }
		}

}
