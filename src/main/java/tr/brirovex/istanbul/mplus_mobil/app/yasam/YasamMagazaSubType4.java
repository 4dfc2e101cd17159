/*
 * Shows a horizontally paged list of products for one store sub-item and sends an order for the
 * product on the visible page. onCreate reads the store, title and id extras, then starts
 * Connection, which checks the online flag, calls post() and fills products; its onPostExecute
 * builds pageAdapter over that list. Tapping tv_send stores the visible page in currentPage and
 * starts ConnectionSend, which calls postSend() for that product and reports the result through
 * dialogs. The shared progress dialog pd is shown before each task and dismissed in each
 * onPostExecute, and products must be loaded before a send can find its item.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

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

import tr.brirovex.classes.ProductItem;
import tr.brirovex.extras.JazzyViewPager;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamMagazaSubType4 extends Activity {

	/**
	 * Paths appended to MyApplication.path: post() uses URL to load the products and postSend()
	 * uses URL_SEND to submit the order.
	 */
	private String URL = "/life_services/get_products_data_horizontal_list.php";
	private String URL_SEND = "/life_services/send_order_request_type4.php";

	LinearLayout top_left;
	MyTextView top_baslik;
	private TransparentProgressDialog pd;

	private String store = "";
	private String title = "";
	private String main_id = "";
	private String main_title = "";
	private String sub_id = "";

	JazzyViewPager jazzy;

	/**
	 * Product records taken from the last row's decoded part1, split on "[##]".
	 */
	public String respart1[];
	/**
	 * Status and message decoded from the last row of the send response; sendPart1 picks the
	 * result code in ConnectionSend and sendPart2 is the text shown in its dialogs.
	 */
	public String sendPart1 = "";
	public String sendPart2 = "";

	private MyTextView tv_send;

	/**
	 * Filled by Connection on a background thread, then read by the adapter and by postSend(); the
	 * quantity buttons change its items in place.
	 */
	ArrayList<ProductItem> products;

	/**
	 * Index of the page that was visible when tv_send was tapped; postSend() uses it to choose the
	 * product to order, so it must be set before ConnectionSend runs.
	 */
	private int currentPage = 0;

	/**
	 * Page to return to after a quantity button rebuilds the adapter.
	 */
	int update_pos = 0;

	/**
	 * Replaced with a fresh instance on every quantity change, so each page is re-created with the
	 * new amount text.
	 */
	public pageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_sub_type4);

		store = getIntent().getStringExtra("store");
		title = getIntent().getStringExtra("title");
		main_id = getIntent().getStringExtra("main_id");
		main_title = getIntent().getStringExtra("main_title");
		sub_id = getIntent().getStringExtra("sub_id");

		jazzy = (JazzyViewPager) findViewById(R.id.jazzy);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		tv_send = (MyTextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read on the UI thread before the task starts, because postSend() reads
				// currentPage from the background thread.
				currentPage = jazzy.getCurrentItem();
				pd.show();
				new ConnectionSend().execute("IMAGE_IDS");
			}
		});

		// Created after the listeners are set but before any tap can reach them, so the click
		// handlers can rely on pd being non-null.
		pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}

	/**
	 * Blocking form POST that loads the product list, so it must run off the UI thread, as it does
	 * inside Connection. Each value passes through StartMain.base64Encode and is then form-encoded
	 * as UTF-8. A protocol or I/O error returns the sentinel "fail", which Connection checks for;
	 * otherwise the body is returned as received.
	 */
	public String post() {

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(MyApplication.path + URL);

		String responseBody;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(store)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(sub_id)));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "fail";
		}
		return responseBody;
	}

	/**
	 * Blocking order POST for the product at currentPage, called from ConnectionSend. It sends
	 * that product's id, name, quantity and price with the user, store and sub ids, each
	 * base64-encoded. If products is empty, products.get throws; ConnectionSend catches that, not
	 * this method. Network errors return "fail".
	 */
	public String postSend() {

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(MyApplication.path + URL_SEND);

		String responseBody;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(store)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(sub_id)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(products.get(currentPage).getProduct_id())));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(products.get(currentPage).getProduct_name())));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(products.get(currentPage).getProduct_quantity())));
			nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(products.get(currentPage).getProduct_price())));
			nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode("A")));
			nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode(MyApplication.language_id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "fail";
		}
		return responseBody;
	}

	/**
	 * Loads the products in the background. It returns "true" on success, "hata" when
	 * XMLParser.isOnline() or post() fails, and "false" when the online page is anything but
	 * "ONLINE".
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String response = "false";
			try {

				// readLine drops line breaks and the lines are joined, so a body of "ONLINE"
				// followed by a newline still matches below.
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (XMLParser.isOnline()) {
						String xml = post();
						if (xml != null && !xml.contentEquals("fail")) {
							products = new ArrayList<ProductItem>();
							// Drops everything up to and including the first '>', so a leading XML
							// declaration is not passed to the parser; with no '>' at all, indexOf
							// gives -1 and the whole body is kept.
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = doc.getElementsByTagName("row");
							// Each row overwrites respart1, so only the last row's part1 is used.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							}

							// An empty part1 splits to a single empty string, so this test leaves
							// products empty while the result is still "true".
							if (!respart1[0].contentEquals("")) {

								for (int i = 0; i < respart1.length; i++) {
									// Fields within a record are separated by "[#]", and missing
									// trailing fields become "". For example, "a[#]b[#]c" has
									// three parts, so the fourth, fifth and sixth values taken
									// from temp are all "".
									String[] temp = respart1[i].split("\\[#\\]");
									ProductItem product = new ProductItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", "", temp.length > 2 ? temp[2] : "",temp.length > 3 ? temp[3] : "", "", "", "1", "", "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "","","");
									products.add(product);
								}

							}
							response = "true";
						} else {
							response = "hata";
						}
					} else {
						response = "hata";
					}
				} else {
					response = "false";
				}

			} catch (Exception e) {// catch exception
			}

			// An exception anywhere above skips every later assignment, so the task returns its
			// initial "false".
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// Only "true" builds the pager; "false" and "hata" both show the retry dialog.
			if (result.contentEquals("true")) {
				adapter = new pageAdapter();
				jazzy.setAdapter(adapter);
				CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
				circleIndicator.setViewPager(jazzy);
				// Keeps every product page alive at once, so pages are not destroyed and
				// re-created while swiping.
				jazzy.setOffscreenPageLimit(products.size());

			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType4.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// The retry reuses pd and runs a new Connection, because an AsyncTask
						// instance can execute only once.
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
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
	 * Submits the order and maps the decoded status. "OK" gives "true" and "FAIL" gives "error".
	 * Any other status or a failed request gives "hata". A body other than "ONLINE" gives "false",
	 * and an exception also leaves "false".
	 */
	private class ConnectionSend extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String response = "false";
			try {

				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (XMLParser.isOnline()) {
						String xml = postSend();
						if (xml != null && !xml.contentEquals("fail")) {
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = doc.getElementsByTagName("row");
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}

							if (sendPart1.contentEquals("OK")) {
								response = "true";
							} else if (sendPart1.contentEquals("FAIL")) {
								response = "error";
							} else {
								response = "hata";
							}
						} else {
							response = "hata";
						}
					} else {
						response = "hata";
					}
				} else {
					response = "false";
				}

			} catch (Exception e) {// catch exception
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// pd is dismissed first; after that, no result dialog is shown once the activity is
			// finishing, for example after top_left closed the screen during the request.
			if (isFinishing()) return;
			if (result.contentEquals("true")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType4.this);
				mMaterialDialog.setTitle(getString(R.string.s96)).setMessage(sendPart2).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();
						// Returns to Main, closing the activities above an existing Main instance
						// in the task.
						Intent intent = new Intent(YasamMagazaSubType4.this, Main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					}
				}).show();
			} else if (result.contentEquals("error")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType4.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(sendPart2).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// Retries the same product, since currentPage has not changed;
						// doInBackground does not read the argument.
						new ConnectionSend().execute("");
					}
				}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();

					}
				}).show();
			} else {
				// For "hata" and "false" the retry reloads the list through Connection instead of
				// resending. A successful reload replaces products and the adapter, so the
				// quantities the user set give way to the loaded values.
				final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType4.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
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
	 * Builds one page per product from yasam_sub_type4_row. instantiateItem returns the page view
	 * itself as the key, and isViewFromObject matches it by identity.
	 */
	private class pageAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ProductItem product = products.get(position);
			new View(YasamMagazaSubType4.this);
			View vi = inflater.inflate(R.layout.yasam_sub_type4_row, null);
			MyTextView title = (MyTextView) vi.findViewById(R.id.title);
			MyTextView price = (MyTextView) vi.findViewById(R.id.price);
			MyTextView amount = (MyTextView) vi.findViewById(R.id.amount);

			ImageView img = (ImageView) vi.findViewById(R.id.img);

			ImageView img_minus = (ImageView) vi.findViewById(R.id.img_minus);
			img_minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Quantity stays between 1 and 10 if it starts in that range, since minus acts
					// only above 1 and plus only below 10. The stored quantity must be a decimal
					// integer string for parseInt.
					if (Integer.parseInt(product.getProduct_quantity()) > 1) {
						update_pos = position;
						product.setProduct_quantity("" + (Integer.parseInt(product.getProduct_quantity()) - 1));
						products.set(position, product);
						// A new adapter re-creates every page, so the amount text shows the
						// changed value; setCurrentItem then moves back to the edited page.
						adapter = new pageAdapter();
						jazzy.setAdapter(adapter);
						jazzy.setCurrentItem(update_pos);
					}
				}
			});

			ImageView img_plus = (ImageView) vi.findViewById(R.id.img_plus);
			img_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(product.getProduct_quantity()) < 10) {
						update_pos = position;
						product.setProduct_quantity("" + (Integer.parseInt(product.getProduct_quantity()) + 1));
						products.set(position, product);
						adapter = new pageAdapter();
						jazzy.setAdapter(adapter);
						jazzy.setCurrentItem(update_pos);
					}
				}
			});

			title.setText(product.getProduct_name());
			price.setText(product.getProduct_price() + " ₺");
			amount.setText(product.getProduct_quantity());

			// Ion loads the image asynchronously into img, scaled with fitCenter.
			Ion.with(img).fitCenter().load(products.get(position).getProduct_image());
			container.addView(vi);
			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// The row layout's root view must be a LinearLayout for this cast to succeed.
			container.removeView((LinearLayout) view);
		}
	}

}
