/*
 * Activity screen that requests password recovery for an email address. The send button and the
 * Enter key in the email field apply the same checks: empty or badly formed text shows an error
 * dialog, and otherwise the progress dialog appears and the Connection task starts. The task GETs
 * MyApplication.online and, only when the body is exactly "ONLINE", posts the Base64-encoded email
 * and language id to the recovery path, then Base64-decodes part1 and part2 from the XML reply.
 * onPostExecute maps its result string to one of three dialogs: success (which closes the screen
 * when confirmed), rejection by the server, or a generic error.
 */
package tr.brirovex.istanbul.mplus_mobil.app.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class PasswordRecovery extends Activity {

    protected String UPDATE_BOOL;
    EditText etUser;
     String mail;
    TextView txtError;
    boolean checkMail = false;
    MyTextView btnSend;
    /**
     * Relative path that post appends to MyApplication.path.
     */
    String URL = "/account_panel/password_recovery.php";
    ArrayList<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>();
    /**
     * respPart1 and respPart2 are written by doInBackground and read by onPostExecute to fill the
     * dialogs.
     */
    private String respPart1,respPart2,str;
    private TransparentProgressDialog pd;
    private View top_right;
    private MyTextView tv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_recovery);
        component();
    }

    private void component() {

        // The progress dialog is built before the listeners are attached, because both submit
        // paths call pd.show.
        pd = new TransparentProgressDialog(PasswordRecovery.this, "Lütfen bekleyiniz...", true);
        tv2= (MyTextView) findViewById(R.id.tv2);

          LinearLayout left= (LinearLayout) findViewById(R.id.top_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The send control is the view with id btnLogin, used as a MyTextView.
        btnSend = (MyTextView) findViewById(R.id.btnLogin);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only the empty string is caught here; whitespace or other malformed text reaches
                // isValidEmail and fails there.
                if(!etUser.getText().toString().contentEquals("")){

                    if(isValidEmail( etUser.getText().toString())){
                       pd.show();
                       new Connection().execute("IMAGE_IDS");

                    }

                    else{
                      // Malformed input shows the same s45/s46 dialog as empty input in the else
                      // branch below.
                      final MaterialDialog  mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                        mMaterialDialog
                                .setTitle(getResources().getString(R.string.s45))
                                .setMessage(getResources().getString(R.string.s46))
                                .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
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

                else{
               final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                    mMaterialDialog
                            .setTitle(getResources().getString(R.string.s45))
                            .setMessage(getResources().getString(R.string.s46))
                            .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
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
        });
        // etUser is assigned after the button listener is attached. This is harmless because the
        // listener only reads the field on a click, which cannot happen before component returns.
        etUser = (EditText) findViewById(R.id.et_mail);
        etUser.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled. Returning true consumes it, while other
                // keys and key-up events return false so the EditText handles them normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                            // Repeats the button's checks so pressing Enter submits the form in
                            // the same way.
                            if(!etUser.getText().toString().contentEquals("")){

                                if(isValidEmail( etUser.getText().toString())){

                                    pd.show();
                                    new Connection().execute("IMAGE_IDS");

                                }

                                else{
                                    final MaterialDialog  mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                                    mMaterialDialog
                                            .setTitle(getResources().getString(R.string.s45))
                                            .setMessage(getResources().getString(R.string.s46))
                                            .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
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

                            else{
                               final MaterialDialog  mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                                mMaterialDialog
                                        .setTitle(getResources().getString(R.string.s45))
                                        .setMessage(getResources().getString(R.string.s46))
                                        .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mMaterialDialog.dismiss();
                                            }
                                        })
                                        .setCanceled(true)
                                        .setCanceledOnTouchOutside(true)
                                        .show();
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


    }



    public boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Performs a blocking HTTP POST from doInBackground. It reads etUser's current text, and
     * returns the body or "fail" on a protocol or IO error.
     */
    public String post() {
        HttpClient httpclient =  new DefaultHttpClient();
        HttpPost httppost =  new HttpPost(MyApplication.path + URL);
        String result;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // param1 is the email and param2 the language id, each Base64-encoded through
            // StartMain before form encoding.
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(etUser.getText().toString())));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            result="fail";
            e.printStackTrace();
        } catch (IOException e) {
            result="fail";
            e.printStackTrace();
        }
        return result;
    }
    /**
     * The result string "" means the server accepted the request and "fail" means it answered with
     * a part1 other than "OK". "false" covers a failed post, a status page that is not "ONLINE",
     * and any exception.
     */
    private  class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "false";
            try {
                // The status URL comes from MyApplication.online; its body must be exactly
                // "ONLINE" for the recovery post to be sent.
                String link = MyApplication.online;
                URL url;
                url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                String webPage = "";
                String data = "";

                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                // The reader and status connection are closed before the second request is made.
                reader.close();
                conn.disconnect();

                if (webPage.contentEquals("ONLINE")){

                    XMLParser parser = new XMLParser();
                    String xml;
                    xml = post();

                    NodeList nl = null;
                    if (xml == null || xml.contentEquals("fail")) {

                        return "false";
                    } else {
                        // Strips everything up to the first '>', such as an XML declaration,
                        // before parsing; with no '>', the whole string is kept.
                        String resp = xml.substring(xml.indexOf(">") + 1);
                        Document doc = parser.getDomElement(resp);

                        if (doc != null) {
                            nl = doc.getElementsByTagName("row");
                        }
                        // When several row elements exist, the last one's values are kept.
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            respPart1     = StartMain.base64Decode(parser.getValue(e, "part1"));
                            respPart2     = StartMain.base64Decode(parser.getValue(e, "part2"));

                        }
                        // The empty string is this task's success code, which onPostExecute checks
                        // first.
                        if (respPart1.contentEquals("OK")){
                            return "";
                        }
                        else{
                            return "fail";
                        }


                    }

                }
                else
                {
                    result = "false";
                }
            } catch (Exception e) {
            }
            // An exception caught above leaves result at "false", which falls to the generic error
            // dialog.
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after the task and always dismisses the progress dialog before
            // showing a result.
            if (pd != null) {
                pd.dismiss();
            }
            // On success the server message is shown, and confirming the dialog also finishes the
            // activity.
            if(result.contentEquals("")){

                final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                mMaterialDialog
                        .setTitle(getResources().getString(R.string.s52))
                        .setMessage(respPart2)
                        .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                finish();
                            }
                        })
                        .setCanceled(true)
                        .setCanceledOnTouchOutside(true)
                        .show();
            }
            else if(result.contentEquals("fail")){

                final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                mMaterialDialog
                        .setTitle(getResources().getString(R.string.s53))
                        .setMessage(respPart2)
                        .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })
                        .setCanceled(true)
                        .setCanceledOnTouchOutside(true)
                        .show();
            }
            else{
                final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
                mMaterialDialog
                        .setTitle(getResources().getString(R.string.s54))
                        .setMessage(getResources().getString(R.string.s17))
                        .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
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
}
