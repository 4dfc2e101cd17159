/*
 * Shows an image passed as a byte array in a zoomable view with a close control. When the intent
 * carries a byteArray extra, it is decoded with BitmapFactory and set on the image. The title
 * comes from s88, and tapping lyt_close finishes the activity.
 */
package tr.brirovex.istanbul.mplus_mobil.app.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import tr.brirovex.extras.TouchImageView;
import tr.brirovex.istanbul.crowndeluxe.R;

public class ShowQRCode extends Activity {
    private TouchImageView image;
    LinearLayout lyt_close;
    private TextView tvName, tvCikis;
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_touchimageview2);

        if (getIntent().hasExtra("byteArray")) {
            image = (TouchImageView) findViewById(R.id.img);

            // BitmapFactory returns null for bytes it cannot decode, and that null is set on the
            // view, leaving it without an image.
            Bitmap b = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"), 0, getIntent().getByteArrayExtra("byteArray").length);
            image.setImageBitmap(b);
        }

        // Looked up again outside the if, so the listener below has the view even when no
        // byteArray extra was passed.
        image = (TouchImageView) findViewById(R.id.img);
        tvName = (TextView) findViewById(R.id.name);
        lyt_close = (LinearLayout) findViewById(R.id.lyt_close);
        lyt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvName.setText(getResources().getString(R.string.s88));

        /*
         * Register OnTouchImageViewListener Listener for know the events
         */

        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

            @Override
            public void onMove() {
                // The listener reads the scroll position, zoom rectangle, zoom level and zoom
                // state, then discards them, changing no state.
                image.getScrollPosition();
                image.getZoomedRect();
                image.getCurrentZoom();
                image.isZoomed();

            }

        });
    }
}
