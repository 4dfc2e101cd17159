// Stand-in for com.fenrilin.touchgallery.GalleryWidget.FileTouchImageView: shows a Base64-encoded image in a TouchImageView2.
package com.fenrilin.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FileTouchImageView extends RelativeLayout {
	private final TouchImageView2 image;

	public FileTouchImageView(Context context) {
		this(context, null);
	}

	public FileTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new TouchImageView2(context);
		addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setUrl(String base64) {
		byte[] b = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
		// Binary does not survive the caller's UTF-8 round trip, so the text may itself be the image's Base64.
		if (bm == null) {
			b = Base64.decode(b, Base64.DEFAULT);
			bm = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		image.setScaleType(ImageView.ScaleType.MATRIX);
		image.setImageBitmap(bm);
	}
}
