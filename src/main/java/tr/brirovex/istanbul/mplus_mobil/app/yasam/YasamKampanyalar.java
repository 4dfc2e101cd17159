/*
 * Loads the campaigns for one sub-service, given as sub_id in the intent, and shows them in a
 * ListView. onCreate shows a progress dialog and starts Connection, which checks the status page,
 * posts the request through post and parses the reply into the shared campaigns list. Only after a
 * true result does onPostExecute call components, which attaches the lazy adapter that reads
 * campaigns for each row. Failures show a retry-or-leave dialog, with different text for an
 * unusable reply and for a connection problem.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

public class YasamKampanyalar extends Activity {
    MyTextView top_baslik;
    LinearLayout top_left;
    /**
     * URL is a path relative to MyApplication.path. The field named URL does not clash with
     * java.net.URL used in doInBackground, because Java resolves type names and field names in
     * separate contexts.
     */
    private String URL = "/life_services/get_campaings_data_list.php", main_id, main_title, title, store, sub_id;

    /**
     * The background task builds this list and the adapter reads it on the UI thread; it stays
     * null until the first successful parse.
     */
    public ArrayList<MainMenuItem> campaigns;

    private TransparentProgressDialog pd;
    private lazy adap;
    /**
     * This holds the split items from the last row's part1 and is a field so that the code after
     * the row loop can read it.
     */
    public String respart1[];
    public String hakkimizdaPart1[];
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yasam_kampanyalar);
        store = getIntent().getStringExtra("store");
        main_title = getIntent().getStringExtra("main_title");
        sub_id = getIntent().getStringExtra("sub_id");
        title = getIntent().getStringExtra("title");
        main_id = getIntent().getStringExtra("main_id");
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_baslik = (MyTextView) findViewById(R.id.top_baslik);
        top_baslik.setText(title);
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
        // Loading starts as soon as the screen is created, and the progress dialog stays up until
        // onPostExecute dismisses it.
        pd.show();
        new Connection().execute("IMAGE_IDS");
    }

    /**
     * Must only run after campaigns has been filled, because the adapter reads campaigns directly.
     */
    public void components() {
        // Each call creates a new adapter, so a repeated successful load rebinds the list to
        // whatever list campaigns now refers to.
        adap = new lazy(this);
        list.setAdapter(adap);
    }

    /**
     * This blocking HTTP post is called from doInBackground. It returns the response body, or fail
     * on a protocol or I/O error.
     */
    public String post() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL);
        String responseBody;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // param2 is a fixed A, param1 the logged-in user's id and param3 the sub-service id,
            // each Base64-encoded.
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(sub_id)));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse response = httpclient.execute(httppost);
            // UTF-8 applies only if the response declares no charset of its own.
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
     * The task returns true when the reply is parsed, even with zero campaigns, and hata when the
     * post fails or XMLParser reports offline. It returns false when the status page is not ONLINE
     * or an exception escapes.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String connect = "false";
            try {
                String link = MyApplication.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting is limited to 15 s and each read wait to 10 s; a timeout throws into
                // the empty catch and false is returned.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "", data;
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                reader.close();
                conn.disconnect();
                // The status page answers with plain "ONLINE" when the service is reachable
                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    if (parser.isOnline()) {
                        String xml = post();
                        if (xml == null || xml.contentEquals("fail")) {
                            connect = "hata";
                        } else {
                            // campaigns is replaced with a new list on every run, so a retry starts
                            // empty instead of appending duplicates.
                            campaigns = new ArrayList<MainMenuItem>();
                            // Everything up to the first > is removed, so the XML declaration
                            // goes; with no > present, the whole string is kept.
                            String trimed = xml.substring(xml.indexOf(">") + 1);
                            Document doc = parser.getDomElement(trimed);
                            NodeList nl = doc.getElementsByTagName("row");
                            // Only the last row's part1 survives. With no rows, respart1 keeps its
                            // previous value, null on the first load, and the index below throws
                            // into the catch, which returns false.
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                // Items are separated by [##], their fields by [#]
                                respart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                            }
                            // String.split on an empty string returns one empty element, so an
                            // empty part1 gives no campaigns but still counts as success. split
                            // also drops trailing empty pieces, so a final [##] adds no blank
                            // item.
                            if (!respart1[0].contentEquals("")) {
                                for (int i = 0; i < respart1.length; i++) {
                                    // For example, the item a[#]b[#]c becomes MainMenuItem(a, b,
                                    // c, "", "", "", ""). Missing fields default to empty strings,
                                    // and fields beyond the seventh are ignored.
                                    String temp[] = respart1[i].split("\\[#\\]");
                                    MainMenuItem ml = new MainMenuItem(
                                            temp.length > 0 ? temp[0] : "",
                                            temp.length > 1 ? temp[1] : "",
                                            temp.length > 2 ? temp[2] : "",
                                            temp.length > 3 ? temp[3] : "",
                                            temp.length > 4 ? temp[4] : "",
                                            temp.length > 5 ? temp[5] : "",
                                            temp.length > 6 ? temp[6] : "");
                                    campaigns.add(ml);
                                }
                            }
                            connect = "true";
                        }

                    } else {

                        connect = "hata";
                    }
                } else {

                    connect = "false";
                }
            } catch (Exception e) {
            }
            return connect;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            // The adapter is attached only after a successful parse; until then the list has no
            // adapter and shows nothing.
            if (result.contentEquals("true")) {
                pd.dismiss();
                components();

            } else if (result.contentEquals("hata")) {

                final MaterialDialog mMaterialDialog = new MaterialDialog(YasamKampanyalar.this);
                // hata means the status page answered but the post failed, the reply could not be
                // used or XMLParser reported offline. Yenile reruns the full sequence, and Vazgeç
                // closes the screen.
                mMaterialDialog.setTitle("Hata Oluştu !").setMessage("Lütfen tekrar deneyiniz...").setPositiveButton("Yenile", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        pd.show();
                        new Connection().execute("IMAGE_IDS");
                    }
                }).setNegativeButton("Vazgeç", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                    }
                }).show();
            } else {

                // The false code covers a status page that is not ONLINE and any exception, so
                // this message asks the user to check the connection settings.
                final MaterialDialog mMaterialDialog = new MaterialDialog(YasamKampanyalar.this);
                mMaterialDialog.setTitle("BAĞLANTI HATASI !").setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...").setPositiveButton("Yenile", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        pd.show();
                        new Connection().execute("IMAGE_IDS");

                    }
                }).setNegativeButton("Vazgeç", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }

    /**
     * Adapter backed by the outer campaigns list. Its row count follows whatever list campaigns refers to
     * at the time it is asked.
     */
    class lazy extends BaseAdapter {
        private LayoutInflater mInflater;
        Activity activity;

        public lazy(Activity activity) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
        }

        public int getCount() {
            // campaigns is set whenever the adapter exists, because components runs only after a
            // true result, and a true result is set only after the list is assigned.
            return campaigns.size();
        }

        public MainMenuItem getItem(int position) {
            return campaigns.get(position);
        }

        public long getItemId(int position) {
            // Positions double as ids, so ids change whenever the list is replaced.
            return position;
        }

        public class ViewHolder {
            public MyTextView title, date;
            public ImageView img;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // New rows are tagged with a holder so recycled views can be reused, but the child
            // views are still looked up on every bind.
            if (convertView == null) {
                vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.yasam_kampanyalar_row, null);

                holder = new ViewHolder();
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.title = (MyTextView) vi.findViewById(R.id.title);
            holder.title.setText(campaigns.get(position).getTitle());

            holder.date = (MyTextView) vi.findViewById(R.id.date);
            // The date text comes from the item's badge field.
            holder.date.setText(campaigns.get(position).getBadge());


            holder.img = (ImageView) vi.findViewById(R.id.img);
            // The item's pref value is loaded as an image address, with logo1 shown until it
            // arrives, and fit() scales the image to the view's size. Picasso cancels any earlier
            // request on a recycled view.
            Picasso.with(YasamKampanyalar.this).load(campaigns.get(position).getPref())
                    .placeholder(R.drawable.logo1).fit().into(holder.img);

            // Opacity is reset so that a recycled row always appears fully opaque.
            vi.setAlpha(1.0f);
            return vi;
        }

    }

}
