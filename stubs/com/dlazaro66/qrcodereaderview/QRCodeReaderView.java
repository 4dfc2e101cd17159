// Stand-in for com.dlazaro66.qrcodereaderview.QRCodeReaderView: the camera scanner; the host presents what the camera sees through read(String).
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {
	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	private OnQRCodeReadListener listener;

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null && !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
			listener.cameraNotFound();
	}

	/** A camera frame: the code it holds, or null/empty when it holds none. */
	public void read(String text) {
		if (listener == null) return;
		if (text == null || text.length() == 0) listener.QRCodeNotFoundOnCamImage();
		else listener.onQRCodeRead(text, new PointF[0]);
	}
}
