/*
 * Shows the member's points screen inside the promotion activity group and talks to the server for
 * two jobs: loading the account figures and redeeming a scanned QR code. onCreate leads to
 * reloadpage, which shows the progress dialog, binds the views in initialize and starts
 * Connection. Connection fetches a status page and, only if it reads ONLINE, posts the user id
 * with post, parses the row elements and fills the respPart fields, which onPostExecute and
 * component_event then read on the UI thread. Scan and survey results arrive in onActivityResult,
 * either reloading the page or starting Connectionqr, whose postqr sends the scanned code and
 * whose outcome string picks the dialog shown. The shared dialog pd is shown before each task and
 * dismissed in its onPostExecute.
 */
package tr.brirovex.istanbul.mplus_mobil.app.promotion;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import tr.brirovex.istanbul.mplus_mobil.app.SelfAd;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.Survey;
import tr.brirovex.istanbul.mplus_mobil.app.profile.QrKodumCustomer;

/**
 * Runs as a child of PromosyonParent's local activity manager, so dialogs and activity-for-result
 * calls go through getParent() rather than this activity.
 */
public class PromosyonHome  extends ActivityGroup {

    /**
     * Assigned only by Connectionqr; Connection uses a local parser of its own.
     */
    XMLParser parser;
    MyTextView para, total_message, extra_points, qr;
    TextView para_desc, extra, desc;
    public String extra_desc;
    public String extra_point;
    /**
     * Holds the survey link copied from respPart4 just before the survey opens; being static, it
     * is shared by every instance.
     */
    public static String survey;
    /**
     * Set from partqr4 when a scan reply reports EXTN_PRM.
     */
    public static String survey2;
    ImageView go_anket;
    MyTextView hediye, qrtarat;

    Typeface type;
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Shown before each task starts and dismissed in that task's onPostExecute; reloadpage
     * replaces it with a new instance each time it runs.
     */
    private TransparentProgressDialog pd;
    private int SURVEY_REQUEST_CODE = 1001;
    /**
     * Both paths are relative; post and postqr prefix them with MyApplication.path.
     */
    String URL = "/account_panel/get_points.php";
    String URL_QR = "/account_panel/get_result_of_scanned_qr_code.php";

    /**
     * Decoded part1 to part9 of the last row of the points reply. part1 must parse as a number and
     * is shown with two decimals, part3 decides whether the survey icon appears, part4 is the
     * survey link, and part5, part8 and part9 are displayed text.
     */
    public String respPart1, respPart2, respPart4, respPart5, respPart6, respPart7, respPart8, respPart9, respPart3;
    public boolean showAd;
    /**
     * Filled from the scanner's "result" extra; postqr sends it, so it must be set before
     * Connectionqr starts.
     */
    String scannedCode = null;
    /**
     * Decoded fields of the last row of the scan reply: partqr1 is the outcome code, partqr2 the
     * message shown in dialogs and partqr4 the value kept for EXTN_PRM.
     */
    public String partqr1, partqr2, partqr3, partqr4;
    public String value_of_qr;

    /**
     * PromosyonParent calls this directly when the home view is on top; it reloads nothing by
     * itself.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion);
        // component_event calls contentEquals on respPart3 before checking it for null, so
        // respPart3 must be non-null; starting it empty means a first load that sets nothing
        // leaves the survey icon's visibility unchanged.
        respPart3 ="";
        // reloadpage replaces this instance with its own before showing it.
        pd = new TransparentProgressDialog(getParent(), "LÃ¼tfen bekleyiniz...", true);

        reloadpage();

    }

    /**
     * Used on create and after a survey returns RESULT_OK: it shows a fresh progress dialog, then
     * binds the views and starts Connection, whose onPostExecute dismisses that dialog.
     */
    private void reloadpage() {
        pd = new TransparentProgressDialog(getParent(), "LÃ¼tfen bekleyiniz...", true);
        pd.show();
        initialize();
    }

    /**
     * Runs after every Connection result, success or failure, so all click listeners are
     * registered again each time; the survey icon becomes visible and clickable only when part3
     * equals "0".
     */
    private void component_event() {

        if (!respPart3.contentEquals("") && respPart3 != null) {
            if (respPart3.contentEquals("0")) {
                go_anket.setVisibility(View.VISIBLE);
                go_anket.setClickable(true);
            }
        }

        go_anket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the survey only when the reply supplied a link; the request goes through
                // the parent under SURVEY_REQUEST_CODE2, a code this class's onActivityResult
                // reloads on.
                if (respPart4 != null && !respPart4.contentEquals("")) {
                    survey = respPart4 ;
                    Intent i = new Intent(getParent(), Survey.class);
                    i.putExtra("link", survey);
                    getParent().startActivityForResult(i, PromosyonParent.SURVEY_REQUEST_CODE2);
                }

            }
        });
        qrtarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scan result returns to PromosyonParent under CHECK_REQUEST_CODE, and the
                // parent forwards it to this activity's onActivityResult with the code in the
                // "result" extra.
                Intent in = new Intent(PromosyonHome.this,
                        DecoderActivity.class);
                getParent().startActivityForResult(in,
                        PromosyonParent.CHECK_REQUEST_CODE);
            }
        });

        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent h = new Intent(PromosyonHome.this, QrKodumCustomer.class);
                h.putExtra("call_type", "0");
                startActivity(h);
            }
        });


        hediye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(PromosyonHome.this, Mygifts.class);
                // Starts Mygifts inside the group's local activity manager under the id Screen1b
                // and pushes its decor view onto the group's history, so a back press pops back to
                // this screen.
                View v = PromosyonParent.group.getLocalActivityManager().startActivity("Screen1b", in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
                PromosyonParent.group.replaceView(v);
            }
        });

    }

    /**
     * Runs on each reload, and the views must be bound before component_event or either
     * onPostExecute touches them.
     */
    private void initialize() {

        qr = (MyTextView) findViewById(R.id.qr);

        hediye = (MyTextView) findViewById(R.id.hediye);
        qrtarat = (MyTextView) findViewById(R.id.qrtarat);
        extra_points = (MyTextView) findViewById(R.id.extra_point);
        extra = (TextView) findViewById(R.id.ekstra_desc);
        desc = (TextView) findViewById(R.id.desc);
        total_message = (MyTextView) findViewById(R.id.harca);
        go_anket = (ImageView) findViewById(R.id.go_anket);

        extra_points.setTypeface(type);
        total_message.setTypeface(type);

        // doInBackground ignores the "IMAGE_IDS" argument.
        new Connection().execute("IMAGE_IDS");
    }


    /**
     * PromosyonParent calls this for results of activities started through getParent().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A successful scan with a non-empty result posts the code to the server. A cancel clears
        // scannedCode. Any other result code shows the "result" extra as a toast.
        if (requestCode == PromosyonParent.CHECK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // Handle successful scan
                scannedCode = intent.getStringExtra("result");
                if (scannedCode != null && !scannedCode.contentEquals("")) {
                    // Reuses the dialog created by the last reloadpage; Connectionqr's
                    // onPostExecute dismisses it.
                    pd.show();
                    new Connectionqr().execute("IMAGE_IDS");
                }

            } else if (resultCode == RESULT_CANCELED) {
                // Handle cancel
                scannedCode = "";
            } else {
                scannedCode = intent.getStringExtra("result");
                Toast.makeText(this, scannedCode, Toast.LENGTH_SHORT).show();
            }
        }

        // A survey that returns RESULT_OK under either survey code triggers a full reload,
        // refreshing the points and the survey icon.
        if (requestCode == PromosyonParent.SURVEY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                reloadpage();
            }
        }
        if (requestCode == PromosyonParent.SURVEY_REQUEST_CODE2) {
            if (resultCode == RESULT_OK) {
                reloadpage();
            }
        }

    }

    /**
     * Loads the points panel in the background and reports the outcome as the string "true" or
     * "false", which onPostExecute checks.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String connection_flag = "false";
            try {
                // Acts as a reachability probe: the points request goes ahead only when the whole
                // body equals ONLINE.
                String link = "https://service-check.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = "";
                String webPage = "";

                // Lines are joined without separators, so a body of "ONLI" and "NE" on two lines
                // would still match ONLINE.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                if (webPage.contentEquals("ONLINE")) {
                    int i;
                    XMLParser parser = new XMLParser();
                    Document doc = null;
                    NodeList nl = null;
                    // post runs on this background thread because it performs a blocking HTTP
                    // call.
                    String xml = post();

                    if (xml != null && !xml.contentEquals("fail")) {
                        // Drops everything up to and including the first '>'; with no '>', indexOf
                        // gives -1 and the start index becomes 0, so the whole string is kept.
                        String responseBody = xml.substring(xml.indexOf(">") + 1);
                        doc = parser.getDomElement(responseBody);

                        if (doc != null) {
                            nl = doc.getElementsByTagName("row");

                        }
                        // Reset so the parse check below reflects this reply rather than values
                        // left from an earlier load.
                        respPart1 = null;
                        // Each row overwrites all nine fields, so only the last row's values
                        // remain. If doc was null, nl is still null, this loop throws and the
                        // catch leaves "false".
                        for (i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                            respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
                            respPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
                            respPart4 = StartMain.base64Decode(parser.getValue(e, "part4"));
                            respPart5 = StartMain.base64Decode(parser.getValue(e, "part5"));
                            respPart6 = StartMain.base64Decode(parser.getValue(e, "part6"));
                            respPart7 = StartMain.base64Decode(parser.getValue(e, "part7"));
                            respPart8 = StartMain.base64Decode(parser.getValue(e, "part8"));
                            respPart9 = StartMain.base64Decode(parser.getValue(e, "part9"));

                        }
                        // A reply with no row or a points value that is not a number throws here
                        // and leaves "false".
                        Double.parseDouble(respPart1);
                        connection_flag = "true";
                    } else
                        connection_flag = "false";
                } else
                    connection_flag = "false";

            } catch (Exception e) {
            }

            // Any exception from the probe, the post or the parsing is caught by the empty catch,
            // so the default "false" is returned.
            return connection_flag;
        }


        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed and the listeners are set up before the result is checked,
            // so the screen stays usable on failure.
            if (pd != null)
                pd.dismiss();
            component_event();

            if (result.contentEquals("true")) {

                // Reached only when part1 already parsed as a number in doInBackground, so this
                // second parse succeeds; part5 is shown before the figure that StartMain formats
                // to two places.
                extra_points.setText(respPart5 + " " + StartMain.formatFigureTwoPlaces(Double.parseDouble(respPart1)));
                desc.setText(respPart8);
                total_message.setText(respPart9);

            } else {

                // The failure dialog offers a retry that starts a new Connection directly; pd is
                // not shown again for that retry.
                final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
                mMaterialDialog.setTitle(getResources().getString(R.string.s16))
                        .setMessage(getResources().getString(R.string.s17))
                        .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                new Connection().execute("IMAGE_IDS");

                            }
                        }).setCanceled(true).setCanceledOnTouchOutside(true).show();
            }

        }
    }


    /**
     * Runs on Connection's background thread and needs StartMain.main_user to be set. It sends the
     * base64-encoded user id as param1 and returns the response body, or "fail" after a protocol
     * or I/O error.
     */
    public String post() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL);

        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");


        String responseText = "";
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseText = "fail";
        } catch (IOException e) {
            e.printStackTrace();
            responseText = "fail";
        }

        return responseText;
    }

    /**
     * Opens SelfAd using the parent as the intent's context.
     */
    public void selfAd() {
        Intent in = new Intent(getParent(), SelfAd.class);
        startActivity(in);
    }

    /**
     * Works like post but targets the scan endpoint: param1 is the base64-encoded scannedCode and
     * param2 the user id. It sets no Content-Type header itself, leaving that to
     * UrlEncodedFormEntity.
     */
    public String postqr() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_QR);

        String responseText = "";
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(scannedCode)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseText = "fail";
        } catch (IOException e) {
            e.printStackTrace();
            responseText = "fail";
        }

        return responseText;

    }
    /**
     * Redeems the scanned code. After the same ONLINE probe and an XMLParser.isOnline check, it
     * maps the reply's part1 to one of the result strings that onPostExecute switches on.
     */
    private class Connectionqr extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String connection_flag = "false";
            try {
                String link = "https://service-check.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = "";
                String webPage = "";

                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                if (webPage.contentEquals("ONLINE")) {
                    int i;
                    parser = new XMLParser();

                    // A failed isOnline check yields "hata", which onPostExecute handles in its
                    // final branch.
                    if (XMLParser.isOnline()) {
                        Document doc = null;
                        NodeList nl = null;
                        String xml = postqr();
                        // A "fail" string from postqr passes this check. It has no "row" elements,
                        // so it counts as an error, as does any reply with no row.
                        if (xml != null) {
                            String responseBody = xml.substring(xml.indexOf(">") + 1);
                            doc = parser.getDomElement(responseBody);
                            nl = doc.getElementsByTagName("row");
                            // Reset so the outcome code of an earlier scan cannot carry over;
                            // partqr2 and partqr4 are not reset here.
                            partqr1 = "";

                            for (i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                partqr1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                                partqr2 = StartMain.base64Decode(parser.getValue(e, "part2"));
                                partqr3 = StartMain.base64Decode(parser.getValue(e, "part3"));
                                partqr4 = StartMain.base64Decode(parser.getValue(e, "part4"));

                            }

                            // Codes outside the five listed map to "", which, like "false" and
                            // "hata", reaches the generic error dialog.
                            if (partqr1.contentEquals("OK")) {
                                connection_flag = "true";
                            } else if (partqr1.contentEquals("FAIL")) {
                                connection_flag = "fail";
                            } else if (partqr1.contentEquals("USED_CODE")) {
                                connection_flag = "used_code";
                            } else if (partqr1.contentEquals("EXTN_PRM")) {
                                connection_flag = "extn_prm";
                            } else if (partqr1.contentEquals("NO_CODE")) {
                                connection_flag = "no_code";
                            } else {
                                connection_flag = "";
                            }


                        } else
                            connection_flag = "hata";
                    } else
                        connection_flag = "hata";
                } else
                    connection_flag = "false";

            } catch (Exception e) {
            }

            // As in Connection, any exception is swallowed and the default "false" is returned.
            return connection_flag;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null)
                pd.dismiss();

            // OK shows partqr2 under the s36 title. FAIL, USED_CODE and NO_CODE show partqr2 under
            // s54. EXTN_PRM opens no dialog and only stores partqr4. Every other result shows the
            // s16/s17 error, which, unlike Connection's, offers no retry.
            if (result.contentEquals("true")) {
                final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
                mMaterialDialog.setTitle(getResources().getString(R.string.s36))
                        .setMessage(partqr2)
                        .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();

                            }
                        }).setCanceled(true).setCanceledOnTouchOutside(true).show();
            } else if (result.contentEquals("fail")) {

                final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
                mMaterialDialog.setTitle(getResources().getString(R.string.s54))
                        .setMessage(partqr2)
                        .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();

                            }
                        }).setCanceled(true).setCanceledOnTouchOutside(true).show();

            } else if (result.contentEquals("used_code")) {
                final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
                mMaterialDialog.setTitle(getResources().getString(R.string.s54))
                        .setMessage(partqr2)
                        .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();

                            }
                        }).setCanceled(true).setCanceledOnTouchOutside(true).show();

            } else if (result.contentEquals("extn_prm")) {

                survey2 = partqr4;
                if (!partqr2.contentEquals("")) {
                }
            } else if (result.contentEquals("no_code")) {

                final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
                mMaterialDialog.setTitle(getResources().getString(R.string.s54))
                        .setMessage(partqr2)
                        .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();

                            }
                        }).setCanceled(true).setCanceledOnTouchOutside(true).show();

            } else {

                final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
                mMaterialDialog.setTitle(getResources().getString(R.string.s16))
                        .setMessage(getResources().getString(R.string.s17))
                        .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();

                            }
                        }).setCanceled(true).setCanceledOnTouchOutside(true).show();

            }

        }
    }

}
