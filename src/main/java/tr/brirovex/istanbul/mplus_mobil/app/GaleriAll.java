/*
 * Full-screen photo gallery. The "photo" extra is one string of image addresses joined by the
 * literal token [#], and each address becomes one page of a swipeable pager. The selection field
 * holds the current page index. The prew and next buttons change selection and move the pager. The
 * page-change listener writes the shown page back into selection, updates the "n / total" counter
 * and calls nav, which enables or dims the buttons at the two ends.
 */
package tr.brirovex.istanbul.mplus_mobil.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrilin.touchgallery.GalleryWidget.GalleryViewPager;
import com.fenrilin.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.crowndeluxe.R;

public class GaleriAll extends Activity {

    Bitmap                  bitmap;
    int                     selection = 0;

    private String[]        photo;
    public RelativeLayout layout_info;
    GalleryViewPager mViewPager;
    MyTextView tv_page, tv_title;
    LinearLayout top_right, next, prew;

    protected Uri bmpUri;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // split takes a regular expression, so the brackets are escaped. For example
        // "a.jpg[#]b.jpg" gives two pages, and a string without the token gives a single page.
        photo = this.getIntent().getExtras().getString("photo").split("\\[#\\]");
        setMain();
    }

    private void setMain() {
        setContentView(R.layout.galery_all);

        tv_page = (MyTextView) findViewById(R.id.tv_page);
        tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText("FOTO GALERİ");

        layout_info = (RelativeLayout) findViewById(R.id.layout_info);

        top_right = (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        prew = (LinearLayout) findViewById(R.id.prew);
        prew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decrement happens before the pager is told to move. nav disables prew on
                // page 0, so this button does not push selection below zero.
                mViewPager.setCurrentItem(--selection);
            }
        });

        next = (LinearLayout) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(++selection);
            }
        });

        selection = 0;
        List<String> photos = new ArrayList<String>();
        Collections.addAll(photos, photo);
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, photos);

        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps up to three pages loaded on each side of the current one, so nearby photos are
        // ready when the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(selection);

        // The listener is attached only further down, so this first position is never reported to
        // it. nav and the counter are therefore set by hand here.
        nav(selection);
        tv_page.setText(String.valueOf(selection + 1)+ " / " + photo.length);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
            @Override
            public void onPageSelected(int i) {
                // Keeps selection in step with swipes, so the next prew or next tap starts from
                // the page that is actually shown.
                selection = i;
                nav(i);
                tv_page.setText(String.valueOf(i + 1)+ " / " + photo.length);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selection = 0;
    }

    /**
     * Half alpha plus disabled marks a button at an end, and full alpha plus enabled marks it
     * otherwise. Page 0 is checked first, so with a single photo only prew is disabled and next
     * stays enabled.
     */
    protected void nav(int pos) {
        if (pos == 0) {
            prew.setEnabled(false);
            prew.setAlpha(0.5f);
            next.setEnabled(true);
            next.setAlpha(1.0f);

        }else if (pos == photo.length - 1){
            next.setEnabled(false);
            next.setAlpha(0.5f);
            prew.setEnabled(true);
            prew.setAlpha(1.0f);
        }else {
            prew.setEnabled(true);
            prew.setAlpha(1.0f);
            next.setEnabled(true);
            next.setAlpha(1.0f);
        }
    }

}
