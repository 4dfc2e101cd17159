/*
 * Shows the signed-in user's gifts in a horizontal list, each with a QR code, and sends scanned QR
 * codes to the server. onCreate shows a progress dialog, binds the views and starts Connection.
 * Connection checks a status endpoint, posts user and device values through post(), and parses the
 * reply into GetGift records in menulist. Its onPostExecute then either fills GiftAdapter or shows
 * the empty layout. A scan result reaching onActivityResult starts Connectionqr. It posts the code
 * through postqr() and keeps the last row's four parts in the partqr fields. It then maps part1 to
 * a dialog, a delayed Survey launch or an ad. Dialogs and child activities are built on
 * getParent(), so this activity expects to run inside a hosting ActivityGroup.
 */
package tr.brirovex.istanbul.mplus_mobil.app.promotion;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

import tr.brirovex.classes.GetGift;
import tr.brirovex.extras.HorizontalListView;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.QRCodeEncoder;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.SelfAd;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.Survey;

public class Mygifts extends ActivityGroup {
	
	/*Gift List*/
	 String URL = "/account_panel/get_gift_list.php";
	 /**
	  * Rebuilt on each successful Connection run by fillMenu; GiftAdapter holds the same list
	  * reference as menulist.
	  */
	 private GiftAdapter adapter;
     private TransparentProgressDialog pd;
     private ProgressDialog pdConnection;
     XMLParser parser;
     /**
      * Only part1 is written here: it holds the decoded record string of the row being read in
      * Connection's loop, and each row overwrites it.
      */
     String part1, part2,part3,part4,part5;
     /**
      * Filled on the background thread in Connection.doInBackground and read on the UI thread by
      * fillMenu, which runs only after onPostExecute receives "true".
      */
     List<GetGift> menulist;	 
     private HorizontalListView promosyonlist;
    
     /*Qr Code Scan*/
     static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
     
     /**
      * Shared by all rows: getView overwrites it for every row, which is why each row copies it
      * into a local before wiring its enlarge click.
      */
     Bitmap bitmap ;
     LinearLayout hediye_var, hediye_yok,top_left;
     
     /*Qr code sent webservice*/
     String URL_QR = "/account_panel/get_result_of_scanned_qr_code.php";
     /**
      * Written by Connectionqr on the background thread and read later on the UI thread by
      * onPostExecute and its delayed runnable. partqr1 is the status, partqr2 the dialog message,
      * and partqr4 is copied into survey.
      */
     public String partqr1, partqr2,partqr3,partqr4;
     /**
      * Set in onActivityResult and read by postqr() on the Connectionqr background thread, so it
      * must be assigned before that task starts.
      */
     String scannedCode = null;
     
     /*Survey*/
     public static String survey;
     String survey_link, survey_status;
 	private int SURVEY_REQUEST_CODE = 1001;
 	
 	/**
 	 * Gates selfAd() after a completed survey and after an "extn_prm" result with an empty
 	 * partqr2. As a field it starts out false.
 	 */
 	public boolean showAd;
    

	/**
	 * The order matters: initialize() must bind top_left before component_events() attaches its
	 * listener, and pd is shown before Connection starts because only onPostExecute dismisses it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         pd = new TransparentProgressDialog(getParent(), "", true);
		pd.show();
		setContentView(R.layout.my_gifts);
		initialize();
		component_events();
		new Connection().execute("IMAGE_IDS");
		
   }	
	
	/**
	 * Back navigation is delegated to PromosyonParent.group instead of finishing this activity, so
	 * the hosting group decides which screen returns.
	 */
	private void component_events() {

		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PromosyonParent.group.back();
			}
		});
		
		
	}

	private void initialize() {
		
		hediye_var = (LinearLayout) findViewById(R.id.hediye_var);
		hediye_yok = (LinearLayout) findViewById(R.id.hediye_yok);
		
		promosyonlist = (HorizontalListView) findViewById(R.id.prolist);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		
	}
	
	/**
	 * Runs on the calling thread, here Connection's background thread, and blocks there. It sends
	 * five base64-encoded form fields: param2 and param3 both carry android_id, and param4 is
	 * always the constant "A". It returns the UTF-8 body, or "fail" when a ClientProtocolException
	 * or IOException occurs.
	 */
	public String post() {
		String postr="fail";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			postr = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return postr;
	}
	
	/**
	 * doInBackground yields one of four strings for onPostExecute: "true" after parsing, "bos"
	 * when a row's part1 is empty, "hata" when XMLParser reports offline or post() returns null or
	 * "fail", and "false" when the status body is not ONLINE or an exception is thrown.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		

		protected String doInBackground(String... strings) {
			String result="false";
			try {
				String link = "https://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));

				String data = "";
				String webPage = "";
				// Lines are joined with no separator, so a body of "ONLINE" followed by a newline
				// still becomes exactly "ONLINE" and passes the check below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (parser.isOnline()) {

						String xml = post();

						if (xml != null && !xml.contentEquals("fail")) {

							// Drops everything up to and including the first '>'. For example,
							// "<?xml version=\"1.0\"?><rows>…" becomes "<rows>…". With no '>' at
							// all, indexOf gives -1, the start index is 0 and the whole reply is
							// kept.
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = doc.getElementsByTagName("row");

							menulist = new ArrayList<GetGift>();

							for (int j = 0; j < nl.getLength(); j++) {
								Element e = (Element) nl.item(j);

								part1 = StartMain.base64Decode(parser.getValue(e, "part1"));


								// An empty part1 in any row ends the task with "bos", even when
								// earlier rows were already added to menulist. onPostExecute then
								// only swaps layouts and never shows those rows.
								if (part1.contentEquals("") || part1 == null) {
									return "bos";
								}

								// Records are separated by "[##]" and fields by "[#]". For
								// example, "A[#]…[#]L[##]B[#]…" gives two records, each of which
								// must split into at least twelve fields.
								String[] records = part1.split("\\[##\\]");

								for (int i = 0; i < records.length; i++) {

									GetGift gift = null;
									// The limit keeps trailing empty fields, such as a gift with no
									// links or action; a record with fewer than twelve fields is
									// skipped.
									String[] fields = records[i].split("\\[#\\]", -1);
									if (fields.length > 11) {
										gift = new GetGift(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7],
												fields[8], fields[9], fields[10], fields[11]);
										menulist.add(gift);
									}
								}

							}
							// Also returned when the reply has no row elements. The list layout is
							// then shown with an empty adapter rather than the empty-state layout.
							return "true";

						} else
							return "hata";
					} else
						return "hata";

				} else
					return "false";

			} catch (Exception e) { }
			// Reached only when an exception was swallowed above, so any network or parse failure
			// reports "false".
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is dismissed for every result, including "false", which has no branch below and
			// so leaves the layouts and dialogs untouched.
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true")) {

				hediye_var.setVisibility(View.VISIBLE);
				hediye_yok.setVisibility(View.GONE);

				fillMenu();

			} else if (result.contentEquals("hata")) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
						mMaterialDialog.setTitle("Hata Olu\u00c5\u0178tu..!")
						.setMessage("L\u00c3\u00bctfen tekrar deneyiniz.")
						.setPositiveButton("Tamam", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						})
						.setCanceled(true)
						.setCanceledOnTouchOutside(true)
						.show();

			} else if (result.contentEquals("bos")) {

				hediye_yok.setVisibility(View.VISIBLE);
				hediye_var.setVisibility(View.GONE);

			}
		}
	}
	
	
	/**
	 * Builds a new adapter on each call instead of updating an existing one, so the list always
	 * reflects the menulist just parsed.
	 */
	private void fillMenu() {

		adapter = new GiftAdapter(Mygifts.this, menulist);
		 promosyonlist.setAdapter(adapter);
		 adapter.notifyDataSetChanged();
	}
	
	 
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        // Only a non-empty scan result is sent to the server. A cancelled scan clears
	        // scannedCode. Any other result code shows the "result" extra as a toast.
	        if (requestCode == PromosyonParent.CHECK_REQUEST_CODE) {
	            if (resultCode == RESULT_OK) {
	                scannedCode = intent.getStringExtra("result");
	                if (scannedCode != null && !scannedCode.contentEquals("")) {
	                	 new Connectionqr().execute("IMAGE_IDS");
	                	
					}
	            } else if (resultCode == RESULT_CANCELED) {
	                scannedCode = "";
	            } else {
	            	 scannedCode = intent.getStringExtra("result");
			       	 Toast.makeText(Mygifts.this, scannedCode, Toast.LENGTH_SHORT).show();
	            }
	        }
	        // A survey result of RESULT_OK shows the ad only when showAd is set. RESULT_CANCELED
	        // closes this activity.
	        if(requestCode == PromosyonParent.SURVEY_REQUEST_CODE){
				if (resultCode == RESULT_OK) {
					if (showAd) {
						selfAd();			
					}
				}
				if (resultCode==RESULT_CANCELED)
				{
					finish();
				}
			}
	       
	        
	    }
	 
	 
	 /**
	  * Blocks its calling thread, here Connectionqr's background thread, and posts the scanned
	  * code as param1 and the user id as param2, both base64-encoded. It returns "fail" on a
	  * ClientProtocolException or IOException.
	  */
	 public String postqr() {
			String postr="fail";

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MyApplication.path + URL_QR);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(scannedCode)));
				nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
				

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				postr = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return postr;
		}
	 
	 /**
	  * Same status check as Connection. The reply's last row decides the outcome string, and
	  * onPostExecute turns that string into a dialog, a delayed survey or ad step, or the
	  * connection-error dialog.
	  */
	 private class Connectionqr extends AsyncTask<String, Void, String> {
			
			protected String doInBackground(String... strings) {
				String result="false";
				try {
					String link = "https://status.example/check_con.php";
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();

					BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));

					String data = "";
					String webPage = "";
					while ((data = reader.readLine()) != null) {
						webPage += data;
					}
					if (webPage.contentEquals("ONLINE")) {

						parser = new XMLParser();

						if (parser.isOnline()) {

							String xml = postqr();

							if (xml != null) {

								// Same header stripping as in Connection: text up to the first '>'
								// is removed before DOM parsing.
								String responseBody = xml.substring(xml.indexOf(">") + 1);
								Document doc = parser.getDomElement(responseBody);
								NodeList nl = doc.getElementsByTagName("row");

								// Reset before the loop so a status left from an earlier scan
								// cannot decide this one. partqr2 to partqr4 are not reset and
								// keep earlier values when no row arrives.
								partqr1 = "";
								for (int i = 0; i < nl.getLength(); i++) {
									Element e = (Element) nl.item(i);
									partqr1 = StartMain.base64Decode(parser.getValue(e, "part1"));
									partqr2 = StartMain.base64Decode(parser.getValue(e, "part2"));
									partqr3 = StartMain.base64Decode(parser.getValue(e, "part3"));
									partqr4 = StartMain.base64Decode(parser.getValue(e, "part4"));
								}
								// Only the part1 of the last row decides the outcome. Any other
								// text, or no row, maps to the empty string, which falls into the
								// final else branch of onPostExecute.
								return partqr1.contentEquals("OK") ? "true" : partqr1.contentEquals("FAIL") ? "fail"
										: partqr1.contentEquals("USED_CODE") ? "used_code"
												: partqr1.contentEquals("EXTN_PRM") ? "extn_prm"
														: partqr1.contentEquals("NO_CODE") ? "no_code" : "";

							} else
								return "hata";
						} else
							return "hata";

					} else
						return "false";

				} catch (Exception e) { }
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (pd != null) {
					pd.dismiss();
				}

				// The result string only picks the branch. Message text always comes from partqr2,
				// and some branches also take the title from partqr1.
				if (result.contentEquals("true")) {

					final MaterialDialog mMaterialDialog = new MaterialDialog(
							getParent());
					mMaterialDialog.setTitle("Tebrikler..!")
							.setMessage(partqr2)
							.setPositiveButton("Tamam", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
					


				} else if (result.contentEquals("fail")) {

					final MaterialDialog mMaterialDialog = new MaterialDialog(
							getParent());
					mMaterialDialog.setTitle("Hata Olu\u00c5\u0178tu..!")
							.setMessage(partqr2)
							.setPositiveButton("Tamam", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
					

				} else if (result.contentEquals("used_code")) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							getParent());
					// The title is the raw status text itself, for example "USED_CODE", since
					// partqr1 is what the background step compared.
					mMaterialDialog.setTitle(partqr1)
							.setMessage(partqr2)
							.setPositiveButton("Tamam", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
					

				} else if (result.contentEquals("used_code")) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							getParent());
					mMaterialDialog.setTitle(partqr1)
							.setMessage(partqr2)
							.setPositiveButton("Tamam", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();

				} else if (result.contentEquals("extn_prm")) {
				
					// partqr4 is published through the static survey field before the one-second
					// delay, so it is already set when Survey may be started.
					survey = partqr4;
					// Created on the UI thread inside onPostExecute, so the runnable posted here
					// runs on the main thread 1000 ms later.
					final Handler handler = new Handler();
					   handler.postDelayed(new Runnable() {
						   
					   @Override
					  public void run() {
					    			 // An empty partqr2 means no survey: selfAd() runs only if
					    			 // showAd is set. Otherwise Survey is started through the
					    			 // parent with PromosyonParent.SURVEY_REQUEST_CODE, the code
					    			 // onActivityResult's survey branch checks.
					    			 if (partqr2.contentEquals("") || partqr2==null ) {
					                     if (showAd) {
					                    	 selfAd();
					 					}
									} else {
										Intent i = new Intent(getParent(), Survey.class);
										getParent().startActivityForResult(i, PromosyonParent.SURVEY_REQUEST_CODE);
									}
					  }
					   }, 1000);
				} else if (result.contentEquals("no_code")) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							getParent());
					mMaterialDialog.setTitle(partqr1)
							.setMessage(partqr2)
							.setPositiveButton("Tamam", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
					

				} else {
					// Catches every other result: "false", "hata" and the empty string produced
					// for an unknown or missing part1.
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							getParent());
					mMaterialDialog.setTitle("Ba\u00c4\u0178lant\u00c4\u00b1 Hatas\u00c4\u00b1..!")
							.setMessage("Ba\u00c4\u0178lant\u00c4\u00b1 ayarlar\u00c4\u00b1n\u00c4\u00b1z\u00c4\u00b1 kontrol edip tekrar deneyin.")
							.setPositiveButton("Tamam", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true)
							.show();
					

				}
			}
		}
	 
	 
	 /**
	  * The intent is built with the parent as context but started from this activity.
	  */
	 public void selfAd(){
			Intent in = new Intent(getParent(), SelfAd.class);
			startActivity(in);
			
		}
	 
	 
	 /**
	  * Adapter over the gift list passed in; it keeps that reference, so later changes to the same
	  * list show after notifyDataSetChanged.
	  */
	 public class GiftAdapter extends BaseAdapter {

			LayoutInflater inflater;
			Activity activity;

			List<GetGift> menu;

			public GiftAdapter(Activity activity, List<GetGift> menu) {
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.activity = activity;

				this.menu = menu;
			}

			@Override
			public int getCount() {
				return menu.size();
			}

			@Override
			public Object getItem(int position) {
				return menu.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Row ids are positions, so they are stable only while the list order does not
				// change.
				return position;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View rowView;

				// Each call inflates a fresh row and ignores convertView, so scrolling back
				// rebuilds the views and re-encodes the QR bitmap every time.
				rowView = inflater.inflate(R.layout.mygift_row, null);
				
				MyTextView pro_count = (MyTextView) rowView.findViewById(R.id.count);
				MyTextView pro_date = (MyTextView) rowView.findViewById(R.id.data);
				MyTextView pro_desc = (MyTextView) rowView.findViewById(R.id.desc);
				MyTextView statu = (MyTextView) rowView.findViewById(R.id.statu);
				ImageView qr = (ImageView) rowView.findViewById(R.id.qr);
				ImageView gift_img = (ImageView) rowView.findViewById(R.id.image);
				LinearLayout statu_text = (LinearLayout) rowView.findViewById(R.id.statu_text);
				LinearLayout makebig = (LinearLayout) rowView.findViewById(R.id.makebig);
			
				GetGift liste = menu.get(position);
				
				// Positions are zero-based, so the first gift is shown as "1".
				pro_count.setText(Integer.toString(position+1));
				
				pro_date.setText(liste.getReg_date());

				// The status text "0" hides the status block, and any other value is shown as it
				// is.
				if (!liste.getGift_status().contentEquals("0")) {
					statu_text.setVisibility(View.VISIBLE);	
					statu.setText(liste.getGift_status());
				} else {
					statu_text.setVisibility(View.GONE);
				}
				
				// Ion loads the image asynchronously into gift_img and shows place_holder both
				// while loading and when the load fails.
				Ion.with(gift_img).fitCenter()
				.placeholder(R.drawable.place_holder)
				.error(R.drawable.place_holder)
				.load(liste.getGift_image());

				pro_desc.setText(liste.getGift_detail());
				
								// Encodes the gift code as a text QR code at a 500-pixel
								// dimension, built for this row only.
								QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
										liste.getGift_code(), null, "TEXT_TYPE",
										BarcodeFormat.QR_CODE.toString(), 500);

								// On WriterException the row's qr view keeps whatever the layout
								// gave it, and the stack trace is printed.
								try {
									bitmap = qrCodeEncoder.encodeAsBitmap();
									qr.setImageBitmap(bitmap);
								} catch (WriterException e1) {
									e1.printStackTrace();
								}
								
				// keep this row's code for the enlarge action
				final Bitmap rowBitmap = bitmap;
								
				// The enlarge action compresses this row's copied bitmap to PNG and passes the
				// bytes as the "byteArray" extra to ShowQRCode.
				makebig.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							
						Intent i = new Intent(getParent(),
								ShowQRCode.class);
						// put a Bitmap into intent
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						// PNG is lossless, so Android ignores the quality argument of 50 for this
						// format.
						rowBitmap.compress(Bitmap.CompressFormat.PNG, 50, bs);
						i.putExtra("byteArray", bs.toByteArray());
						startActivity(i);
					}
				});
								
				return rowView;
			}

		}
	
}
