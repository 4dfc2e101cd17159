/*
 * Shows one menu item as a pop-up over a blurred image of the screen that opened it. The caller
 * captures the blur with BlurBehind and passes a serialized MainMenuItem under the "item" extra.
 * This screen fills its image, title and message from that item. Tapping the ok label or anywhere
 * on the main layout closes it.
 */
package tr.brirovex.istanbul.mplus_mobil.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.faradaj.blurbehind.BlurBehind;
import com.koushikdutta.ion.Ion;

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.crowndeluxe.R;

public class BluredMessageMenu extends Activity {
    LinearLayout main;
    MyTextView title, message, desc, ok;
    ImageView img;
    MainMenuItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_blured_messsage_menu);

        //blurli fragment koymak için
        BlurBehind.getInstance().withAlpha(100).withFilterColor(Color.parseColor("#ffffff")).setBackground(this);

        // Main puts the tapped item under this same "item" key right after its blur finishes, so
        // the item is present when the screen opens from there.
        item = (MainMenuItem) getIntent().getExtras().getSerializable("item");

        img = (ImageView) findViewById(R.id.img);

        // Ion loads the image asynchronously and shows the same placeholder drawable both while
        // loading and if the load fails.
        Ion.with(img).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).load(item.getImage());

        title = (MyTextView) findViewById(R.id.title);
        title.setText(item.getTitle());

        message = (MyTextView) findViewById(R.id.message);
        message.setText(item.getMessage());

        message.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));

        ok = (MyTextView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        main = (LinearLayout) findViewById(R.id.main);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
