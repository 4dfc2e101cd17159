/*
 * Opens a camera QR scanner and returns the first decoded text to the calling activity. On Android
 * 6.0 and later, onCreate checks the camera permission and asks for it when it is missing, first
 * through an explanation dialog if the system says one should be shown. onRequestPermissionsResult
 * builds the scanner once access is granted, or else offers to ask again or to close. On older
 * versions the scanner is built at once. A read is returned as the 'result' extra with RESULT_OK,
 * and a missing camera closes the screen with a short message.
 */
package tr.brirovex.istanbul.mplus_mobil.app.promotion;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.io.File;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.istanbul.crowndeluxe.R;

public class DecoderActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

	TextView tvScan;
	/**
	 * Public and static, so the last read text outlives this activity instance.
	 */
	public static String scannedText;
	ImageView ivFlash;
	RelativeLayout layScan;
	private QRCodeReaderView mydecoderview;
	TextView tvScanStatus;
	File file = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/QRDATA");
	/**
	 * Set to the external storage root in startPage.
	 */
	public static File myDir;
	LinearLayout layFlash, layClose;

	private ProgressDialog pd;

	private boolean isFlashOn;
	private boolean hasFlash;

	/**
	 * The code of the camera request, which onRequestPermissionsResult matches on.
	 */
	protected static final int REQUEST_CAMERA = 0;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		// Below API 23 the permission is granted at install time, so the scanner starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// The system asks for an explanation first, so the request is sent only after the
				// user confirms the dialog.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog.setTitle(getResources().getString(R.string.s10))
							.setMessage(getResources().getString(R.string.s11))
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(DecoderActivity.this,
											new String[]{Manifest.permission.CAMERA},
											REQUEST_CAMERA);
								}
							}).show();
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA},
							REQUEST_CAMERA);
				}

			} else {
				startPage();
			}

		} else {
			startPage();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA: {
				// grantResults can be empty when the request is interrupted, so its length is
				// checked before the first entry is read.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startPage();
				} else {
					// Access was denied: the dialog can ask again or close the screen.
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog.setTitle(getResources().getString(R.string.s10))
							.setMessage(getResources().getString(R.string.s11))
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(DecoderActivity.this,
											new String[]{Manifest.permission.CAMERA},
											REQUEST_CAMERA);
								}
							}).setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							mMaterialDialog.dismiss();
							finish();
						}
					}).show();
				}
			}
		}
	}

	/**
	 * Runs only once camera access is available. It sets the layout and registers this activity as
	 * the read listener, so no reads arrive before it runs.
	 */
	private void startPage() {
		setContentView(R.layout.scanner);
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		myDir = Environment.getExternalStorageDirectory();

		layClose = (LinearLayout) findViewById(R.id.layClose);
		layClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();


			}
		});

		tvScanStatus = (TextView) findViewById(R.id.tvScanStatus);
		tvScanStatus.setText("Taraniyor");

	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {

		// Finishing on the first read ends the scan after one result.
		scannedText = text;

		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", scannedText);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();

	}

	@Override
	public void cameraNotFound() {
		Toast.makeText(DecoderActivity.this, "Camera Error!", Toast.LENGTH_SHORT).show();
		// setResult is not called here, so the caller receives RESULT_CANCELED with no data.
		finish();
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}
}
