/*
 * Runs once per app process before any activity and sets up shared state that other classes read
 * through static fields. It starts the image loader with default settings, opens the private
 * preferences file, restores the saved CARD from JSON or starts an empty one, and picks
 * language_id from the device language. Activities such as Bildirimler append endpoint names to
 * path, and post1 is a shared blocking form POST helper.
 */
package tr.brirovex.istanbul.crowndeluxe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tr.brirovex.classes.CARD;

public class MyApplication extends Application {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String SERVER_URL_CUSTOMER = "https://www.backend.example/mobil/gcm/register_customer.php";
	public static String package_name = "tr.brirovex.istanbul.crowndeluxe";
	public static String online = "https://backend.example/check_con.php";
	public static String path = "https://www.backend.example/mobil";
	public static String launcher_badge = "https://www.backend.example/mobil/account_panel/get_launcher_notitication_count.php";
	public static final String FILE_UPLOAD_URL = "https://backend.example/mobil/account_panel/change_pofile_image.php";
	public static final String FILE_REQUEST_URL = "https://backend.example/mobil/add_request_image.php";
	public static final String FILE_LIFE_UPLOAD_URL = "https://backend.example/mobil/life_services/add_request_image.php";
	// DOWNLOAD IMAGE FOLDER
	public static final String IMAGE_DIRECTORY_NAME = "temp1";
	public static final String FILE_UPLOAD_CHILD_URL = "https://www.backend.example/mobil/uploads/mobil_image_uploads.php";
	public static final String FILE_UPLOAD_RESOURCE_URL = "https://www.backend.example/mobil/uploads/mobil_resource_uploads.php";
	public static ArrayList<CARD> cards;
	public static Typeface tfHelvacticaNeueBold;
	public static Typeface tfHelvetica;
	public static SharedPreferences myPrefs;
	public static SharedPreferences.Editor e;
	/**
	 * Never null after onCreate: it is restored from the CARD key or created with an empty list.
	 */
	public static CARD CARD = null;
	/**
	 * 1 for Turkish and 2 for any other language; it starts as 1 and is set again in onCreate and
	 * on each configuration change.
	 */
	public static String language_id = "1";

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The second assignment replaces the default preferences, so the editor and the CARD
		// lookup use the private file named myPrefs.
		myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		e = myPrefs.edit();
		Gson gson = new Gson();
		String json = myPrefs.getString("CARD", null);
		if (json != null) {
			CARD = gson.fromJson(json, CARD.class);
		}else{
			CARD = new CARD(new ArrayList<>());
		}

		// Only language codes are compared, so tr_TR and tr both give 1, while en_US gives 2.
		if (Locale.getDefault().getLanguage().equals(new Locale("tr").getLanguage())) {
			    language_id = "1";
		} else {
			    language_id = "2";
		}	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		// Re-evaluated whenever the configuration changes, so language_id follows a language
		// switch made while the process is running.
		if (newConfig.locale.getLanguage().equals(new Locale("tr").getLanguage())) {
			language_id = "1";
		} else {
			language_id = "2";
		}	
	}	
	// POST GENERAL
	public static String post1(List nameValuePairs,final String services_part) {
		// Sends nameValuePairs as a UTF-8 form body to the full URL in services_part and returns
		// the response body, or fail on a protocol or I/O error. It blocks, so callers must run it
		// off the UI thread.
		String finalResult = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(services_part);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			// UTF-8 is used only when the response names no charset of its own.
			finalResult = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return finalResult;
	}
}
