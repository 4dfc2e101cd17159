/*
 * Runs a request form: it loads a list of types from the server, lets the user pick one, type a
 * message and optionally attach a cropped photo, then posts the request. onCreate starts
 * Connection, which calls post() and fills the parallel type_ids/type_titles arrays that the popup
 * and waiterListener read. The photo path runs menuDialog, then camera or gallery, then
 * onActivityResult, then the CropImage activity, and sets upload_foto once a crop succeeds.
 * Sending checks the form, routes through UploadActivity when a photo is attached, and then runs
 * ConnectionSend/postSend. The progress dialog pd, the scratch file mFileTemp and the path field
 * are shared across these steps.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.InternalStorageContentProvider;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.profile.UploadActivity;

public class YasamMagazaSubType3 extends Activity {

    private LinearLayout ll_camera;

    /**
     * Scratch image file used by every photo step: the camera writes into it, a gallery pick is
     * copied into it, CropImage reads and rewrites it, and UploadActivity gets its path.
     */
    private File mFileTemp;
    LinearLayout top_left;
    MyTextView top_baslik;
    private String title;
    private String main_id;
    private String main_title;
    private String sub_id;
    private String sub_title;
    private String store;
    /**
     * Only type_titles starts as an empty array, so opening the popup before a load shows an empty
     * list; type_ids stays null until Connection fills both arrays with the same length, which
     * keeps indexes in waiterListener aligned.
     */
    String[] type_ids, type_titles = new String[0];
    public String selected_service, selected_type;
    private MyTextView tv_type;
    private MyTextView tv_send;
    ActionEditText et_message;
    protected ArrayAdapter type_adapter;
    protected ListPopupWindow popup;
    protected String messsage = "";
    private TransparentProgressDialog pd;

    private ImageView img;

    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    protected static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x0;
    /**
     * Permission request codes go to onRequestPermissionsResult, while the REQUEST_CODE_* values
     * go to onActivityResult, so REQUEST_CAMERA sharing the value 1 with REQUEST_CODE_GALLERY does
     * not mix up the two callbacks.
     */
    protected static final int REQUEST_CAMERA = 0x1;
    private Bitmap bitmap;
    public static final int REQUEST_UPLOAD_IMAGE = 0x4;
    /**
     * Set to true only after a crop returns an image path; tv_send reads it to decide whether the
     * photo goes through UploadActivity before the request is posted.
     */
    boolean upload_foto = false;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Relative endpoints appended to MyApplication.path. The field is named URL, yet inside the
     * tasks `URL url` still resolves to java.net.URL because a name in type position is looked up
     * as a type.
     */
    private String URL = "/life_services/get_request_title_data_list.php";
    private String URL_SEND = "/life_services/send_order_request_type3.php";
    /**
     * Filled by Connection from the last "row" element; each entry holds an id and a title joined
     * by "[#]".
     */
    public String[] respart1;
    /**
     * Set by ConnectionSend from the last returned row: part1 is compared with "OK", and part2 is
     * the message text shown in the result dialog.
     */
    public String sendPart1, sendPart2;



    /**
     * Sent as param8 by postSend. It stays empty when no photo is attached and is replaced by the
     * "path" extra that UploadActivity returns; onActivityResult sets it to null before reading
     * that result.
     */
    String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The temp file goes on external storage when it is mounted and into the app's private
        // files directory otherwise; menuDialog makes the same check to pick the matching content
        // URI for the camera.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        setContentView(R.layout.yasam_sub_type3);

        // Intent extras from the calling screen; store and sub_id are sent to both endpoints,
        // while main_id and main_title are only read here.
        store = getIntent().getStringExtra("store");
        title = getIntent().getStringExtra("title");
        main_id = getIntent().getStringExtra("main_id");
        main_title = getIntent().getStringExtra("main_title");
        sub_id = getIntent().getStringExtra("sub_id");

        et_message = (ActionEditText) findViewById(R.id.et_message);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        img = (ImageView) findViewById(R.id.img);
        top_baslik = (MyTextView) findViewById(R.id.top_baslik);
        top_baslik.setText(title);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
        ll_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog();
            }
        });
        tv_type = (MyTextView) findViewById(R.id.tv_type);
        tv_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup and adapter are built on every tap, so the list always reflects the
                // current type_titles array, which Connection may have replaced.
                popup = new ListPopupWindow(YasamMagazaSubType3.this);
                popup.setAnchorView(tv_type);
                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                popup.setOnItemClickListener(new waiterListener());
                type_adapter = new ArrayAdapter(YasamMagazaSubType3.this, R.layout.list_item3,type_titles);
                popup.setAdapter(type_adapter);
                popup.show();
            }
        });
        tv_send = (MyTextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messsage = et_message.getText().toString();
                // The chosen type is taken from the text shown in tv_type, which waiterListener
                // sets, so checking that text counts as checking that a type was picked.
                sub_title = tv_type.getText().toString();

                // Checks run in order: type first, then message. Each failure shows a one-button
                // dialog and nothing is sent.
                if (sub_title.trim().length() > 0) {

                    if (messsage.trim().length() > 0) {
                        // With a photo, the send is deferred: UploadActivity uploads mFileTemp,
                        // and its result in onActivityResult starts ConnectionSend. Without a
                        // photo, the request is posted at once with the current path.
                        if(upload_foto){
                            launchUploadActivity(true);

                        }
                        else{
                            pd.show();
                            new ConnectionSend().execute("");
                        }
                    } else {
                        final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                        mMaterialDialog.setTitle(getString(R.string.s49))
                                .setMessage(getString(R.string.s209))
                                .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                    }
                                })
                                .show();
                    }

                }
                else{
                    final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                    mMaterialDialog.setTitle(getString(R.string.s49))
                            .setMessage(getString(R.string.s210))
                            .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .show();
                }

            }
        });



        // pd is created after the click listeners are attached; those listeners only run once
        // onCreate has returned, so pd exists by the time they call pd.show().
        pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
        pd.show();
        new Connection().execute("IMAGE_IDS");



    }

    /**
     * Blocking network call, run only from Connection.doInBackground. It posts store, user id, the
     * constant "A", sub_id and the language id, each base64-encoded, as UTF-8 form fields, and
     * returns the response body as text.
     */
    public String post() {
        org.apache.http.client.HttpClient httpclient;
        org.apache.http.client.methods.HttpPost httppost;
        httpclient = new org.apache.http.impl.client.DefaultHttpClient();
        httppost = new org.apache.http.client.methods.HttpPost(MyApplication.path + URL);
        // Stays "fail" when a protocol or IO error occurs; Connection treats "fail" as a server
        // error ("hata").
        String returnString = "fail";
        try {
            List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param1", StartMain.base64Encode(store)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param4", StartMain.base64Encode("A")));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param2", StartMain.base64Encode(sub_id)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param5", StartMain.base64Encode(MyApplication.language_id)));
            httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            // Execute HTTP Post Request
            org.apache.http.HttpResponse response = httpclient.execute(httppost);
            returnString = org.apache.http.util.EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (org.apache.http.client.ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnString;
    }


    /**
     * Loads the type list in the background. Results: "true" when the list was parsed, "hata" when
     * the server or parser step failed, and "false" when the online check failed or any exception
     * was thrown along the way.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        public Connection() { }
        @Override
        protected String doInBackground(String... p) {
            String res = "false";
            try{
                // MyApplication.online is fetched first, and only a body equal to "ONLINE" lets
                // the real request go ahead. Lines are joined without their line breaks, so a body
                // of "ONLINE" followed by a newline still matches.
                String link = MyApplication.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = "", line = "";
                while ((line = reader.readLine()) != null) {
                    data += line;
                }
                if (data.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    if (parser.isOnline()) {
                        String xml = post();
                        if (xml != null && !xml.contentEquals("fail")) {
                            // Drops everything up to and including the first '>', for example an
                            // XML declaration, before DOM parsing. If there is no '>', indexOf
                            // returns -1 and substring(0) keeps the whole string.
                            xml = xml.substring(xml.indexOf(">") + 1);
                            Document doc = parser.getDomElement(xml); // getting DOM element
                            NodeList nl = doc.getElementsByTagName("row");
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                // Each row overwrites respart1, so only the last row's part1 is
                                // used. Its decoded text is split on the literal "[##]" (the
                                // brackets are escaped for the regex).
                                respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                            }
                            // An empty part1 splits to {""}, so type_ids and type_titles stay
                            // as they were (empty on the first load). The call still reports
                            // "true". If no row was returned, respart1 is null here and the
                            // exception is swallowed, which yields "false".
                            if (!respart1[0].contentEquals("")) {
                                // Example: a decoded part1 of "5[#]Cleaning[##]7[#]Repair" gives
                                // type_ids {"5","7"} and type_titles {"Cleaning","Repair"}. An
                                // entry without "[#]" has no temp[1], so the index error is caught
                                // and the task returns "false".
                                type_ids = new String[respart1.length];
                                type_titles = new String[respart1.length];

                                for (int i = 0; i < respart1.length; i++) {
                                    String[] temp = respart1[i].split("\\[#\\]");
                                    type_ids[i] = temp[0];
                                    type_titles[i] = temp[1];
                                }
                            }
                            return "true";
                        } else {
                            return "hata";
                        }
                    } else {
                        return "hata";
                    }
                } else {
                    return "false";
                }
            }
            catch (Exception e) { }
            return res;
        }

        /**
         * Runs on the UI thread. Any result other than "true" ends in a retry dialog, so "hata"
         * and "false" are handled the same way here.
         */
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                pd.dismiss();
                // Runtime permissions exist only from API 23 on. Storage and camera are requested
                // one at a time, each with its own code, and are shown with a rationale dialog
                // first when the system says one is due.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    int hasWRITE_EXTERNAL_STORAGEPermission = ContextCompat.checkSelfPermission(YasamMagazaSubType3.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWRITE_EXTERNAL_STORAGEPermission != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(YasamMagazaSubType3.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                            mMaterialDialog.setTitle(getResources().getString(R.string.s10))
                                    .setMessage(getResources().getString(R.string.s11))
                                    .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                            ActivityCompat.requestPermissions(YasamMagazaSubType3.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                                        }
                                    })
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(YasamMagazaSubType3.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        }

                    }

                    int hasCAMERAPermission = ContextCompat.checkSelfPermission(YasamMagazaSubType3.this, Manifest.permission.CAMERA);
                    if (hasCAMERAPermission != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(YasamMagazaSubType3.this, Manifest.permission.CAMERA)) {
                            final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                            mMaterialDialog.setTitle(getResources().getString(R.string.s10))
                                    .setMessage(getResources().getString(R.string.s11))
                                    .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                            ActivityCompat.requestPermissions(YasamMagazaSubType3.this,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    REQUEST_CAMERA);
                                        }
                                    })
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(YasamMagazaSubType3.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA);
                        }

                    }
                }
            } else {
                // The positive button shows pd again and starts a new Connection, because an
                // AsyncTask instance can run only once; the negative button closes the screen.
                final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                mMaterialDialog.setTitle(getString(R.string.s16))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();
                                new Connection().execute("IMAGE_IDS");
                            }
                        })
                        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Handles a pick in the type popup: position indexes both parallel arrays, so the title shown
     * and the id later sent as selected_type always come from the same entry.
     */
    class waiterListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
                    android.R.anim.fade_in);
            fadeInAnimation.setDuration(10);
            v.startAnimation(fadeInAnimation);
            tv_type.setText(type_titles[position].toString());
            selected_service = type_titles[position];
            selected_type = type_ids[position];
            popup.dismiss();
        }
    }

    /**
     * Shows a full-screen dialog offering camera, gallery or close. Tapping the ll_main root view
     * or the close item dismisses it, so closing works by those taps even though outside touches
     * are disabled.
     */
    private void menuDialog() {

        final Dialog photoDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.action_curier);
        photoDialog.setCancelable(true);
        photoDialog.setCanceledOnTouchOutside(false);

        LinearLayout ll_main = (LinearLayout) photoDialog.findViewById(R.id.ll_main);
        ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        MyTextView op_close = (MyTextView) photoDialog.findViewById(R.id.op_close);
        op_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });


        MyTextView op_camera = (MyTextView) photoDialog.findViewById(R.id.op_camera);
        op_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    Uri mImageCaptureUri = null;
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared in the manifest, or getUriForFile throws. The
                        // camera then writes its picture straight into mFileTemp.
                        mImageCaptureUri = FileProvider.getUriForFile(YasamMagazaSubType3.this,
                                getApplicationContext().getPackageName() + ".provider", mFileTemp);
                    } else {
                        mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // Because EXTRA_OUTPUT is set, onActivityResult ignores any returned data for
                    // this request and goes straight to cropping mFileTemp.
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Kamera hatası...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // ACTION_PICK with an image MIME type opens a picker; the chosen content URI comes back in
        // onActivityResult under REQUEST_CODE_GALLERY.
        MyTextView op_gallery = (MyTextView) photoDialog.findViewById(R.id.op_gallery);
        op_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

            }
        });


        photoDialog.show();
    }

    /**
     * Each permission is checked by its first grant result. An empty array, as on a cancelled
     * request, counts as a denial and shows a dialog offering to ask again; the negative button
     * only dismisses it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Note: If request is cancelled, the result arrays are empty.

        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All good!
                } else {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(this);
                    mMaterialDialog.setTitle(getResources().getString(R.string.s10))
                            .setMessage(getResources().getString(R.string.s11))
                            .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();

                                    ActivityCompat.requestPermissions(YasamMagazaSubType3.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_WRITE_EXTERNAL_STORAGE);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            }
            case REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All good!
                } else {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(this);
                    mMaterialDialog.setTitle(getResources().getString(R.string.s10))
                            .setMessage(getResources().getString(R.string.s11))
                            .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    ActivityCompat.requestPermissions(YasamMagazaSubType3.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            REQUEST_CAMERA);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            }


        }
    }


    /**
     * Drives the photo pipeline: gallery or camera, then crop, then preview. The upload request
     * continues the send. Every failure branch clears upload_foto and restores the camera
     * placeholder, so a later send goes out without a photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (result != null) {
                    try {
                        // The picked image is copied into mFileTemp so that the crop step always
                        // reads from one known file, whatever the source URI was.
                        InputStream inputStream = getContentResolver().openInputStream(result.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();

                        // Runs only after both streams are closed, so the copied file is complete
                        // before CropImage opens it.
                        startCropImage();

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
                        upload_foto = false;
                        img.setImageResource(R.drawable.camera);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
                    upload_foto = false;
                    img.setImageResource(R.drawable.camera);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                upload_foto = false;
                img.setImageResource(R.drawable.camera);
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {

            if (resultCode == Activity.RESULT_OK) {
                // The camera has already written into mFileTemp through EXTRA_OUTPUT, so cropping
                // can start at once.
                startCropImage();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
                upload_foto = false;
                img.setImageResource(R.drawable.camera);
            } else {
                Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
                upload_foto = false;
                img.setImageResource(R.drawable.camera);
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

            if (resultCode == Activity.RESULT_OK) {
                // The returned path is only checked for null; the preview then decodes mFileTemp,
                // the same path handed to CropImage in startCropImage.
                String path = result.getStringExtra(CropImage.IMAGE_PATH);
                if (path == null) {
                    upload_foto = false;
                    img.setImageResource(R.drawable.camera);
                } else {
                    bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                    img.setImageBitmap(bitmap);
                    upload_foto = true;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
                upload_foto = false;
                img.setImageResource(R.drawable.camera);
            } else {
                Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
                upload_foto = false;
                img.setImageResource(R.drawable.camera);
            }
        }
        else if(requestCode == REQUEST_UPLOAD_IMAGE){
            // path is cleared before the result is read; only RESULT_OK stores the uploaded path
            // and posts the request, and any other result leaves the form open without sending.
            path = null;
            if(resultCode == Activity.RESULT_OK){
                path = result.getStringExtra("path");
                pd.show();
                new ConnectionSend().execute("");
            }
        }

    }
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }
    /**
     * Builds Pictures/temp1/IMG_<yyyyMMdd_HHmmss>.jpg under public external storage, creating the
     * directory when needed. It returns null when the directory cannot be created or when type is
     * not MEDIA_TYPE_IMAGE.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "temp1");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("", "Oops! Failed create temp1 directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }
    /**
     * Hands mFileTemp to UploadActivity together with the user id, the isImage flag and request
     * "2"; its result arrives in onActivityResult under REQUEST_UPLOAD_IMAGE.
     */
    private void launchUploadActivity(boolean isImage){
        Intent i = new Intent(this, UploadActivity.class);
        i.putExtra("filePath", mFileTemp.getPath());
        i.putExtra("user_id", StartMain.main_user.id);
        i.putExtra("isImage", isImage);
        i.putExtra("request","2");
        startActivityForResult(i, REQUEST_UPLOAD_IMAGE);
    }
    /**
     * Copies in 1024-byte chunks until read returns -1. It neither flushes nor closes either
     * stream; the caller closes them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Equal ASPECT_X and ASPECT_Y values fix a square crop. The input and output are both
     * mFileTemp, which is why the preview decodes that file afterwards.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 2);
        intent.putExtra(CropImage.ASPECT_Y, 2);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }



    /**
     * Blocking call used only by ConnectionSend. The field order differs from post(): here param1
     * is the user id and param2 is the store. All eight values are base64-encoded, and the body
     * text or "fail" is returned.
     */
    public String postSend() {
        org.apache.http.client.HttpClient httpclient;
        org.apache.http.client.methods.HttpPost httppost;
        httpclient = new org.apache.http.impl.client.DefaultHttpClient();
        httppost = new org.apache.http.client.methods.HttpPost(MyApplication.path + URL_SEND);
        String returnString = "fail";
        try {
            List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param2", StartMain.base64Encode(store)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param3", StartMain.base64Encode(sub_id)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param4", StartMain.base64Encode(selected_type)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param5", StartMain.base64Encode(selected_service)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param6", StartMain.base64Encode(messsage)));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param7", StartMain.base64Encode("A")));
            // param8 carries the server path from UploadActivity; it stays empty when no photo was
            // attached.
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("param8", StartMain.base64Encode(path)));
            httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            // Execute HTTP Post Request
            org.apache.http.HttpResponse response = httpclient.execute(httppost);
            returnString = org.apache.http.util.EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (org.apache.http.client.ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Posts the request in the background, with the same online check as Connection. Results:
     * "true" when part1 is "OK", "error" for any other part1, "hata" for a failed post, and
     * "false" for a failed online check or a caught exception.
     */
    private class ConnectionSend extends AsyncTask<String, Void, String> {
        public ConnectionSend() { }
        @Override
        protected String doInBackground(String... p) {
            String res = "false";
            try{
                String link = MyApplication.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = "", line = "";
                while ((line = reader.readLine()) != null) {
                    data += line;
                }
                if (data.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    if (parser.isOnline()) {
                        String xml = postSend();
                        if (xml != null && !xml.contentEquals("fail")) {
                            xml = xml.substring(xml.indexOf(">") + 1);
                            Document doc = parser.getDomElement(xml); // getting DOM element
                            NodeList nl = doc.getElementsByTagName("row");
                            // As in Connection, a later row overwrites an earlier one, so the last
                            // row's part1 and part2 decide the outcome.
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                                sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
                            }
                            // If no row came back and sendPart1 was never set, contentEquals
                            // throws; the catch below turns that into "false".
                            if (sendPart1.contentEquals("OK")) {
                                return "true";
                            } else {
                                return "error";
                            }
                        } else {
                            return "hata";
                        }
                    } else {
                        return "hata";
                    }
                } else {
                    return "false";
                }
            }
            catch (Exception e) { }
            return res;
        }

        /**
         * Runs on the UI thread and always dismisses pd first, so the spinner does not stay up
         * whatever the outcome.
         */
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            // Skips the dialogs once the activity is finishing, since a dialog needs a live
            // activity window to attach to.
            if (isFinishing()) return;
            if (result.contentEquals("true")) {

                final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                mMaterialDialog.setTitle(getString(R.string.s49))
                        .setMessage(sendPart2)
                        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                finish();
                                Intent i = new Intent(YasamMagazaSubType3.this, Main.class);
                                // CLEAR_TOP removes the activities stacked above an existing Main
                                // and brings it forward, after this screen has already called
                                // finish().
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                startActivity(i);
                            }
                        })
                        .show();

            } else if (result.contentEquals("error")) {
                final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                mMaterialDialog.setTitle(getString(R.string.s16))
                        .setMessage(sendPart2)
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();
                                // The "IMAGE_IDS" argument is ignored by doInBackground; a new
                                // task instance is needed because each AsyncTask runs only once.
                                new ConnectionSend().execute("IMAGE_IDS");
                            }
                        })
                        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                finish();
                            }
                        })
                        .show();

            } else {
                // Network or parse failure: the retry button resends the same form values; unlike
                // the "error" case, the negative button only closes the dialog and keeps the form
                // open.
                final MaterialDialog mMaterialDialog = new MaterialDialog(YasamMagazaSubType3.this);
                mMaterialDialog.setTitle(getString(R.string.s16))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();
                                new ConnectionSend().execute("IMAGE_IDS");
                            }
                        })
                        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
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
