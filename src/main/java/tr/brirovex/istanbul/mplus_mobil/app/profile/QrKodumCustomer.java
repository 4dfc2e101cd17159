/*
 * Fetches a QR code for the signed-in user from a server and shows it in a zoomable image view.
 * onCreate reads the call_type extra, wires the back control, shows a progress dialog and starts a
 * Connection task. In the background the task first reads a status page with GET. If that page
 * says ONLINE, it calls post() to send base64-encoded user and device identifiers as a form. The
 * row fields of the XML reply fill respPart1 to respPart3, which onPostExecute uses on the UI
 * thread to set the image or show an error dialog.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrilin.touchgallery.GalleryWidget.FileTouchImageView;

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

public class QrKodumCustomer extends Activity
{
    FileTouchImageView qr;
    LinearLayout top_left;
    private TransparentProgressDialog pd;
    String control;
    String code = "LMNSTCSTMR";
    /**
     * Written by doInBackground and read later in onPostExecute. part1 holds the status, part2 the
     * message shown when the status is not OK, and part3 the value handed to the image view.
     */
    public String respPart1;
    public String respPart2;
    public String respPart3;
    String URL_QRCODE = "/account_panel/set_user_qrcode.php";
    MyTextView pro_text;
    /**
     * Taken from the intent extras. "0" makes the activity close itself, while other values pass
     * back navigation to ParentProfil.group; "1" also picks the parent activity as the dialog
     * context.
     */
    private String call_type;
    @Override
    public void onBackPressed()
    {
        if(call_type.contentEquals("0")==true)
        {finish();}
        else
        {ParentProfil.group.back();}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Must be read before any back press or dialog, because every one of those paths branches
        // on call_type.
        call_type = extras.getString("call_type");
        setContentView(R.layout.qr_kodum);
        top_left = (LinearLayout)findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(call_type.contentEquals("0")==true)
                {finish();}
                else
                {ParentProfil.group.back();}
            }
        });
        qr = (FileTouchImageView)findViewById(R.id.qr);
        // Shown before the task starts and dismissed in onPostExecute, whatever result the task
        // returns.
        pd = new TransparentProgressDialog(this,"Lütfen bekleyiniz...", true);
        pd.show();
        new Connection().execute("");
    }
    /**
     * Performs a blocking network call, so it is invoked from doInBackground rather than the UI
     * thread. It returns the response body, or "fail" on protocol or I/O errors.
     */
    public String post()
    {
        String response;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_QRCODE);
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Each value is base64-encoded by StartMain.base64Encode before form encoding, and
            // param3 and param4 are fixed constants.
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
            nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("2")));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse httpresponse = httpclient.execute(httppost);
            response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {e.printStackTrace();response = "fail";} catch (IOException e) {e.printStackTrace();response = "fail";}
        return response;
    }
    private class Connection extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                String link = MyApplication.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 s and the connect timeout is 15 s.
                conn.setReadTimeout(10000 /* milliseconds */ );
                conn.setConnectTimeout(15000 /* milliseconds */ );
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "";
                String response = "";
                String data = "";
                // readLine drops line breaks, so a body of "ONLINE\n" still becomes exactly
                // "ONLINE"; any other text, including extra spaces, fails the check below.
                while ((data = reader.readLine()) != null) {webPage += data;}
                // The QR code is only requested when the status page reports the service as online
                if(webPage.contentEquals("ONLINE")==true)
                {
                    XMLParser parser = new XMLParser();
                    Document doc = null;
                    String xml = post();
                    if(xml!=null && xml.contentEquals("fail")==false) {
                        // Cuts everything up to and including the first '>', so a leading <?xml
                        // version="1.0"?> is removed before parsing. When indexOf returns -1,
                        // substring(0) keeps the whole string.
                        xml = xml.substring(xml.indexOf(">") + 1);
                        doc = parser.getDomElement(xml);
                        NodeList nl = null;
                        if (doc != null) {
                            nl = doc.getElementsByTagName("row");
                        }
                        // Each row overwrites all three fields, so only the last row's values
                        // survive. With two rows, respPart1 comes from the second row.
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                            respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
                            respPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
                        }
                        // Only the exact text "OK" counts as success. Any other status becomes
                        // "hata", and part2 is then shown to the user.
                        if ((respPart1.contentEquals("OK") == true)) {
                            response = "true";
                        } else {
                            response = "hata";
                        }
                        return response;
                    }
                    else
                    {
                        // Reached when post() returned "fail", which leads to the generic message
                        // in onPostExecute.
                        return "false";
                    }
                }
                else
                {
                    return "false";
                }
            }
            catch (Exception e)
            {
                return "false";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if(pd!=null){pd.dismiss();}
            // respPart3 was decoded in doInBackground and is base64-encoded again here before
            // being passed to setUrl.
            if(result.contentEquals("true")==true)
            {
                qr.setUrl(StartMain.base64Encode(respPart3));
            }
            else if(result.contentEquals("hata")==true)
            {
                    // When call_type is "1", the dialog is built on the parent activity; otherwise
                    // it is built on this activity.
                    final MaterialDialog mMaterialDialog = new MaterialDialog(call_type.contentEquals("1") ?  QrKodumCustomer.this.getParent() :  QrKodumCustomer.this);
                    mMaterialDialog.setTitle(getString(R.string.s16))
                            .setMessage(respPart2)
                            .setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .show();
                    }
            else
            {
                // Covers the "false" result: an offline status page, a failed post, or any
                // exception while fetching or parsing. It shows the generic string s17 instead of
                // a server message.
                final MaterialDialog mMaterialDialog = new MaterialDialog(call_type.contentEquals("1") ?  QrKodumCustomer.this.getParent() :  QrKodumCustomer.this);
                mMaterialDialog.setTitle(getString(R.string.s16))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }
}
