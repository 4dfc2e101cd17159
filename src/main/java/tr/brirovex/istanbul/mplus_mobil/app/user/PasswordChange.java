/*
 * Activity screen where the signed-in user changes their password. The user can toggle visibility
 * of the old and new password fields, and the input is checked locally first. A background task
 * then GETs a status page and, only if its body is exactly "ONLINE", posts the Base64-encoded user
 * id, old password and new password as form fields. The XML reply's row elements supply part1 and
 * part2, both Base64-decoded; a part1 of "OK" stores the new password in the shared user object
 * and in preferences. The click handler fills old_pass and new_pass before the task starts, and
 * the task fills respPart1 and respPart2 for onPostExecute, so these fields carry state across
 * threads in that order.
 */
package tr.brirovex.istanbul.mplus_mobil.app.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

public class PasswordChange extends Activity {

    protected String UPDATE_BOOL;
    private TextView tv_user;
    EditText etOld, etNew;
    View btnNew;
    View btnOld;
    Button btnSend;
    TextView txtError;
    boolean checkOld = false;
    boolean checkNew = false;
    /**
     * These flags record whether each field currently shows plain text; togglePassVisibility flips
     * them together with the field's input type and icon.
     */
    boolean oldPassSeen = false;
    boolean newPassSeen = false;
    boolean newValid = false;
    Boolean isInternetPresent = false;
    ArrayList<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>();
    /**
     * Relative path that post appends to MyApplication.path to form the request URL.
     */
    private String URL_CHANGE_PASSWORD = "/account_panel/change_password.php";
    /**
     * old_pass and new_pass are set on the UI thread in the send handler and read by post on the
     * background thread; respPart1 and respPart2 carry the decoded reply from doInBackground to
     * onPostExecute.
     */
    private String new_pass,old_pass,respPart1,respPart2,str;
    private TransparentProgressDialog pd;
    private View top_right;
    private MyTextView tv2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change);
        // Creates the progress dialog once; the send handler shows it and onPostExecute dismisses
        // it.
        if (pd == null) {
            pd = new TransparentProgressDialog(PasswordChange.this, "Lütfen bekleyiniz...", true);
        }
        component();
    }

    /**
     * A which of 0 targets the old-password field and its button, and any other value targets the
     * new one. Each call swaps masked and plain text, sets the eye icon to match and then puts the
     * cursor back at the end of the text.
     */
    public void togglePassVisibility(int which) {
        if (which == 0) {
            if (oldPassSeen) {
                etOld.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etOld.setSelection(etOld.getText().length());
                btnOld.setBackgroundResource(R.drawable.eye);
                oldPassSeen = false;
            } else {
                etOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                etOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etOld.setSelection(etOld.getText().length());
                btnOld.setBackgroundResource(R.drawable.eye1);
                oldPassSeen = true;
            }
        } else {


            if (newPassSeen) {
                etNew.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etNew.setSelection(etNew.getText().length());
                btnNew.setBackgroundResource(R.drawable.eye);
                newPassSeen = false;
            } else {
                etNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                etNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etNew.setSelection(etNew.getText().length());
                btnNew.setBackgroundResource(R.drawable.eye1);
                newPassSeen = true;
            }
        }
    }

    private void component() {
        tv_user = (TextView) findViewById(R.id.tv_user);
        // Reads the email from the static StartMain.main_user, which must already be set when this
        // screen opens.
        tv_user.setText(StartMain.main_user.email);
        etOld = (EditText) findViewById(R.id.etOld);
        etNew = (EditText) findViewById(R.id.etNew);
        top_right= (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnNew = findViewById(R.id.btnNew);
        btnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                togglePassVisibility(1);
            }
        });

        btnOld = findViewById(R.id.btnOld);
        btnOld.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                togglePassVisibility(0);
            }
        });
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                checkOld = false;
                checkNew = false;

                old_pass=etOld.getText().toString();
                new_pass=etNew.getText().toString();

                // Trimming is used only for this emptiness test, so a field holding just spaces is
                // rejected, but the values sent to the server are untrimmed.
                if (old_pass.trim().length() > 0 && new_pass.trim().length() > 0) {

                    // Accepts new-password lengths from 6 through 12 characters inclusive, counted
                    // on the untrimmed text; for example, 5 or 13 characters shows the error
                    // dialog.
                    if (new_pass.length()<6|| new_pass.length()>12){

                        new SweetAlertDialog(PasswordChange.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Şifre Hatası !")
                                .setContentText("Şifreniz en az 6,en fazla 22 karakter içermelidir...")
                                .show();
                    }else{
                        pd.show();
                        // The "IMAGE_IDS" argument is not read by doInBackground.
                        new ConnectionMail().execute("IMAGE_IDS");
                    }

                }else  {

                    new SweetAlertDialog(PasswordChange.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Form Hatası !")
                            .setContentText("Lütfen tüm alanları uygun formatta doldurunuz...")
                            .show();
                }
            }
        });
    }
    /**
     * Performs a blocking HTTP POST, so it is only called from doInBackground. It returns the
     * response body, or "fail" on a protocol or IO error.
     */
    public String post() {
        HttpClient httpclient =  new DefaultHttpClient();
        HttpPost httppost =  new HttpPost(MyApplication.path + URL_CHANGE_PASSWORD);
        String result;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Each value is Base64-encoded through StartMain before form encoding; param1 is the
            // user id, param2 the old password and param3 the new one.
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(old_pass)));
            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(new_pass)));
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
     * The result string "true" means the change was accepted. "hata" means the post failed or
     * part1 was not "OK", and "false" means the status page was not "ONLINE" or an exception
     * occurred. onPostExecute only separates "true" from everything else.
     */
    private  class ConnectionMail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "false";
            try {
                String link = "http://status-check.example/check_con.php";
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

                // Lines are concatenated without separators, so a body of "ONLINE" followed by a
                // newline still matches the exact comparison below.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }

                if (webPage.contentEquals("ONLINE")){

                    XMLParser parser = new XMLParser();
                    String xml;
                    xml = post();

                    NodeList nl = null;
                    if (xml == null || xml.contentEquals("fail")) {

                        return "hata";
                    } else {
                        // Drops everything up to the first '>', such as a leading XML declaration.
                        // If there is no '>', indexOf gives -1 and the whole string is kept.
                        String resp = xml.substring(xml.indexOf(">") + 1);
                        Document doc = parser.getDomElement(resp);

                        if (doc != null) {
                            nl = doc.getElementsByTagName("row");
                        }
                        // If several row elements exist, the values from the last one are kept.
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                            respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));

                        }
                        if (respPart1!=null && respPart1.contentEquals("OK")) {

                            // Updates the in-memory user and persists the password under
                            // "user_pass" through the StartMain.e editor; commit writes it
                            // synchronously.
                            StartMain.main_user.pass=new_pass;
                            StartMain.e.putString("user_pass",StartMain.main_user.pass);
                            StartMain.e.commit();

                            result = "true";
                        }
                        else{

                            return "hata";
                        }


                    }

                }
                else
                {
                    result = "false";

                }
            } catch (Exception e) {
            }
            // An exception caught above leaves result at its initial "false".
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread, so the dialog can be dismissed and alerts shown
            // here.
            if (pd != null) {
                pd.dismiss();
            }
            // Both outcomes show respPart2, the server's decoded message, as the dialog body.
            if (result.contentEquals("true")){

                new SweetAlertDialog(PasswordChange.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("İşlem Başarılı !")
                        .setContentText(respPart2)
                        .show();
            }
            else{
                new SweetAlertDialog(PasswordChange.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Hata Oluştu!")
                        .setContentText(respPart2)
                        .show();

            }
        }
    }
}
