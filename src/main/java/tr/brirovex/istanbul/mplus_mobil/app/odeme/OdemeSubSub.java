/*
 * Shows one item passed in as an intent extra, lets the user set the amount to pay, and pays it
 * with a stored card. On start, Connection checks a status page and posts the item and main_item
 * fields to URL. Its reply fills respart1-3, and components() then loads respart1 into the WebView
 * and respart2 into the amount field. The pay button opens menuDialog, which sets payment_type and
 * then opens cardDialog. Confirming a card saves the selection, builds card_information and runs
 * Connection2 (type 1, URL_CASH) or Connection3 (type 2, URL_TAKSIT), whose replies show a dialog
 * or start P3D_Garanti or P3D_Nkolay. Card listing, selection and deletion all work on the shared
 * MyApplication.CARD, which is written back as JSON under the key CARD.
 */
package tr.brirovex.istanbul.mplus_mobil.app.odeme;

import static tr.brirovex.istanbul.mplus_mobil.app.StartMain.base64Decode;
import static tr.brirovex.istanbul.mplus_mobil.app.StartMain.base64Encode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import tr.brirovex.classes.CardItem;
import tr.brirovex.classes.MainOdemeItem;
import tr.brirovex.classes.OdemeSubItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.finans.MainFinans;

public class OdemeSubSub extends Activity {

	MyTextView top_baslik;
	private MyTextView tv_odeme, tv_finans;
	private EditText total;
	
	private ListView list_card;
	private LazyCard card_adapter;
	WebView wv;
	/**
	 * Amount to pay. components() sets it from respart2, and the amount field's TextWatcher keeps
	 * it in step with the field, so it is 0 whenever the field text does not parse. postCash and
	 * postTaksit send it formatted to two places.
	 */
	double total_payment = 0.0;
	
	OdemeSubItem item;
	MainOdemeItem main_item;
	LinearLayout top_left;
	/**
	 * Path appended to MyApplication.path by post(); postCash and postTaksit join URL_CASH and
	 * URL_TAKSIT the same way.
	 */
	private String URL = "/VPOS/get_accounting_details.php";
	
	/**
	 * True while the card dialog is in delete mode, which makes LazyCard show each row's delete
	 * control and hide its selection mark. cardDialog resets it to false each time it opens.
	 */
	private boolean editing;
	private TransparentProgressDialog pd;
	/**
	 * Built by getCardInfo just before Connection2 or Connection3 starts; of the two requests,
	 * only postCash sends it.
	 */
	String card_information = "";
	
	/**
	 * Set from item and total_payment when the pay button is tapped, then sent by both payment
	 * requests; amounts is also handed to P3D_Nkolay.
	 */
	protected String names;
	protected String amounts;
	protected String ids;
    private Dialog cardSelectionDialog;
    /**
     * Index into MyApplication.CARD.getCards() of the row the user tapped, or -1 for none. It is
     * shifted when a card before it is deleted, so it keeps pointing at the same card.
     */
    private int selected_card;
	
    private String URL_CASH = "/VPOS/send_debt_cash_payment_request.php";
    private String URL_TAKSIT = "/VPOS/send_debt_installment_payment_request.php";

    /**
     * A value of 1 routes the chosen card to Connection2 and 2 routes it to Connection3. Any other
     * value makes the select button store the card without starting a payment.
     */
    protected int payment_type;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_odeme_sub_sub);
		
		// The launching intent must carry both serializable extras. item is used right below, and
		// main_item is used by every request.
		item = (OdemeSubItem) getIntent().getExtras().getSerializable("item");
		main_item = (MainOdemeItem) getIntent().getExtras().getSerializable("main_item");
		
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(item.getProj_name());
			
		total = (EditText) findViewById(R.id.total);
		// With these arguments, the filter accepts a keystroke while the existing text has at most
		// 19 integer digits and at most one decimal digit, so typing stops at 20 and 2.
		total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(20, 2)});
		
		tv_odeme = (MyTextView) findViewById(R.id.tv_odeme);
		tv_odeme.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The values are captured at tap time, so both payment requests send what was
				// current when payment started.
				ids = item.getProj_id();

				names = item.getProj_name();
				amounts = StartMain.formatFigureTwoPlaces(total_payment);
				// A total that formats to exactly ".00" only produces a notice; any other amount
				// opens the payment-type menu.
				if(amounts.contentEquals(".00")){
					final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
					mMaterialDialog.setTitle(OdemeSubSub.this.getString(R.string.s244))
						.setMessage(getString(R.string.s245))
						.setPositiveButton(getString(R.string.s12), new OnClickListener(){
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}})
					.show();
				}else{
					menuDialog();
				}
				
			}
			
		});
		
		tv_finans = (MyTextView) findViewById(R.id.tv_finans);
		tv_finans.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OdemeSubSub.this, MainFinans.class);
				startActivity(i);
			}
			
		});
		
		
		wv = (WebView)findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);  
		wv.setBackgroundColor(Color.WHITE);
		top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
		
		// Shown before the first request. Connection.onPostExecute dismisses it, and the retry
		// button shows it again.
		pd = new TransparentProgressDialog(OdemeSubSub.this, "Lütfen bekleyiniz...", true);
		pd.show();
		// Loads the item details in the background; components() runs only after this task
		// succeeds.
		new Connection().execute("IMAGE_IDS");
	}
	
	public void components(){
		// Called from Connection.onPostExecute once respart1 and respart2 are filled. respart1 is
		// rendered as HTML in the WebView, and respart2 becomes the editable amount.
		wv.loadDataWithBaseURL("", respart1, "text/html", "UTF-8", "");
		total.setText(respart2);
		try{
			// If respart2 does not parse, total_payment keeps its previous value, which is 0.0 on
			// first load.
			total_payment = Double.parseDouble(respart2);
		}catch(Exception e){}
		
		// The watcher is added after setText, so filling in respart2 does not trigger it. From
		// then on, every edit replaces total_payment.
		total.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				total_payment = 0;
				double amount = 0.0;
				try{
					// Empty text or a lone "." fails to parse and leaves amount at 0.0. For
					// example, clearing the field sets total_payment to 0.
					amount = Double.parseDouble(s.toString());
				}catch(Exception e){}
				total_payment = amount;
			}
			
		});
	}
	
	/**
	 * Runs on Connection's background thread. It Base64-encodes the user id, main_item's id,
	 * contact, site and flat fields, item's id and name, a fixed "A" and the language id, then
	 * posts them to MyApplication.path + URL. It returns the response body, or "fail" on a
	 * protocol or I/O error.
	 */
	public String post() {                            
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL);
	    String res = null;
	    try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(StartMain.main_user.id))); 
			nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(main_item.getId()))); 
			nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(main_item.getContact_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(main_item.getContact_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param5", base64Encode(main_item.getSite_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param6", base64Encode(main_item.getSite_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param7", base64Encode(main_item.getFlat_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param8", base64Encode(main_item.getFlat_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param9", base64Encode(item.getProj_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param10", base64Encode(item.getProj_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param11", base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param12", base64Encode(MyApplication.language_id)));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	        HttpResponse response = httpclient.execute(httppost);
	        res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8); 
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	        res = "fail";
	    } catch (IOException e) {
	        e.printStackTrace();
	        res  = "fail";
	    }
	    return res;
	}  
	
	/**
	 * Builds a full-screen dialog offering two payment types. Each option records payment_type
	 * before cardDialog opens, while tapping the background layout or op_close only dismisses the
	 * dialog.
	 */
	private void menuDialog(){
		  
       final Dialog paymentTypeDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
       paymentTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       paymentTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       paymentTypeDialog.setContentView(R.layout.action_curier);
       paymentTypeDialog.setCancelable(true);
       paymentTypeDialog.setCanceledOnTouchOutside(false);
       LinearLayout ll_main = (LinearLayout) paymentTypeDialog.findViewById(R.id.ll_main);
       ll_main.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
               paymentTypeDialog.dismiss();
         }
       });

       MyTextView op_close = (MyTextView) paymentTypeDialog.findViewById(R.id.op_close);
       op_close.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
             	paymentTypeDialog.dismiss();
             }
           });

       MyTextView op_camera = (MyTextView) paymentTypeDialog.findViewById(R.id.op_camera);
       op_camera.setText(getString(R.string.s233));
       op_camera.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
                     paymentTypeDialog.dismiss();
                     // Type 1 makes the card dialog's select button start Connection2 against
                     // URL_CASH.
                     payment_type = 1;
                     cardDialog();
             }
           });

       MyTextView op_gallery = (MyTextView) paymentTypeDialog.findViewById(R.id.op_gallery);
       op_gallery.setText(getString(R.string.s234));
       op_gallery.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
                   paymentTypeDialog.dismiss();
                   // Type 2 makes the select button start Connection3 against URL_TAKSIT.
                   payment_type = 2;
                   cardDialog();
             }
           });
       

       paymentTypeDialog.show();
 }
	
	@Override
	protected void onResume() {
		// card_adapter is null until cardDialog first runs. After that, a fresh adapter is
		// attached on each resume, so cards added in CrediCart appear when the user returns to the
		// dialog.
		super.onResume();
		
		if(card_adapter != null){
			card_adapter = new LazyCard(OdemeSubSub.this);
			list_card.setAdapter(card_adapter);
			card_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the card picker over MyApplication.CARD. It clears editing and selected_card first, so
	 * each opening starts with no card marked; pressing select without tapping a row stores a null
	 * selection.
	 */
	private void cardDialog(){
		  
		editing = false;
		selected_card = -1;
       cardSelectionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
       cardSelectionDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
       cardSelectionDialog.setContentView(R.layout.dialog_selection_card);
       cardSelectionDialog.setCancelable(true);
       cardSelectionDialog.setCanceledOnTouchOutside(false);
       

	   MyTextView tv_close = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_close);
	   tv_close.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			cardSelectionDialog.dismiss();
		}
		   
	   });
	   
       final MyTextView tv_edit = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_edit);
       tv_edit.setText(getString(R.string.s4));
       tv_edit.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Toggling only flips editing and redraws the list; LazyCard.getView reads the flag to
			// show or hide each row's delete control.
			editing = !editing;
			if(editing){
				tv_edit.setText(getString(R.string.s15));
			}else{
				tv_edit.setText(getString(R.string.s4));
			}
			card_adapter.notifyDataSetChanged();
		}
    	   
       });
       
       MyTextView tv_new_card = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_new_card);
       tv_new_card.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// New cards are added in CrediCart, and onResume refreshes the list when this activity
			// comes back to the front.
			Intent intent = new Intent(OdemeSubSub.this, CrediCart.class);
			startActivity(intent);
		}
    	   
       });
       
       MyTextView tv_select_card = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_select_card);
       tv_select_card.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			//Select Card
			if(selected_card > -1){
				// The choice is saved even if no payment follows; with -1, the saved selection is
				// cleared to null.
				MyApplication.CARD.setSelected_card(MyApplication.CARD.getCards().get(selected_card));
			}else{
				MyApplication.CARD.setSelected_card(null);
			}
			
			// The whole MyApplication.CARD object is written as JSON under the key CARD through
			// MyApplication.e, the same way a deletion is stored in LazyCard.
			Gson gson = new Gson();
    	   	String json = gson.toJson(MyApplication.CARD);
    	   	MyApplication.e.putString("CARD", json);
    	   	MyApplication.e.commit();
    	   	cardSelectionDialog.dismiss();
			//Do Payment
			if(MyApplication.CARD.getCards().size() > 0 && MyApplication.CARD.getSelected_card() != null){
				card_information = getCardInfo();
				if(payment_type == 1){//Cash
					pd.show();
					new Connection2().execute("");
				}
				else if(payment_type == 2){//Taksit
					pd.show();
					new Connection3().execute("");
					
				}
				
			}else{
				cardSelectionDialog.dismiss();
			}
			
		}
    	   
       });
       
       list_card = (ListView) cardSelectionDialog.findViewById(R.id.list_card);
       card_adapter = new LazyCard(OdemeSubSub.this);
		list_card.setAdapter(card_adapter);
		card_adapter.notifyDataSetChanged();
		
       cardSelectionDialog.show();
	}
	
	/**
	 * Joins the number, the two halves of the date in reverse order, the security code, the type
	 * and the last four digits with commas, then Base64-encodes the result five times; postCash
	 * encodes it once more. The date must contain a "/", or date[1] is out of bounds. For example,
	 * "08/27" contributes "27,08".
	 */
	protected String getCardInfo() {
		CardItem ci = MyApplication.CARD.getCards().get(selected_card);
		String[] date = ci.getDate().split("/");
		String cc_info = ci.getNumber()+","+date[1]+","+date[0]+","+ci.getSecurity()+","+
				ci.getType()+","+ci.getLast4();
		
		return base64Encode(base64Encode(base64Encode(base64Encode(base64Encode(cc_info)))));
	}

	/**
	 * Runs on Connection2's background thread. It sends the two-place amount, card_information,
	 * main_item's fields, the ids, names and amounts captured at tap time, a fixed "A" and the
	 * language id, each Base64-encoded, to URL_CASH. It returns the body, or "fail" on a protocol
	 * or I/O error.
	 */
	public String postCash() { 
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL_CASH);
	    String res = null;
	    try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			
			nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(StartMain.main_user.id)));	
			nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(""+StartMain.formatFigureTwoPlaces(total_payment))));
			nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(""+card_information)));
			nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(main_item.getId()))); 
			nameValuePairs.add(new BasicNameValuePair("param5", base64Encode(main_item.getContact_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param6", base64Encode(main_item.getContact_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param7", base64Encode(main_item.getSite_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param8", base64Encode(main_item.getSite_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param9", base64Encode(main_item.getFlat_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param10", base64Encode(main_item.getFlat_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param11", base64Encode(ids)));
			nameValuePairs.add(new BasicNameValuePair("param12", base64Encode(names)));
			nameValuePairs.add(new BasicNameValuePair("param13", base64Encode(amounts)));
			nameValuePairs.add(new BasicNameValuePair("param15", base64Encode(MyApplication.language_id)));
			nameValuePairs.add(new BasicNameValuePair("param14", base64Encode("A")));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));			
			HttpResponse response = httpclient.execute(httppost);
			res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	        res = "fail";
	    } catch (IOException e) {
	        e.printStackTrace();
	        res = "fail";
	    }
	    
	    return res;
	}
	
	public String C_Respart1;//STATUS
	public String C_Respart2;
	public String C_Respart3;
	public String C_Respart4;
	public String C_Respart5;//params
	
	/**
	 * Filled by Connection from the first request. respart1 is HTML for the WebView and respart2
	 * is the initial amount; respart3 is later passed as params to P3D_Nkolay.
	 */
	public String respart1;
	public String respart2;
	public String respart3;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 1){//Garanti
			if (resultCode == RESULT_OK) {
				//OK
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
				mMaterialDialog.setTitle(getString(R.string.s96)).setMessage(C_Respart2).setPositiveButton(getString(R.string.s12), new OnClickListener(){
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
					Intent intent = new Intent(OdemeSubSub.this, Main.class);
					// With CLEAR_TOP, if Main is already in the task, the activities above it are
					// closed, this one included.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true)
				.show();
		    	
			} else if (resultCode == RESULT_CANCELED) {
				// A canceled result must carry a "result" extra. "reject" and the empty string
				// both get the same fixed message, while any other text is shown as the failure
				// message.
				if(data.getStringExtra("result").contentEquals("reject")){
					final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
					mMaterialDialog.setTitle(getString(R.string.s238)).setMessage(getString(R.string.s239)).setPositiveButton(getString(R.string.s12), new OnClickListener(){
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}})
					.setCanceled(true)
					.setCanceledOnTouchOutside(true)
					.show();
				}else{
					if(!data.getStringExtra("result").contentEquals("") && !data.getStringExtra("result").contentEquals("reject")){
						//failed
						final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
						mMaterialDialog.setTitle(getString(R.string.s240)).setMessage(data.getStringExtra("result")).setPositiveButton(getString(R.string.s238), new OnClickListener(){
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}})
						.setCanceled(true)
						.setCanceledOnTouchOutside(true)
						.show();
					}else{
				    	final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
						mMaterialDialog.setTitle(getString(R.string.s238)).setMessage(getString(R.string.s239)).setPositiveButton(getString(R.string.s12), new OnClickListener(){
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}})
						.setCanceled(true)
						.setCanceledOnTouchOutside(true)
						.show();
					}
				}
				
			}
		}
	}
		
	public String T_Respart1;
	public String T_Respart2;
	public String T_Respart3;
	
	/**
	 * Runs on Connection3's background thread. It works like postCash but posts to URL_TAKSIT,
	 * sends no card_information, and numbers the remaining parameters one lower.
	 */
	public String postTaksit() { 
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(MyApplication.path+URL_TAKSIT);
	    String res = null;
	    try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			
			nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(StartMain.main_user.id)));	
			nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(""+StartMain.formatFigureTwoPlaces(total_payment))));
			nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(main_item.getId()))); 
			nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(main_item.getContact_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param5", base64Encode(main_item.getContact_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param6", base64Encode(main_item.getSite_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param7", base64Encode(main_item.getSite_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param8", base64Encode(main_item.getFlat_id()))); 
			nameValuePairs.add(new BasicNameValuePair("param9", base64Encode(main_item.getFlat_name()))); 
			nameValuePairs.add(new BasicNameValuePair("param10", base64Encode(ids))); 
			nameValuePairs.add(new BasicNameValuePair("param11", base64Encode(names)));
			nameValuePairs.add(new BasicNameValuePair("param12", base64Encode(amounts)));
			nameValuePairs.add(new BasicNameValuePair("param14", base64Encode(MyApplication.language_id)));
			nameValuePairs.add(new BasicNameValuePair("param13", base64Encode("A")));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	        HttpResponse response = httpclient.execute(httppost);
	        res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8); 
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	        res = "fail";
	    } catch (IOException e) {
	        e.printStackTrace();
	        res  = "fail";
	    }
	    return res;
	}
	
	/**
	 * Loads the item details. It reads MyApplication.online and requires the body to be exactly
	 * "ONLINE", then checks parser.isOnline() before calling post(). The result is "true" when
	 * data arrived, "bos" when respart1 came back empty, "hata" when the isOnline check or the
	 * request failed, and "false" for a different status page or any exception.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String link= MyApplication.online;
				
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
			
				InputStream is =conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				String webPage = "";
				String data = "";

				// Lines are joined without separators, so a status body of "ONLINE" followed by a
				// newline still compares equal.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					if(parser.isOnline()){
						String xml = post();
						if(xml != null && !xml.contentEquals("fail")){
							// Drops everything through the first '>' before parsing. When the
							// reply starts with a prolog such as <?xml ...?>, that prolog is what
							// gets removed.
							String splitResponse = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(splitResponse);
							NodeList nl = doc.getElementsByTagName("row");
							// Each row overwrites respart1-3, so with several rows the last one
							// wins. With no rows, respart1 keeps its earlier value, null on first
							// load; the check below then throws, the catch swallows it, and
							// "false" is returned.
							for(int i=0; i<nl.getLength(); i++){
								Element e = (Element) nl.item(i);

								respart1 = base64Decode(parser.getValue(e,"part1"));
								respart2 = base64Decode(parser.getValue(e,"part2"));
								respart3 = base64Decode(parser.getValue(e,"part3"));
							}
							if(respart1.contentEquals("")){
								result = "bos";
							}
							else{
								result = "true";
							}
						}else{
							result = "hata";
						}
					}else{
						result = "hata";
					}
				}else{
					result = "false";
				}
			}
			 catch(Exception e){}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work if the activity is already finishing, so no dialog is shown over a
			// closing screen.
			if(isFinishing()) return;
			if(pd != null){
				pd.dismiss();
			}
			if(result.contentEquals("true")){
				pd.dismiss();
				components();
			}else if(result.contentEquals("bos")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
		    	mMaterialDialog.setTitle(getString(R.string.s229)).setMessage(getString(R.string.s230)).setPositiveButton(getString(R.string.s12), new OnClickListener(){
		    	@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
					OdemeSubSub.this.finish();
				}})
		    	.show();
			}else{
				// Both "hata" and "false" land here. The positive button reruns this task with the
				// progress dialog shown, and the negative button closes the screen.
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
		    	mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new OnClickListener(){
		    	@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
					pd.show();
					new Connection().execute("IMAGE_IDS");
				}})
		    	.setNegativeButton(getString(R.string.s15), new OnClickListener(){
			    	@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						OdemeSubSub.this.finish();
					}})
		    	.show();
			}
		}
	}
	
	/**
	 * Performs a type 1 payment. It requires the status check to read "ONLINE", sends postCash and
	 * reads five parts from each reply row. The result is "true" when C_Respart1 is "OK", "fail"
	 * for any other status, and "false" when the status check or request fails.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String link= "https://api.example/check_con.php";
				
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
			
				InputStream is =conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				String webPage = "";
				String data = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					
					String xml = postCash();
					if(xml != null && !xml.contentEquals("fail")){
						String splitResponse = xml.substring(xml.indexOf(">")+1);
						Document doc = parser.getDomElement(splitResponse);
						NodeList nl = doc.getElementsByTagName("row");
						for(int i=0; i<nl.getLength(); i++){
							Element e = (Element) nl.item(i);

							C_Respart1 = base64Decode(parser.getValue(e,"part1"));
							C_Respart2 = base64Decode(parser.getValue(e,"part2"));
							C_Respart3 = base64Decode(parser.getValue(e,"part3"));
							C_Respart4 = base64Decode(parser.getValue(e,"part4"));
							C_Respart5 = base64Decode(parser.getValue(e,"part5"));//params
						}
						if(C_Respart1.contentEquals("OK")){
							result = "true";
						}
						else{
							result = "fail";
						}
					}else{
						result = "false";
					}
				}else{
					result = "false";
				}
			}
			 catch(Exception e){}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
			}
			if(result.contentEquals("true")){
				// C_Respart4 picks the follow-up. "1" opens P3D_Garanti with C_Respart5 and waits
				// for onActivityResult under request code 1; an empty or any other value shows
				// C_Respart2 and returns to Main.
				if(C_Respart4.contentEquals("") || C_Respart4 == null){
					final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
					mMaterialDialog.setTitle(getString(R.string.s96)).setMessage(C_Respart2).setPositiveButton(getString(R.string.s12), new OnClickListener(){
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						Intent intent = new Intent(OdemeSubSub.this, Main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
						
					}})
					.setCanceled(true)
					.setCanceledOnTouchOutside(true)
					.show();
				}else{
					if(C_Respart4.contentEquals("1")){//garanti
						Intent i = new Intent(OdemeSubSub.this, P3D_Garanti.class);
						i.putExtra("params", C_Respart5);
						startActivityForResult(i, 1);
					}else{
						final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
						mMaterialDialog.setTitle(getString(R.string.s96)).setMessage(C_Respart2).setPositiveButton(getString(R.string.s12), new OnClickListener(){
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							Intent intent = new Intent(OdemeSubSub.this, Main.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(intent);
						}})
						.setCanceled(true)
						.setCanceledOnTouchOutside(true)
						.show();
					}
				}
			}
			else if(result.contentEquals("fail")){
		    	final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
		    	// For a non-OK status, both message parts from the reply are shown, joined by a
		    	// space.
		    	mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(C_Respart2+" "+C_Respart3).setPositiveButton(getString(R.string.s12), new OnClickListener(){
		    	@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				}})
		    	.setCanceled(true)
		    	.setCanceledOnTouchOutside(true)
		    	.show();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
		    	mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s12), new OnClickListener(){
		    	@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				}})
		    	.setCanceled(true)
		    	.setCanceledOnTouchOutside(true)
		    	.show();
			}
		}
	}
	
	/**
	 * Performs a type 2 payment the same way as Connection2, but uses postTaksit and three reply
	 * parts; a T_Respart1 of "OK" gives "true".
	 */
	private class Connection3 extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String link= "https://api.example/check_con.php";
				
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
			
				InputStream is =conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				String webPage = "";
				String data = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					
					String xml = postTaksit();
					if(xml != null && !xml.contentEquals("fail")){
						String splitResponse = xml.substring(xml.indexOf(">")+1);
						Document doc = parser.getDomElement(splitResponse);
						NodeList nl = doc.getElementsByTagName("row");
						for(int i=0; i<nl.getLength(); i++){
							Element e = (Element) nl.item(i);

							T_Respart1 = base64Decode(parser.getValue(e,"part1"));
							T_Respart2 = base64Decode(parser.getValue(e,"part2"));
							T_Respart3 = base64Decode(parser.getValue(e,"part3"));
						}
						if(T_Respart1.contentEquals("OK")){
							result = "true";
						}
						else{
							result = "fail";
						}
					}else{
						result = "false";
					}
				}else{
					result = "false";
				}
			}
			 catch(Exception e){}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
			}
			if(result.contentEquals("true")){
				//Start New Activity
				Intent i = new Intent(OdemeSubSub.this, P3D_Nkolay.class);
				i.putExtra("params", respart3);
				i.putExtra("amount", amounts);
				i.putExtra("request_id", T_Respart3);
				i.putExtra("customer_id", StartMain.main_user.id);
				startActivityForResult(i, 2);
			}
			else if(result.contentEquals("fail")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
		    	mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(T_Respart2).setPositiveButton(getString(R.string.s12), new OnClickListener(){
		    	@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				}})
		    	.setCanceled(true)
		    	.setCanceledOnTouchOutside(true)
		    	.show();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
		    	mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s12), new OnClickListener(){
		    	@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				}})
		    	.setCanceled(true)
		    	.setCanceledOnTouchOutside(true)
		    	.show();
			}
		}
		
	}
	
	
	/**
	 * Lists the cards in MyApplication.CARD. The count, items and rows all read the shared list
	 * directly, so any change to that list must be followed by notifyDataSetChanged to keep the
	 * ListView in step.
	 */
	public class LazyCard extends BaseAdapter{

	    private Activity activity;
	    private LayoutInflater inflater=null;
	    
	    Context mContext;
	    
	    public LazyCard(Context c) 
	    {
	    	mContext = c;
	        inflater = LayoutInflater.from(mContext);

	    }

	    public int getCount() {
	        return MyApplication.CARD.getCards().size();
	    }

	    public CardItem getItem(int position) {
	        return MyApplication.CARD.getCards().get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses row views through ViewHolder. Each call rebinds the text, icon and visibility and
	     * attaches new click listeners that capture position, so a recycled row acts on the card
	     * now at that position.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	 ViewHolder holder;
			    if (convertView == null) {
			        holder = new ViewHolder();
			        convertView = inflater.inflate(R.layout.card_item, null);
			        
			        holder.tv_date = (MyTextView) convertView.findViewById(R.id.tv_date);
			        holder.tv_card = (MyTextView) convertView.findViewById(R.id.tv_card);
			        holder.tv_type = (MyTextView) convertView.findViewById(R.id.tv_type);
			        holder.ll_sil = (LinearLayout) convertView.findViewById(R.id.ll_sil);
			        holder.ll_selected = (LinearLayout) convertView.findViewById(R.id.ll_selected);
			        holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);

			        convertView.setTag(holder);
			    } 
			    else {
			        holder = (ViewHolder) convertView.getTag();
			    }
			    
			    
			    holder.tv_card.setText("**** **** **** "+MyApplication.CARD.getCards().get(position).getLast4());
			    holder.tv_date.setText(MyApplication.CARD.getCards().get(position).getDate());
			    holder.tv_type.setText(MyApplication.CARD.getCards().get(position).getType());
			    
			    holder.ll_sil.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						final MaterialDialog mMaterialDialog = new MaterialDialog(OdemeSubSub.this);
				    	mMaterialDialog.setTitle(OdemeSubSub.this.getString(R.string.s235)).setMessage(OdemeSubSub.this.getString(R.string.s236)).
				    		setPositiveButton(OdemeSubSub.this.getString(R.string.s237), new OnClickListener(){
          			    	@Override
        					public void onClick(View v) {
        						ArrayList<CardItem> temp_card = MyApplication.CARD.getCards();
        						
        						if(MyApplication.CARD.getSelected_card() == MyApplication.CARD.getCards().get(position)){
        							temp_card.remove(position);
            						MyApplication.CARD.setCards(temp_card, null);
        						}else{
            						temp_card.remove(position);
            						MyApplication.CARD.setCards(temp_card);
        						}
        						// selected_card shifts so it still points at the same card.
        						// Deleting index 2 while 4 is selected leaves 3; deleting 2 itself
        						// resets it to -1; deleting 2 with 1 selected changes nothing.
        						if(selected_card == position){
        							selected_card = -1;
        						}else if(selected_card > position){
        							selected_card--;
        						}
        						
        						// The updated cards are stored under the key CARD right away, so
        						// the deletion persists even if the dialog is closed without
        						// choosing a card.
        						Gson gson = new Gson();
        			    	   	String json = gson.toJson(MyApplication.CARD);
        			    	   	MyApplication.e.putString("CARD", json);
        			    	   	MyApplication.e.commit();
        			    	   	mMaterialDialog.dismiss();
        			    	   	card_adapter.notifyDataSetChanged();
        					}})
        		    	.setNegativeButton(OdemeSubSub.this.getString(R.string.s15), new OnClickListener(){
        			    	@Override
        					public void onClick(View v) {
        						mMaterialDialog.dismiss();
        					}
        		    	}).show();
					}
			    	
			    });
			    // The type text is tested for these substrings in order, and the first match sets
			    // the icon. For example, a type containing both "MAST" and "VISA" gets cc_master.
			    if(MyApplication.CARD.getCards().get(position).getType().contains("AMEX")){
			    	holder.img_type.setImageResource(R.drawable.cc_amex);
			    }
			    else if(MyApplication.CARD.getCards().get(position).getType().contains("DINN")){
			    	holder.img_type.setImageResource(R.drawable.cc_dinners);
			    }
			    else if(MyApplication.CARD.getCards().get(position).getType().contains("DISC")){
			    	holder.img_type.setImageResource(R.drawable.cc_discover);
			    }
			    else if(MyApplication.CARD.getCards().get(position).getType().contains("JCB")){
			    	holder.img_type.setImageResource(R.drawable.cc_jcb);
			    }
			    else if(MyApplication.CARD.getCards().get(position).getType().contains("MAST")){
			    	holder.img_type.setImageResource(R.drawable.cc_master);
			    }
			    else if(MyApplication.CARD.getCards().get(position).getType().contains("VISA")){
			    	holder.img_type.setImageResource(R.drawable.cc_visa);
			    }
			    
			    if(selected_card == position){
					holder.ll_selected.setVisibility(View.VISIBLE);
				}else{
					holder.ll_selected.setVisibility(View.GONE);
				}
			    // Edit mode overrides the selection mark: the tapped card's mark is hidden while
			    // the delete controls are shown.
			    if(editing){
					holder.ll_selected.setVisibility(View.GONE);
					holder.ll_sil.setVisibility(View.VISIBLE);
				}else{
					holder.ll_sil.setVisibility(View.GONE);
				}
			    convertView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Tapping a row only records its index and redraws the list; nothing is
						// saved until the select button is pressed.
						selected_card = position;
						card_adapter.notifyDataSetChanged();
					}
					
				});
			    return convertView;
	    }

	    public class ViewHolder {
	    	MyTextView tv_date, tv_card, tv_type;
	    	LinearLayout ll_sil, ll_selected;
	    	ImageView img_type;
	    }

	 }

    /**
     * Decides whether to accept an edit by testing the text as it was before the edit, not the
     * text that would result from it.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (20, 2), the pattern is [0-9]{0,19}+((\.[0-9]{0,1})?)||(\.)?. It matches up to
            // 19 digits optionally followed by a point and at most one digit, or the empty string,
            // or a lone point.
            mPattern =
                    Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0,"
                            + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // dest is the current text, so an edit is allowed while the old text still fits.
            // "12.3" fits, so the next digit gives "12.34"; "12.34" no longer fits, so later edits
            // return "". For a deletion source is already empty, so returning "" still removes the
            // text, and null keeps an edit as typed.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}
