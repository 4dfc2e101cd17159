// Stand-in for eu.janmuller.android.simplecropimage.CropImage: centre-crops the image file to the asked aspect and writes it back as JPEG.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the library's interactive crop screen, this cuts the largest centred box of the
		// asked aspect at once and ignores SCALE.
		String path = getIntent().getStringExtra(IMAGE_PATH);
		Bitmap b = path == null ? null : BitmapFactory.decodeFile(path);
		setResult(RESULT_CANCELED);
		if (b != null) {
			int ax = Math.max(1, getIntent().getIntExtra(ASPECT_X, 1)), ay = Math.max(1, getIntent().getIntExtra(ASPECT_Y, 1));
			int w = b.getWidth(), h = b.getHeight();
			int cw = Math.min(w, h * ax / ay), ch = Math.min(h, w * ay / ax);
			Bitmap c = Bitmap.createBitmap(b, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
			try {
				FileOutputStream out = new FileOutputStream(path);
				c.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
