/*
 * Loads a rating form from the server, shows one star-rating row per question and sends the chosen
 * ratings back. onCreate restores the stored user, shows the progress dialog and starts
 * Connection. Connection checks an online-status URL, posts to get_feedback.php and fills the
 * formPart fields, and componenets then builds the rows from them. The top-right button joins the
 * star values into rating and starts Connection2, which posts them to send_feedback.php and shows
 * the server's reply. Both tasks write fields on a background thread that onPostExecute reads on
 * the UI thread, and every failure dialog offers to reload the form.
 */
package tr.brirovex.istanbul.mplus_mobil;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ColoredRatingBar;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.USER;

public class HizmetDegerlendir extends Activity {

	private LinearLayout top_left;
	private LinearLayout top_right;
	/**
	 * Read from the "USER" JSON in preferences and stays null when nothing is stored; Connection
	 * reads main_user.id directly, so a null user ends in its catch and the "false" result.
	 */
	private USER main_user;

	public SharedPreferences myPrefs;
	public SharedPreferences.Editor e;
	MyTextView tv_baslik;

	private TransparentProgressDialog pd;
	Activity m_activity;
	private LinearLayout lay_form;

	/**
	 * formPart2 holds one question text per row. Only element 0 of formPart3 and formPart4 is
	 * read: a "-"-separated list of star values and of their labels.
	 */
	public String formPart1, formPart3[], formPart4[], respPart1, respPart2, respPart3;
	public String[] formPart2;
	/**
	 * rating is the comma-joined star values sent by Connection2; message is sent as param3 and
	 * stays empty here.
	 */
	public String formPart5, rating, message;
	public String ratePart1, ratePart2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_activity = this;
		myPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// This replaces the default preferences fetched just above, so "USER" is read from the
		// private "myPrefs" file.
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);

		e = myPrefs.edit();

		Gson gson = new Gson();
		String json = myPrefs.getString("USER", null);
		if (json != null)
			main_user = gson.fromJson(json, USER.class);

		pd = new TransparentProgressDialog(m_activity, getString(R.string.s1),
				true);
		setContentView(R.layout.feedback);

		rating = "";
		message = "";

		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				HizmetDegerlendir.this.setResult(RESULT_CANCELED, returnIntent);
				HizmetDegerlendir.this.finish();
			}

		});
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rating = "";
				// Needs the form to be loaded: row i of lay_form must be the row built for
				// formPart2[i]. Ratings 3 and 5 give "3.0,5.0".
				for (int i = 0; i < formPart2.length; i++) {
					ColoredRatingBar rate = (ColoredRatingBar) lay_form
							.getChildAt(i).findViewById(R.id.coloredRatingBar1);
					float rat = rate.getRating();
					if (i == 0)
						rating = String.valueOf(rat);
					else
						rating += "," + String.valueOf(rat);
				}
				pd.show();
				new Connection2().execute("");

			}
		});

		lay_form = (LinearLayout) findViewById(R.id.lay_form);
		lay_form.removeAllViews();
		pd.show();
		new Connection().execute("");
	}

	private void componenets() {
		tv_baslik.setText(formPart1);
		lay_form.removeAllViews();

		// Element 0 of each split is skipped: a formPart3[0] of "x-1-2-3" gives stars
		// {"1","2","3"}, so each row gets three stars.
		String[] starPieces = formPart3[0].split("-");
		String[] labelPieces = formPart4[0].split("-");

		final String stars[] = new String[starPieces.length - 1];
		// labelPieces must have at least as many "-" pieces as starPieces, or the copy loop below
		// throws.
		final String starLabels[] = new String[labelPieces.length - 1];

		int k = 1;
		for (k = 1; k < starPieces.length; k++) {
			stars[k - 1] = starPieces[k];
			starLabels[k - 1] = labelPieces[k];
		}

		for (int i = 0; i < formPart2.length; i++) {
			View vi = LayoutInflater.from(this).inflate(R.layout.feedback_row,
					null, false);
			final MyTextView tv1 = (MyTextView) vi.findViewById(R.id.tv1);
			tv1.setText(Html.fromHtml(formPart2[i]));
			final MyTextView tv2 = (MyTextView) vi.findViewById(R.id.tv2);
			ColoredRatingBar rate = (ColoredRatingBar) vi
					.findViewById(R.id.coloredRatingBar1);
			rate.setNumStars(stars.length);
			rate.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(ColoredRatingBar ratingBar,
						float rating, boolean fromUser) {
					// The cast truncates, so a rating of 2.5 shows starLabels[1]. A rating below 1
					// is pushed back to 1 instead of being labelled, which keeps pos - 1 at zero
					// or above.
					int pos = (int) rating;
					if (rating < 1)
						ratingBar.setRating(1);
					else
						tv2.setText(starLabels[pos - 1]);
				}
			});
			// Every row starts at one star, so a submission without any user change sends "1.0"
			// for each question.
			rate.setRating(1);
			lay_form.addView(vi);
		}

	}

	/**
	 * Decodes with Base64.DEFAULT into UTF-8 text. It returns "fail" only if UTF-8 is unsupported;
	 * malformed input throws from Base64.decode into the caller's catch.
	 */
	public String base64Decode(String BASE64) {

		String Plain = "";
		byte[] bytes = Base64.decode(BASE64, Base64.DEFAULT);
		try {
			Plain = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Plain = "fail";
			e.printStackTrace();
		}
		return Plain;
	}

	public String base64Encode(String UTF8) {

		byte[] bytes = null;
		try {
			bytes = UTF8.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Base64.DEFAULT wraps the output every 76 characters and adds a trailing newline, so the
		// server receives encoded values with line breaks.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Returns "true", "hata" (post or parse failure), "bos" (server not online), "yok" (no form
	 * title) or "false" (any exception).
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String result = "false";
			try {
				URL url;
				// The online-status page's lines are joined without separators and must equal
				// "ONLINE" exactly; anything else returns "bos" before the form is requested.
				String link = MyApplication.online;
				url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = null;
				String web_page = "";
				while ((data = reader.readLine()) != null) {
					web_page += data;
				}
				reader.close();
				conn.disconnect();

				if (web_page.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					// posting data to php url ----------------------------
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1",
							base64Encode(main_user.id)));
					// param2 and param4 are fixed values, base64-encoded like param1.
					nameValuePairs.add(new BasicNameValuePair("param2",
							base64Encode("2")));
					nameValuePairs.add(new BasicNameValuePair("param4",
							base64Encode("A")));

					String responseBody = "fail";

					responseBody = MyApplication.post1(nameValuePairs,
							MyApplication.path + "/get_feedback.php");
					if (responseBody == null
							|| responseBody.contentEquals("fail")) {
						return "hata";
					}
					// Drops everything up to and including the first '>', so "<?xml
					// version=\"1.0\"?><rows>…" becomes "<rows>…". With no '>', indexOf gives -1
					// and the whole body is kept.
					responseBody = responseBody.substring(responseBody
							.indexOf(">") + 1);

					Document doc = parser.getDomElement(responseBody);

					NodeList nl = doc.getElementsByTagName("row");
					if (nl != null) {
						// With several rows the last one wins. With zero rows formPart1 stays null
						// and the task returns "yok".
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							formPart1 = base64Decode(parser.getValue(e, "part1"));
							formPart2 = base64Decode(parser.getValue(e, "part2"))
									.split("\\[#\\]");
							formPart3 = base64Decode(parser.getValue(e, "part3"))
									.split("\\[#\\]");
							formPart4 = base64Decode(parser.getValue(e, "part4"))
									.split("\\[#\\]");
						}
					} else
						return "hata";
				} else {
					return "bos";
				}

				if (formPart1 == null || formPart1.contentEquals(""))
					return "yok";
				return "true";
			} catch (Exception e) {
				return result;
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			if (pd != null)
				pd.dismiss();
			// Every result other than "true" shows the same dialog, whose positive button runs a
			// fresh Connection and whose negative button closes the screen.
			if (result.contentEquals("true")) {
				componenets();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						HizmetDegerlendir.this);
				mMaterialDialog
						.setTitle(getString(R.string.s16))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										pd.show();
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton(getString(R.string.s15),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										HizmetDegerlendir.this.finish();
									}
								}).show();

			}

		}

	}

	/**
	 * Returns "true" when the server's part1 is "OK", "error" for any other part1, "hata" or "bos"
	 * as in Connection, and "false" on any exception.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String result = "false";
			try {
				URL url;
				String link = MyApplication.online;
				url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = null;
				String web_page = "";
				while ((data = reader.readLine()) != null) {
					web_page += data;
				}

				if (web_page.contentEquals("ONLINE")) {

					GPSTracker gps = new GPSTracker(m_activity);
					if (gps.canGetLocation()) {
						@SuppressWarnings("unused")
						double lat = gps.getLatitude();
						@SuppressWarnings("unused")
						double lon = gps.getLongitude();
					}

					XMLParser parser = new XMLParser();
					// posting data to php url ----------------------------
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1",
							base64Encode(main_user != null ? main_user.id : "")));
					nameValuePairs.add(new BasicNameValuePair("param2",
							base64Encode(rating)));
					nameValuePairs.add(new BasicNameValuePair("param3",
							base64Encode(message)));

					String responseBody = "fail";

					responseBody = MyApplication.post1(nameValuePairs,
							MyApplication.path + "/send_feedback.php");
					if (responseBody == null
							|| responseBody.contentEquals("fail")) {
						return "hata";
					}
					responseBody = responseBody.substring(responseBody
							.indexOf(">") + 1);

					Document doc = parser.getDomElement(responseBody);

					NodeList nl = doc.getElementsByTagName("row");
					if (nl != null) {
						// Last row wins. With zero rows, ratePart1 keeps any earlier value or
						// stays null, and a null makes the check below throw into the catch.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							ratePart1 = base64Decode(parser.getValue(e, "part1"));
							ratePart2 = base64Decode(parser.getValue(e, "part2"));
						}
					} else
						return "hata";
				} else {
					return "bos";
				}

				if (ratePart1.contentEquals("OK"))
					return "true";
				return "error";
			} catch (Exception e) {
				return result;
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			if (pd != null)
				pd.dismiss();
			if (result.contentEquals("true")) {
				// On success the server's part2 text is shown, and confirming closes the screen.
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						HizmetDegerlendir.this);
				mMaterialDialog
						.setTitle(getString(R.string.s96))
						.setMessage(ratePart2)
						.setPositiveButton(getString(R.string.s12),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										HizmetDegerlendir.this.finish();
									}
								}).show();

			} else if (result.contentEquals("error")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						HizmetDegerlendir.this);
				mMaterialDialog
						.setTitle(getString(R.string.s16))
						.setMessage(ratePart2)
						.setPositiveButton(getString(R.string.s12),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										pd.show();
										new Connection().execute("IMAGE_IDS");
									}
								}).show();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						HizmetDegerlendir.this);
				mMaterialDialog
						.setTitle(getString(R.string.s16))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										pd.show();
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton(getString(R.string.s15),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										HizmetDegerlendir.this.finish();
									}
								}).show();
			}
		}
	}
}
