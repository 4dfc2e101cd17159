/*
 * Shows a summary of an appointment chosen on an earlier screen and lets the user add a message
 * and submit it. The place, service, date and hour arrive as intent extras. Pressing send shows a
 * progress dialog and starts ConnectionSend, which first checks the status page at
 * MyApplication.online and then calls postSend to post the Base64-encoded fields. It parses the
 * XML reply into sendPart1 and sendPart2, and the resulting code picks one of three dialogs in
 * onPostExecute: success returns to Main, a FAIL reply shows the server's text with a retry, and
 * anything else shows a generic error.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class RandevuAl extends Activity {

    MyTextView top_baslik;
    LinearLayout top_left;
    private TransparentProgressDialog pd;
    private ActionEditText et_message;
    private MyTextView tv_place, tv_servis, tv_date, tv_hour, tv_send;
    /**
     * These are filled from intent extras in onCreate, except message, which is read from the text
     * field only when send is pressed, so postSend uses the text as it was at that moment.
     */
    private String store, title, main_id, main_title, sub_title, message, sub_id, type, date, hour;
    /**
     * The background task writes both from the last reply row: sendPart1 decides the result code
     * and sendPart2 is the text shown in the success or FAIL dialog.
     */
    public String sendPart1, sendPart2;

    /**
     * This is a relative path; postSend prepends MyApplication.path to form the full post address.
     */
    private String URL_SEND = "/life_services/send_order_request_type5.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.randevu_al);
        // Each extra is null when the caller did not supply it, and string concatenation then
        // shows the word null in the labels built below.
        store = getIntent().getStringExtra("store");
        title = getIntent().getStringExtra("title");
        main_id = getIntent().getStringExtra("main_id");
        main_title = getIntent().getStringExtra("main_title");
        sub_title = getIntent().getStringExtra("sub_title");
        sub_id = getIntent().getStringExtra("sub_id");
        type = getIntent().getStringExtra("type");
        date = getIntent().getStringExtra("date");
        hour = getIntent().getStringExtra("hour");
        top_left = (LinearLayout) findViewById(R.id.top_left);
        et_message = (ActionEditText) findViewById(R.id.et_message);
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
                // The text is captured on the UI thread before the task starts, so the background
                // thread never touches the edit text view.
                message = et_message.getText().toString();
                // pd is assigned further down in onCreate, and onCreate finishes before any click
                // can be delivered, so pd is already set when this handler runs.
                pd.show();
                new ConnectionSend().execute("IMAGE_IDS");
            }
        });

        pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);

        tv_place = (MyTextView) findViewById(R.id.tv_place);
        // Each label is a localized prefix string followed by the raw extra value.
        tv_place.setText(getString(R.string.s217) + main_title);
        tv_servis = (MyTextView) findViewById(R.id.tv_servis);
        tv_servis.setText(getString(R.string.s218) + sub_title);
        tv_date = (MyTextView) findViewById(R.id.tv_date);
        tv_date.setText(getString(R.string.s219) + date);
        tv_hour = (MyTextView) findViewById(R.id.tv_hour);
        tv_hour.setText(getString(R.string.s220) + hour);

    }

    /**
     * This method is called from doInBackground because it does blocking network I/O. It returns
     * the raw response body, or the string fail when the request throws a protocol or I/O error,
     * and the caller treats null and fail alike as a failed send.
     */
    public String postSend() {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_SEND);
        String responseBody;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Each value is Base64-encoded before form encoding: param1 is the logged-in user's
            // id, param9 a fixed A and param10 the app language id.
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(store)));
            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(sub_id)));
            nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(date)));
            nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(hour)));
            nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(message)));
            nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(main_title)));
            nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(sub_title)));
            nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode("A")));
            nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(MyApplication.language_id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse response = httpclient.execute(httppost);
            // UTF-8 is used only when the response entity does not declare its own charset.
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
     * The task produces one of four result codes: true when the reply says OK, error when it says
     * FAIL, hata when the post fails, the reply is unusable or XMLParser reports offline, and
     * false when the status page is not ONLINE or an exception hits before a code is set.
     */
    private class ConnectionSend extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String connect = "false";
            try {
                String link = MyApplication.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The status check waits at most 15 s to connect and 10 s between reads; a timeout
                // throws into the empty catch below.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // Lines are joined without separators, so a reply of ONLINE followed by a newline
                // still compares equal to ONLINE.
                String webPage = "", data;
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                reader.close();
                conn.disconnect();
                // The status page answers with plain "ONLINE" when the service is reachable
                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    // A second availability check through XMLParser must also pass before the post
                    // is made.
                    if (parser.isOnline()) {
                        String xml = postSend();
                        if (xml == null || xml.contentEquals("fail")) {
                            connect = "hata";
                        } else {
                            // This drops everything up to the first >, so <?xml
                            // version="1.0"?><rows>… becomes <rows>…. With no > at all, indexOf
                            // gives -1 and the whole string is kept.
                            String trimed = xml.substring(xml.indexOf(">") + 1);
                            Document doc = parser.getDomElement(trimed);
                            NodeList nl = doc.getElementsByTagName("row");
                            // Each row overwrites both fields, so only the last row counts. With
                            // no rows, sendPart1 keeps its earlier value, which is null on the
                            // first send, and the comparison below then throws into the catch with
                            // connect still false.
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                                sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
                            }
                            // Only an exact OK or FAIL is recognized; any other decoded value
                            // counts as an unusable reply.
                            if (sendPart1.contentEquals("OK")) {
                                connect = "true";
                            } else if (sendPart1.contentEquals("FAIL")) {
                                connect = "error";
                            } else {
                                connect = "hata";
                            }
                        }

                    } else {
                        connect = "hata";
                    }
                } else {
                    connect = "false";
                }

            } catch (Exception e) {
            }
            // Any exception above skips the remaining assignments, so the returned code is
            // whatever connect last held.
            return connect;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed first so it never stays up behind a result dialog.
            if (pd != null) {
                pd.dismiss();
            }
            // If the activity is already finishing, no result dialog is built.
            if (isFinishing()) return;
            if (result.contentEquals("true")) {

                final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAl.this);
                // On success the server's sendPart2 text is shown. Confirming finishes this screen
                // and brings an existing Main to the top, clearing the activities above it in the
                // task.
                mMaterialDialog.setTitle(RandevuAl.this.getString(R.string.s96)).setMessage(sendPart2).setPositiveButton(getString(R.string.s12), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                        Intent intent = new Intent(RandevuAl.this, Main.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                }).show();
            } else if (result.contentEquals("error")) {
                final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAl.this);
                // A FAIL reply shows the server's own explanation. Retry resends the message
                // captured at the first click, because message is not re-read here, and the
                // negative button only closes the dialog and keeps the form open.
                mMaterialDialog.setTitle(RandevuAl.this.getString(R.string.s16)).setMessage(sendPart2).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        pd.show();
                        new ConnectionSend().execute("");
                    }
                }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                }).show();
            } else {
                final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAl.this);
                // Every other code, hata or false, shows a generic error message; retry reruns the
                // whole check-and-post sequence, and the negative button leaves the screen.
                mMaterialDialog.setTitle(RandevuAl.this.getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        pd.show();
                        new ConnectionSend().execute("IMAGE_IDS");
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

}
