/*
 * Encodes one text string into a square barcode bitmap with ZXing: the constructor keeps the text,
 * the format looked up by name and the side length, and encodeAsBitmap turns the resulting bit
 * matrix into black and white pixels.
 */
package tr.brirovex.extras;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square barcode bitmap (black on white) of the given size. Only plain text is
 * encoded, so the bundle and the type are not read.
 */
public class QRCodeEncoder {
	private String contents;
	private BarcodeFormat format;
	private int dimension;

	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// valueOf throws IllegalArgumentException right here when format is not the exact name of
		// a BarcodeFormat constant.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null || contents.length() == 0) {
			throw new WriterException("empty contents");
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// The character set hint makes non-ASCII text be encoded as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		// The bitmap size is taken from the matrix the writer returns, not from dimension.
		int w = m.getWidth(), h = m.getHeight();
		// Pixels are row-major, so bit (x, y) lands at index y * w + x.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

}
