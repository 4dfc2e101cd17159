/*
 * Runs one file upload with no layout of its own, only a progress dialog. onCreate reads the
 * extras and starts Connection, which checks the status URL and only then calls upload(). The path
 * the server returns is kept in the path field and handed back in onPostExecute. On failure, a
 * dialog's button ends the screen with RESULT_CANCELED.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;

/**
 * Uploads "filePath" as multipart/form-data (part "uploaded_file") for a request ("1") or a life
 * service request ("2"), and returns the server's answer, the stored file's path, as "path".
 */
public class UploadActivity extends Activity {
	private String filePath, request, path;
	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filePath = getIntent().getStringExtra("filePath");
		request = getIntent().getStringExtra("request");
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}

	public String upload() {
		// The boundary must not occur inside the file bytes. Five asterisks followed by the
		// current milliseconds make it differ for each upload.
		String boundary = "*****" + System.currentTimeMillis();
		String response = "";
		try {
			// Any request value other than "2", null included, goes to FILE_REQUEST_URL.
			URL url = new URL("2".equals(request) ? MyApplication.FILE_LIFE_UPLOAD_URL : MyApplication.FILE_REQUEST_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Writes the part header: boundary line, disposition with the file's bare name,
			// content type image/jpeg, then the blank line that must come before the bytes.
			dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
					+ new File(filePath).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
			FileInputStream fis = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int bytesRead;
			// Copies in chunks of up to 1024 bytes, so the file is never held whole in memory.
			while ((bytesRead = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}
			fis.close();
			// The multipart format needs this closing delimiter: CRLF, the boundary, then "--".
			dos.writeBytes("\r\n--" + boundary + "--\r\n");
			dos.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String data;
			// The reply's lines are joined without separators, and this text is taken as the
			// stored path.
			while ((data = reader.readLine()) != null) {
				response += data;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures give "fail", which doInBackground treats like an empty reply.
			response = "fail";
		}
		return response;
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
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
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE") && XMLParser.isOnline()) {
					path = upload();
					// An empty reply or "fail" leaves result as "false". A missing filePath raises
					// FileNotFoundException, which is an IOException, so it ends up there too.
					if (!path.contentEquals("") && !path.contentEquals("fail"))
						result = "true";
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			if (result.contentEquals("true")) {
				Intent i = new Intent();
				i.putExtra("path", path);
				setResult(RESULT_OK, i);
				finish();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(UploadActivity.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						setResult(RESULT_CANCELED);
						finish();
					}
				}).show();
			}
		}
	}
}
