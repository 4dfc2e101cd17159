/*
 * Starts one background task and finishes at once, so no screen is shown. The task reads the
 * online check URL and, only if its body is exactly ONLINE and XMLParser.isOnline also gets HTTP
 * 200, posts the user id, the device id and the fixed string "A" to the customer endpoint, each
 * Base64-encoded through StartMain.
 */
package tr.brirovex.istanbul.crowndeluxe;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

/**
 * Registers this device for the logged-in user in the background and closes at once.
 */
public class Register extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Connection().execute("");
		// finish does not stop the AsyncTask, which keeps running; it has no onPostExecute, so its
		// result is not used.
		finish();
	}

	public String post() {
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.SERVER_URL_CUSTOMER);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			// Any protocol or I/O failure becomes the string "fail" instead of an exception.
			response = EntityUtils.toString(httpclient.execute(httppost).getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			response = "fail";
		}
		return response;
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Stays "false" when the check is not ONLINE or any exception is thrown.
			String result = "false";
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.online).openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String data, webPage = "";
				// Lines are joined without separators, so a body of ONLINE followed by a newline
				// still matches.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				// The second check requests the same URL again, with 3-second timeouts.
				if (webPage.contentEquals("ONLINE") && XMLParser.isOnline()) {
					result = post();
				}
			} catch (Exception e) {
			}
			return result;
		}
	}
}
