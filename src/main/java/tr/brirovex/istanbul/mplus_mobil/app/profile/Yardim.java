/*
 * Shows a list of help topics loaded from the server each time the screen resumes, and opens a
 * dialog with a topic's text when its row is tapped. onResume shows a progress dialog and starts
 * ConnectionMail. That task checks a connectivity page, posts to the help endpoint through
 * postHelp, parses the XML reply and splits it into parallel title and description lists.
 * onPostExecute copies those lists into the activity and only then builds the layout and the lazy
 * adapter, so the adapter is only created once the lists exist. Any other result opens a dialog
 * that offers a retry or closes the screen.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class Yardim extends Activity {

	/**
	 * Appended to MyApplication.path in postHelp to form the request address.
	 */
	private String URL = "/get_help_list.php";
	private ListView list;
	private LinearLayout top_left;
	/**
	 * Holds the decoded part1 of the last row in the reply; written and read within the same
	 * background run.
	 */
	public String respPart1;
	private TransparentProgressDialog pd;
	private lazy adapter;
	/**
	 * Parallel lists: entry i of desc is the description for title i. They are assigned only in
	 * onPostExecute and read by the adapter and show().
	 */
	List<String> title, desc;
	/**
	 * Index of the last tapped row, set just before show() reads it.
	 */
	int selected_pos;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and finishes the activity; every other key keeps its default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The progress dialog is created once and reused on later resumes and retries.
		if (pd == null) {
			pd = new TransparentProgressDialog(Yardim.this, "Lütfen bekleyiniz...", true);
		}
		pd.show();
		// Runs on every resume, so returning to this screen fetches the list and rebuilds it
		// again.
		new ConnectionMail().execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here; componenets() sets it only after a successful load.
		super.onCreate(savedInstanceState);
	}

	private void componenets() {
		// Runs after each successful load, so the layout and adapter are recreated rather than
		// updated.
		setContentView(R.layout.yardim);

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		list = (ListView) findViewById(R.id.list);
		// With the 'bos' result the lists are empty, and this view is shown in place of rows.
		list.setEmptyView(findViewById(R.id.empty_list_view));
		adapter = new lazy(Yardim.this);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Posts one form field, param1, holding StartMain.base64Encode of 'A', and returns the reply
	 * body read as UTF-8. Protocol and I/O errors are printed and become the string 'fail', which
	 * doInBackground treats as a failed request.
	 */
	public String postHelp() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL);
		String response;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode("A")));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse httpResponse = httpclient.execute(httppost);
			response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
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
	 * Returns 'true', 'bos', 'hata' or 'false'. Only 'true' and 'bos' lead to the list; the others
	 * lead to the retry dialog.
	 */
	private class ConnectionMail extends AsyncTask<String, Void, String> {
		// Filled in the background and handed to the shown list only in onPostExecute.
		List<String> title, desc;

		@Override
		protected String doInBackground(String... args) {
			String link = "http://connectivity-check.example/check_con.php";
			String response = "false";
			try {
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A read may wait up to 10 s and connecting up to 15 s before an exception is
				// thrown, which ends the task with 'false'.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// read the string
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data;
				String webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				// The body, joined without line breaks by readLine, must equal 'ONLINE' exactly;
				// anything else skips the help request and leaves 'false'.
				if (webPage.contentEquals("ONLINE")) {
					response = "true";
				} else {
					response = "false";
				}

				if (response.contentEquals("true")) {
					XMLParser parser = new XMLParser();
					// Fresh lists are created on every run, so a retry or resume never appends to
					// entries from an earlier load or changes the list on screen.
					title = new ArrayList<String>();
					desc = new ArrayList<String>();
					NodeList nl = null;
					String xml = postHelp();
					if (xml != null && !xml.contentEquals("fail")) {
						// Drops everything up to and including the first '>'. For example, '<?xml
						// version="1.0"?><rows>…' becomes '<rows>…'; with no '>' indexOf gives -1
						// and the whole string is kept.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}

						respPart1 = null;
						// Each row overwrites respPart1, so only the last row's decoded part1 is
						// used.
						for (int i = 0; i < nl.getLength(); i++) {

							Element e = (Element) nl.item(i);

							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						}

						String records[];
						if (respPart1 != null && !respPart1.contentEquals("")) {

							// entries are separated by [##], title and description by [#]
							records = respPart1.split("\\[##\\]");
							// For 'A[#]a[##]B[#]b' this gives titles A, B and descriptions a, b. A
							// record without '[#]' throws, and the catch below turns the run into
							// 'false'.
							for (int i = 0; i < records.length; i++) {
								String fields[] = records[i].split("\\[#\\]");
								title.add(fields[0]);
								desc.add(fields[1]);
							}
							response = "true";
						} else {
							// 'bos' marks a reply with no entries; the empty lists are still
							// shown.
							response = "bos";
						}

					} else {
						// 'hata' marks a failed help request and is handled like a connection
						// failure.
						response = "hata";
					}
				}

			} catch (Exception e) {
				// Any exception while connecting, reading or parsing ends here.
				response = "false";
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the spinner goes away on both success and failure.
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true") || result.contentEquals("bos")) {
				// The task's lists replace the activity's lists only here, on the main thread,
				// just before the adapter is rebuilt around them.
				Yardim.this.title = title;
				Yardim.this.desc = desc;
				componenets();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Yardim.this);
				mMaterialDialog.setTitle("BAĞLANTI HATASI !").setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();
								// A retry starts a new task, because an AsyncTask instance can run
								// only once.
								pd.show();
								new ConnectionMail().execute("IMAGE_IDS");
							}
						}).setNegativeButton("Vazgeç", new View.OnClickListener() {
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
	 * Opens a full-screen, transparent dialog with the title and description at selected_pos,
	 * which the row click sets right before calling this. Back, tapping outside, or tv_close
	 * dismisses it.
	 */
	public void show() {
		final Dialog helpDialog = new Dialog(Yardim.this,

		android.R.style.Theme_Black_NoTitleBar);
		helpDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		helpDialog.setContentView(R.layout.yardim_single);
		helpDialog.setCancelable(true);
		helpDialog.setCanceledOnTouchOutside(true);

		TextView tv_close = (TextView) helpDialog.findViewById(R.id.tv_close);
		tv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				helpDialog.dismiss();
			}
		});

		TextView tv_exp = (TextView) helpDialog.findViewById(R.id.tv_exp);
		tv_exp.setText(desc.get(selected_pos));

		TextView tv_title = (TextView) helpDialog.findViewById(R.id.tv_title);
		tv_title.setText(title.get(selected_pos));

		helpDialog.show();

	}

	public class lazy extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		Context mContext;

		public lazy(Context c) {
			mContext = c;

			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the activity's title list, which is assigned before this adapter is created.
			return title.size();
		}

		@Override
		public String getItem(int position) {
			return title.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and tagged with a holder; recycled rows reuse that holder and
			// skip the view lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.yardim_row, null);

				holder.tv_name = (MyTextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(title.get(position));

			// The listener is set again on every bind because a recycled view may have shown
			// another position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected_pos = position;
					show();

				}
			});

			return convertView;
		}

		public class ViewHolder {

			MyTextView tv_name;
		}
	}

}
