/*
 * Home screen. It first reads a status page, and when that page says ONLINE it posts the user and
 * device identifiers to the init endpoint and parses the XML reply into menu items plus ad and
 * gift texts. Connection does the network work off the main thread. Its onPostExecute then opens
 * an ad screen (request code 6), shows a gift dialog, or goes straight to components, which builds
 * the menu grid. The respart arrays and menuItems are written by the background task and read
 * later on the UI thread by onPostExecute, gift, onActivityResult and the lazy adapter. A looping
 * video plays behind the content.
 */
package tr.brirovex.istanbul.mplus_mobil.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.squareup.picasso.Picasso;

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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.GridViewWithHeaderAndFooter;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.Register;
import tr.brirovex.istanbul.mplus_mobil.app.finans.MainFinans;
import tr.brirovex.istanbul.mplus_mobil.app.iliskiler.MainIliskiler;
import tr.brirovex.istanbul.mplus_mobil.app.odeme.MainOdeme;
import tr.brirovex.istanbul.mplus_mobil.app.profile.ParentProfil;
import tr.brirovex.istanbul.mplus_mobil.app.yasam.MainYasam;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.MainYonetim;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.YonetimAsistan;

public class Main extends Activity {

    private ImageView img_logo;
    /**
     * Relative path appended to MyApplication.path to form the address that post() sends to.
     */
    private String URL = "/init_src.php";

    /**
     * respart1, respart3 and respart4 are filled by Connection. They hold the menu rows, the gift
     * dialog texts and the ad data passed to SelfAd, in that order.
     */
    public String[] respart1;
    public String[] respart3;
    public String[] respart4;
    public String[] self_ad_info;
    public String self_date;
    public String show_type;
    public boolean self, gift;

    private TransparentProgressDialog pd;
    private VideoView video;
    private MyTextView tv_odeme;

    /**
     * Created anew in components each time it runs, and bound to the friends grid.
     */
    private lazy adap;
    GridViewWithHeaderAndFooter friends;
    /**
     * Menu entries parsed from respart1. It is null until a Connection run gets a usable reply,
     * and a fresh list replaces it on each such reply.
     */
    public ArrayList<MainMenuItem> menuItems;

    private LinearLayout top_right;
    LinearLayout top_left;

    /**
     * Screen size in pixels, read in onCreate. width sets the height of each grid cell in the
     * adapter.
     */
    private int width,height;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreate, so video is already bound here. Setting the URI again
        // on every resume starts playback from the beginning.
        startVideo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        setContentView(R.layout.main);

        video = (VideoView)findViewById(R.id.video);
        // The MediaPlayer only exists once the video is prepared, so looping is turned on in this
        // callback.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        // Copies the current size from the layout and pins all four edges to the parent,
        // stretching the video to fill the screen behind the content.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(video.getLayoutParams());
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        video.setLayoutParams(p);

            // The dialog stays up until onPostExecute dismisses it. doInBackground never reads the
            // string given to execute.
            pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
            pd.show();
            new Connection().execute("IMAGE_IDS");
    }

    /**
     * Builds the menu screen. On the paths that follow Connection's success (onPostExecute,
     * request 6 and the gift buttons), menuItems has already been set. Register is started on top
     * first. The layout is then set again, which replaces the views found in onCreate, so the
     * video and its listener must be bound once more here.
     */
    public void components(){

        Intent inten = new Intent(Main.this, Register.class);
        startActivity(inten);

        setContentView(R.layout.main);

        video = (VideoView)findViewById(R.id.video);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(video.getLayoutParams());
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        video.setLayoutParams(p);

        top_right = (LinearLayout) findViewById(R.id.top_right);
        top_left = (LinearLayout) findViewById(R.id.top_left);
        friends = (GridViewWithHeaderAndFooter) findViewById(R.id.friends);
        friends.setEmptyView(findViewById(android.R.id.empty));

        friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // Status "3" items open no section. The current screen is blurred first, and once
                // the blur is ready the item goes to BluredMessageMenu, which uses that blur as
                // its background. NO_ANIMATION stops a transition from playing over it.
                if (menuItems.get(position).getStatus().contentEquals("3")) {
                    try {
                        BlurBehind.getInstance().execute(Main.this, new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(Main.this, BluredMessageMenu.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtra("item", menuItems.get(position));
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                    }
                } else {
                    Intent i = null;
                    // The section is picked from markers inside the item's pref string, and the
                    // first match wins. If nothing matches, i stays null and nothing opens.
                    if (menuItems.get(position).getPref().contains("SEGUEFORMANAGEMENTVIEW")) {
                        // Each section screen gets the item's title and its id under "main_id",
                        // the same pair for all four.
                        i = new Intent(Main.this, MainYonetim.class);
                        i.putExtra("title", menuItems.get(position).getTitle());
                        i.putExtra("main_id", menuItems.get(position).getId());

                    } else if (menuItems.get(position).getPref().contains("SEGUEFORREQUESTSFROMPEOPLES")) {
                        i = new Intent(Main.this, MainIliskiler.class);
                        i.putExtra("title", menuItems.get(position).getTitle());
                        i.putExtra("main_id", menuItems.get(position).getId());

                    } else if (menuItems.get(position).getPref().contains("SEGUEFORFINANSMANAGEMENT")) {
                        i = new Intent(Main.this, MainFinans.class);
                        i.putExtra("title", menuItems.get(position).getTitle());
                        i.putExtra("main_id", menuItems.get(position).getId());

                    } else if (menuItems.get(position).getPref().contains("SEGUEFORLIFEVIEW")) {
                        i = new Intent(Main.this, MainYasam.class);
                        i.putExtra("title", menuItems.get(position).getTitle());
                        i.putExtra("main_id", menuItems.get(position).getId());
                    }
                    if (i != null) startActivity(i);
                }
            }
        });

        img_logo = (ImageView) findViewById(R.id.img_logo);

        img_logo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));

        tv_odeme = (MyTextView) findViewById(R.id.tv_odeme);
        tv_odeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, MainOdeme.class);
                // The payment screen takes its title from a string resource instead of from a menu
                // item.
                i.putExtra("title", getString(R.string.s174));
                startActivity(i);
            }
        });

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, ParentProfil.class);
                // Request code 5000: when the profile screen returns RESULT_OK, onActivityResult
                // also finishes this activity.
                startActivityForResult(intent, 5000);
            }
        });

        top_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Main.this, YonetimAsistan.class);
                i.putExtra("title", getString(R.string.s228));
                startActivity(i);
            }
        });

        adap = new lazy(this);
        friends.setAdapter(adap);

        final Handler handler = new Handler();
        // The grid is told to refresh once, 250 ms after the adapter is attached.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adap.notifyDataSetChanged();
            }
        }, 250);
    }

    private void startVideo() {
        // Builds an android.resource URI that points at the raw video packed in this app.
        String introPath = "android.resource://" + getPackageName() + "/" + R.raw.moi;
        video.setVideoURI(Uri.parse(introPath));
        video.start();
    }

    /**
     * doInBackground returns "true" only if three things hold: the status page reads exactly
     * ONLINE, the parser reports online, and the POST reply is neither null nor "fail". It returns
     * "false" when the status page says anything else or an exception is thrown. It returns "hata"
     * when the parser is offline or the POST fails.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String response = "false";
            try {
                String link = MyApplication.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Waits at most 15 s to connect and 10 s between reads. A timeout throws, lands in
                // the catch and gives "false".
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "";
                String data = "";

                // readLine strips line breaks, so a page of "ONLINE\n" still matches exactly. Text
                // spread over several lines is joined with no separators.
                while ((data = reader.readLine()) != null){
                    webPage += data;
                }

                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();

                    if (parser.isOnline()) {
                        String xml = post();

                        if(xml != null && !xml.contentEquals("fail")) {
                            menuItems = new ArrayList<MainMenuItem>();
                            String responseBody = "";
                            // Drops everything up to and including the first '>'. For a reply such
                            // as <?xml ...?><rows>…, parsing starts at <rows>. With no '>',
                            // indexOf gives -1, and substring(0) keeps the whole text.
                            responseBody = xml.substring(xml.indexOf(">") +1);

                            Document doc = parser.getDomElement(responseBody);
                            final NodeList nl = doc.getElementsByTagName("row");
                            // Each row overwrites all three respart arrays, so after the loop only
                            // the last row's values remain.
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);

                                // Each part is base64 text. After decoding, part1 splits into menu
                                // rows on [##], part3 into gift texts on [-], and part4 into ad
                                // fields on [#].
                                respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                                respart3 = StartMain.base64Decode(parser.getValue(e, "part3")).split("\\[-\\]");
                                respart4 = StartMain.base64Decode(parser.getValue(e, "part4")).split("\\[#\\]");
                            }
                            // Splitting an empty string gives [""], so an empty first entry means
                            // the reply had no menu rows and menuItems stays empty.
                            if (!respart1[0].contentEquals("")) {
                                for (int i = 0; i < respart1.length; i++) {

                                    String fields[];
                                    // A row's fields are separated by [#], and any missing field
                                    // becomes "". Because split also drops trailing empty pieces,
                                    // a row "a[#]b" gives a MainMenuItem with two values and five
                                    // empty strings.
                                    fields = respart1[i].split("\\[#\\]");
                                    MainMenuItem ml = new MainMenuItem(
                                            fields.length > 0 ? fields[0] : "",
                                            fields.length > 1 ? fields[1] : "",
                                            fields.length > 2 ? fields[2] : "",
                                            fields.length > 3 ? fields[3] : "",
                                            fields.length > 4 ? fields[4] : "",
                                            fields.length > 5 ? fields[5] : "",
                                            fields.length > 6 ? fields[6] : ""
                                    );

                                    menuItems.add(ml);
                                }
                            }
                        }
                        else{
                            return "hata";
                        }
                    }
                    else{
                        return "hata";
                    }
                }
                else{
                    return "false";
                }
                // Reached only after the reply has been parsed. The respart arrays are then set,
                // provided the reply contained at least one row.
                return "true";
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) pd.dismiss();
            if (result.contentEquals("true")) {
                // Ad data comes first. When respart4 starts with a non-empty value, the whole
                // array goes to SelfAd under "onemli", and the choice between gift and menu waits
                // for that screen's result under request code 6.
                if (respart4[0].contentEquals("")){ // SELF AD KAPALI
                    // An empty first gift text means there is no gift, so the menu is built at
                    // once.
                    if (respart3[0].contentEquals("")) {
                        pd.dismiss();
                        components();
                    }
                    else{
                        gift();
                    }
                }else{// SELF AD AÇIK
                    if (pd.isShowing()) pd.dismiss();
                    Intent i = new Intent(Main.this, SelfAd.class);
                    i.putExtra("onemli",respart4);
                    startActivityForResult(i, 6);
                }
            } else {
                // For "false" or "hata" the user gets two choices. Retry shows the progress dialog
                // again and starts a new Connection, and the other button closes the activity.
                final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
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
                        .setNegativeButton(getString(R.string.s15)   , new View.OnClickListener() {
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
     * Called from doInBackground, so this blocking request runs off the main thread. It sends the
     * user id, the device id twice (param3 and param4), the language id and the fixed value "A",
     * each base64-encoded, as a UTF-8 form body, and returns the reply body as text. Protocol and
     * I/O errors come back as "fail", which Connection treats like a failed reply.
     */
    public String post() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));//ID
            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
            nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id)));
            nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(MyApplication.language_id)));
            nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode("A")));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            HttpResponse response = httpclient.execute(httppost);

            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "fail";
        }
    }

    /**
     * Request 5 builds the menu on RESULT_OK and finishes on RESULT_CANCELED. Request 6 is the ad
     * screen: on RESULT_OK it makes the same gift-or-menu choice as onPostExecute, and on any
     * other result nothing happens. Request 5000 closes this activity when the profile screen
     * returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                components();
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                if (respart3[0].contentEquals("")) {
                    if (pd.isShowing()) pd.dismiss();
                    components();
                }else {
                    gift();
                }
            }
        }
        if (requestCode == 5000 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows a dialog with no title whose texts come from respart3: title, description and the two
     * button labels, in that order. respart3 therefore needs at least four entries. The back key
     * and outside taps do not close it, so the user leaves only through a button, and each button
     * dismisses it and then builds the menu.
     */
    private void gift(){
        final Dialog giftDialog = new Dialog(Main.this);
        giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.setContentView(R.layout.dialog_gift_menu);
        giftDialog.setCancelable(false);
        giftDialog.setCanceledOnTouchOutside(false);

        final TextView gift_title = (TextView) giftDialog.findViewById(R.id.gift_title);
        final TextView gift_desc = (TextView) giftDialog.findViewById(R.id.gift_desc);
        final TextView gift_btn1 = (TextView) giftDialog.findViewById(R.id.gift_btn1);
        gift_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pd != null) pd.dismiss();
                giftDialog.dismiss();
                components();
                // A fifth respart3 field, when sent, names the gift's section.
                if(respart3.length > 4 && respart3[4].contains("SEGUEFORONLINEPAYMENTFROMINITVIEW")){
                }
            }
        });

        final TextView gift_btn2 = (TextView) giftDialog.findViewById(R.id.gift_btn2);
        gift_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftDialog.dismiss();
                pd.dismiss();
                components();
            }
        });

        gift_title.setText(respart3[0]);
        gift_desc.setText(respart3[1]);
        gift_btn1.setText(respart3[2]);
        gift_btn2.setText(respart3[3]);

        giftDialog.show();
    }

    /**
     * Grid adapter that reads straight from menuItems. getCount() needs menuItems to be set before the
     * grid asks for its size.
     */
    class lazy extends BaseAdapter {

        Activity		activity;
        private LayoutInflater mInflater;

        public lazy(Activity a) {
            mInflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = a;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public MainMenuItem getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means nothing can be reused, so a new row is inflated and its
            // ViewHolder is stored as the tag. A non-null one gets its holder back from that tag.
            View vi = convertView;
            final ViewHolder holder;

            if(vi == null) {
                LayoutInflater vi1 = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi1.inflate(R.layout.main_row, null);

                holder = new ViewHolder();

                vi.setTag(holder);
            }
            else {
                holder = (ViewHolder) vi.getTag();
            }

            // Cell height is width / 7 * 4, with the integer division done first. For a 1080 px
            // wide screen that is 1080 / 7 = 154, and 154 * 4 = 616 px.
            vi.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width / 7 * 4));


                // The holder's views are looked up again on every call, reused or not, and then
                // filled for this position.
                holder.menu_title = (MyTextView) vi.findViewById(R.id.menu_title);
                holder.menu_title.setText(menuItems.get(position).getTitle());


                holder.menu_logo = (ImageView) vi.findViewById(R.id.menu_logo);

                // Picasso loads the image asynchronously and shows the placeholder until it
                // arrives. It also cancels any earlier load into a recycled ImageView, so a reused
                // cell does not end up with another row's image.
                Picasso.with(Main.this).load(menuItems.get(position).getImage()).placeholder(R.drawable.logo_white_text).into(holder.menu_logo);

            vi.setAlpha(1);
            return vi;
        }

        public class ViewHolder {
            public MyTextView   menu_title;
            public ImageView    menu_logo;
        }
    }
}
