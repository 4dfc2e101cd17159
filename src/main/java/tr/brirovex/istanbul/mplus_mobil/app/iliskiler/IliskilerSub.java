/*
 * Lets a user pick a sub-service type, write a message, optionally attach a cropped photo, and
 * post the request to the server. onCreate wires the views and starts Connection, which gates on
 * an online check, posts to the sub-services endpoint and fills the type_ids/type_titles arrays
 * used by the type popup. A photo goes from menuDialog to the camera or gallery, into mFileTemp,
 * through CropImage and back into the preview, and it sets upload_foto. On send, a photo first
 * goes through UploadActivity, whose returned path is then posted by ConnectionSend; without a
 * photo, ConnectionSend runs at once. The fields mFileTemp, upload_foto, path, selected_type,
 * message, sub_title and the shared progress dialog pd carry state between these steps.
 */
package tr.brirovex.istanbul.mplus_mobil.app.iliskiler;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.InternalStorageContentProvider;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.profile.UploadActivity;

public class IliskilerSub extends Activity {
	
	/**
	 * Single scratch file reused for the gallery copy, the camera capture, the crop input and
	 * output, and the upload.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Activity request codes, compared only in onActivityResult; the permission codes further down
	 * are compared only in onRequestPermissionsResult, so equal numbers in the two groups do not
	 * clash.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1,REQUEST_CODE_TAKE_PICTURE = 0x2, REQUEST_CODE_CROP_IMAGE = 0x3,REQUEST_UPLOAD_IMAGE = 0x4;
	/**
	 * Location is fixed once in onCreate; the camera Uri in menuDialog is picked with the same
	 * mounted check so both point at the same storage.
	 */
	private File mFileTemp;
	private Bitmap bitmap;
	/**
	 * Id of the chosen type, written only by waiterListener; it stays null until the user taps a
	 * row in the popup, and postSend sends it as param4.
	 */
	public String selected_type;
	/**
	 * title, main_id, main_title and sub_id come from the launching intent; sub_title is read from
	 * tv_type each time send is tapped.
	 */
	private String title,main_id,sub_id,sub_title,main_title;
	private TransparentProgressDialog pd;
	/**
	 * Parallel arrays: type_titles[i] is the label shown for type_ids[i]. Both stay null until a
	 * load yields a non-empty list.
	 */
	String[] type_titles,type_ids;
	protected String message="";
	private String URL = "/get_online_sub_services.php";
	/**
	 * Split part1 of the last row from the type-list response; Connection rebuilds the type arrays
	 * from it.
	 */
	public String[] respart1;
	private LinearLayout ll_camera;
	private ImageView img;
	public static final int MEDIA_TYPE_IMAGE = 1;
	protected static final int REQUEST_CAMERA = 1;
	/**
	 * True only after a crop succeeds; every failed or cancelled photo step resets it. It decides
	 * whether send goes through UploadActivity first.
	 */
	boolean upload_foto=false;
	ActionEditText et_message;
	protected static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x00;
	MyTextView top_baslik;
	LinearLayout top_left;
	/**
	 * Rebuilt on every tap of tv_type, so it always shows the current type_titles.
	 */
	protected ListPopupWindow popup;
	private MyTextView tv_type,tv_send;
	protected ArrayAdapter type_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Temp file goes to external storage when it is mounted, otherwise to the app's internal
		// files directory.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)){
			mFileTemp = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE_NAME);
		}else{
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		
		setContentView(R.layout.iliskiler_sub);
		
		// Missing extras give null here. sub_id must hold an integer, because postSend runs it
		// through Integer.parseInt.
		title=getIntent().getStringExtra("title");
		main_id=getIntent().getStringExtra("main_id");
		main_title=getIntent().getStringExtra("main_title");
		sub_id=getIntent().getStringExtra("sub_id");
		
		et_message=(ActionEditText)findViewById(R.id.et_message);
		
		top_left=(LinearLayout)findViewById(R.id.top_left);
		img=(ImageView)findViewById(R.id.img);
		
		top_baslik=(MyTextView)findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_camera=(LinearLayout)findViewById(R.id.ll_camera);
		ll_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuDialog();
			}
		});
		tv_type=(MyTextView)findViewById(R.id.tv_type);
		tv_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh popup and adapter are made per tap; before any types load, the adapter
				// holds one empty string so the list still opens.
				popup = new ListPopupWindow(IliskilerSub.this);
				popup.setAnchorView(tv_type);
				popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
				popup.setOnItemClickListener( new waiterListener() );
				if(type_titles==null){
					String[] empty_array = {""};
					type_adapter = new ArrayAdapter(IliskilerSub.this,  R.layout.list_item3, empty_array); 
				}else{
					type_adapter = new ArrayAdapter(IliskilerSub.this,  R.layout.list_item3, type_titles); 
				}
				popup.setAdapter(type_adapter);
				popup.show();
			}
		});
		
		tv_send=(MyTextView)findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The type text is checked before the message; only when both are non-blank does
				// sending start, otherwise a dialog explains which one is missing.
				message=et_message.getText().toString();
				sub_title=tv_type.getText().toString();
				if(sub_title.trim().length()>0){
					if (message.trim().length()>0) {
						// With a photo the upload runs first, and its REQUEST_UPLOAD_IMAGE result
						// in onActivityResult starts ConnectionSend.
						if(upload_foto){
							launchUploadActivity(true);
						}else{
							// Shown here and dismissed in ConnectionSend.onPostExecute.
							pd.show();
							new ConnectionSend().execute("");
						}
					}else{
						final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this); 
						mMaterialDialog.setTitle(getString(R.string.s49))
						.setMessage(getString(R.string.s209))
						.setPositiveButton(getString(R.string.s6), new View.OnClickListener() { @Override public void onClick(View v) {
							mMaterialDialog.dismiss();
						} }).show();
					}
				}else{
					final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this); 
					mMaterialDialog.setTitle(getString(R.string.s49))
					.setMessage(getString(R.string.s210))
					.setPositiveButton(getString(R.string.s6), new View.OnClickListener() { @Override public void onClick(View v) {
						mMaterialDialog.dismiss();
					} }).show();
				}
			}
		});

		// Created after the listeners are set, but clicks cannot be handled until onCreate returns
		// on the main thread, so pd exists before any listener uses it.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		// Loads the type list; doInBackground does not read the argument string.
		new Connection().execute("IMAGE_IDS");
	}
	/**
	 * Sends four base64-encoded form fields (sub_id, user id, the constant "A", language id) and
	 * returns the body, or "fail" on protocol or I/O errors. It does network work, so it is called
	 * only from Connection.doInBackground.
	 */
	public String post(){
		String result="";
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path+URL);
        try {
	        // The capacity of 2 is only a starting size; the list grows to hold all four fields.
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        
	        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(sub_id)));
	        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
	        nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
	        nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(MyApplication.language_id)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	        HttpResponse response;	
			response = httpclient.execute(httppost);
			result=EntityUtils.toString(response.getEntity(),"UTF-8");
		} catch (ClientProtocolException e) {
			result="fail";
			e.printStackTrace();
		} catch (IOException e) {
			result="fail";
			e.printStackTrace();
		}
		return result;
	}
	@SuppressWarnings("deprecation")
	private void menuDialog() {
		Dialog actionDialog;
		// Full-screen transparent dialog; tapping the backdrop ll_main or the close item dismisses
		// it, and Back cancels it because it is cancelable, but touches outside the window do not.
		actionDialog= new Dialog(IliskilerSub.this,android.R.style.Theme_Black_NoTitleBar);
		actionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actionDialog.setContentView(R.layout.action_curier);
		actionDialog.setCancelable(true);
		actionDialog.setCanceledOnTouchOutside(false);
		final Dialog panel_dialog=actionDialog;
		
		LinearLayout ll_main=(LinearLayout)actionDialog.findViewById(R.id.ll_main);
		ll_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {panel_dialog.dismiss();
			}
		});
		
		MyTextView op_close=(MyTextView)actionDialog.findViewById(R.id.op_close);
		op_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {panel_dialog.dismiss();
			}
		});
		
		MyTextView op_camera=(MyTextView)actionDialog.findViewById(R.id.op_camera);	
		op_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				panel_dialog.dismiss();
				// The capture writes into the Uri passed as EXTRA_OUTPUT, and a RESULT_OK in
				// onActivityResult goes straight to cropping mFileTemp.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					String state = Environment.getExternalStorageState();
					Uri mImageCaptureUri;
					if (Environment.MEDIA_MOUNTED.equals(state)){
					// The FileProvider authority is the package name plus ".provider"; it must
					// match the provider declared for the app or getUriForFile throws.
					mImageCaptureUri = FileProvider.getUriForFile(IliskilerSub.this,getApplicationContext().getPackageName() + ".provider",mFileTemp);
					} else {
					mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageCaptureUri);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "Kamera hatası...",Toast.LENGTH_SHORT).show();
				}
			}
		});
		MyTextView op_gallery=(MyTextView)actionDialog.findViewById(R.id.op_gallery);	
		op_gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				panel_dialog.dismiss();
				// The picked Uri is copied into mFileTemp in onActivityResult, because CropImage
				// is given a file path, not a content Uri.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent,REQUEST_CODE_GALLERY); 
			}
		});
		actionDialog.show();
}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
	    // A grant does nothing further. A denial, including an empty grantResults from an
	    // interrupted request, shows a dialog whose positive button asks again and whose negative
	    // button only closes it.
	    switch (requestCode) {
	        case REQUEST_WRITE_EXTERNAL_STORAGE: {
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	           } else {
				    final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog.setTitle(getResources().getString(R.string.s10))
					.setMessage(getResources().getString(R.string.s11))
	  				.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
	  					@Override
	  				public void onClick(View view) {
	  						 mMaterialDialog.dismiss();
	  						ActivityCompat.requestPermissions(IliskilerSub.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
	  				}
	  				})
	  				.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
	  				@Override
	  				public void onClick(View view) {
	  					mMaterialDialog.dismiss();
	  				}
	  				})
	  				.show();
	           }
	            break;
	        }
	        case REQUEST_CAMERA: {
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	           } else {
				    final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog.setTitle(getResources().getString(R.string.s10))
					.setMessage(getResources().getString(R.string.s11))
	  				.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
	  					@Override
	  				public void onClick(View view) {
	  						 mMaterialDialog.dismiss();
	  						ActivityCompat.requestPermissions(IliskilerSub.this,new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
	  				}
	  				})
	  				.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
	  				@Override
	  				public void onClick(View view) {
	  					mMaterialDialog.dismiss();
	  				}
	  				})
	  				.show();
	           }
	            break;
	        }
	    }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Branches by request code. Each failure path clears upload_foto and restores the camera
		// icon, so an earlier photo is dropped as well.
		super.onActivityResult(requestCode, resultCode, data);
			 if (requestCode == REQUEST_CODE_GALLERY) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						try {
							// Streams the picked image into mFileTemp and closes both streams
							// before cropping; any exception here counts as a failed pick.
							InputStream inputStream = getContentResolver().openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
							copyStream(inputStream, fileOutputStream);
							fileOutputStream.close();
							inputStream.close();
							startCropImage();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Hata oluştu...",Toast.LENGTH_SHORT).show();
							upload_foto=false;
							img.setImageResource(R.drawable.camera);
						}
					}else{
						Toast.makeText(getApplicationContext(), "Hata oluştu...",Toast.LENGTH_SHORT).show();
						upload_foto=false;
						img.setImageResource(R.drawable.camera);
					}
				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(getApplicationContext(), "Cancelled",Toast.LENGTH_SHORT).show();
					upload_foto=false;
					img.setImageResource(R.drawable.camera);
				  }
			} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
				if (resultCode == RESULT_OK) {
					startCropImage();
				}else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(getApplicationContext(), "Hata oluştu...",Toast.LENGTH_SHORT).show();
					upload_foto=false;
					img.setImageResource(R.drawable.camera);
				}else{
					Toast.makeText(getApplicationContext(), "Hata oluştu...",Toast.LENGTH_SHORT).show();
					upload_foto=false;
					img.setImageResource(R.drawable.camera);
				}
			} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
		    if (resultCode == RESULT_OK) {
		        // Success needs a non-null IMAGE_PATH from CropImage. The preview is then decoded
		        // from mFileTemp, the same path handed over in startCropImage.
		        String path = data.getStringExtra(CropImage.IMAGE_PATH);
		        if (path == null) {
			    upload_foto=false;
			    img.setImageResource(R.drawable.camera);
		        } else {
			    bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
			    img.setImageBitmap(bitmap);
			    upload_foto=true;
		        }
		    } else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Hata oluştu...",Toast.LENGTH_SHORT).show();
				upload_foto=false;
				img.setImageResource(R.drawable.camera);
			}else{
				Toast.makeText(getApplicationContext(), "Hata oluştu...",Toast.LENGTH_SHORT).show();
				upload_foto=false;
				img.setImageResource(R.drawable.camera);
			}
		} else if(requestCode==REQUEST_UPLOAD_IMAGE){
			// Cleared before the upload result is read. On RESULT_OK it becomes the path returned
			// by UploadActivity and the request is sent; any other result sends nothing and leaves
			// path null.
			path=null;
			if(resultCode==RESULT_OK){
				path=data.getStringExtra("path");
				pd.show();
				new ConnectionSend().execute("");	
			}
		}
	    }
/**
 * Wraps getOutputMediaFile's result as a file Uri.
 */
public Uri getOutputMediaFileUri(int type){
    return Uri.fromFile(getOutputMediaFile(type));
}
 
/**
 * Makes Pictures/temp1 if needed and returns a new IMG_<yyyyMMdd_HHmmss>.jpg File inside it. It
 * returns null when the folder cannot be created or the type is not MEDIA_TYPE_IMAGE; two calls in
 * the same second yield the same name.
 */
private static File getOutputMediaFile(int type){
    File mediaFile = null;
 
    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "temp1");
    if (!mediaStorageDir.exists()){
        if (!mediaStorageDir.mkdirs()){
            Log.e("", "Oops! Failed create temp1 directory");
            return null;
        }
    }
 
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    if (type == MEDIA_TYPE_IMAGE){
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }
 
    return mediaFile;
}
/**
 * Hands the cropped temp file and the user id to UploadActivity; its result returns under
 * REQUEST_UPLOAD_IMAGE with a "path" extra.
 */
private void launchUploadActivity(boolean isImage){
    Intent i = new Intent(IliskilerSub.this, UploadActivity.class);
    i.putExtra("filePath", mFileTemp.getPath());
    i.putExtra("user_id", StartMain.main_user.id);
    i.putExtra("isImage", isImage);
    i.putExtra("request", "1");
    startActivityForResult(i, REQUEST_UPLOAD_IMAGE);
}
/**
 * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller must.
 */
public static void copyStream(InputStream input, OutputStream output) throws IOException {
	byte[] buffer = new byte[1024];
	int bytesRead;
	while ((bytesRead = input.read(buffer)) != -1) {
		output.write(buffer, 0, bytesRead);
	}
  }
/**
 * Crops mFileTemp in place; ASPECT_X and ASPECT_Y of 2 and 2 give a 1:1 square with scaling
 * enabled.
 */
private void startCropImage() {
    Intent intent = new Intent(IliskilerSub.this, CropImage.class);
    intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
    intent.putExtra(CropImage.SCALE, true);
    intent.putExtra(CropImage.ASPECT_X, 2);
    intent.putExtra(CropImage.ASPECT_Y, 2);
    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
   }
/**
 * Server path of the uploaded photo, sent as param7. It starts as "" and is replaced on each
 * upload result.
 */
String path="";
/**
 * Taken from the last row of the send response: sendPart1 equal to "OK" marks success, and
 * sendPart2 is the server text shown in both the success and the error dialog.
 */
public String sendPart1,sendPart2;
private String URL_SEND="/send_common_request_android.php";
/**
 * Posts eight base64-encoded fields to the send endpoint and returns the body or "fail". sub_id
 * goes through parseInt, so "007" is sent as "7"; a non-numeric sub_id throws
 * NumberFormatException, which neither catch here handles, and it ends in ConnectionSend's catch
 * with result "false".
 */
public String postSend(){
	String result="";
	HttpClient httpclient = new DefaultHttpClient();
    HttpPost httppost = new HttpPost(MyApplication.path+URL_SEND);
    try {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(""+Integer.parseInt(sub_id))));
		nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(message)));
		nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(selected_type)));
		nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(sub_title)));
		nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(title)));
		nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(path)));
		nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(MyApplication.language_id)));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        HttpResponse response;	
		response = httpclient.execute(httppost);
		result=EntityUtils.toString(response.getEntity(),"UTF-8");
	} catch (ClientProtocolException e) {
		result="fail";
		e.printStackTrace();
	} catch (IOException e) {
		result="fail";
		e.printStackTrace();
	}
	return result;
}
/**
 * Uses the clicked position to index type_titles and type_ids together, so both arrays must keep
 * the same order.
 */
class waiterListener implements android.widget.AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
		// A 10 ms fade gives the tapped row brief feedback before the popup closes.
		final Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
    	fadeInAnimation.setDuration(10);
    	v.startAnimation(fadeInAnimation);
			// the popup only holds an empty placeholder when no types were loaded
			if(type_titles==null){
				popup.dismiss();
				return;
			}
			tv_type.setText(type_titles[position].toString());
			selected_type=type_ids[position];
			popup.dismiss(); 		
	}
}
	/**
	 * Result codes: "true" for a parsed list (even an empty one), "hata" when the parser's online
	 * check or the POST fails, and "false" when the status page is not "ONLINE" or any exception
	 * is thrown.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {		           
				String link = MyApplication.online;
	            URL url = new URL(link);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            // Read timeout 10 s, connect timeout 15 s; either one throws into the catch below,
	            // leaving "false".
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	            String data = null;
	            String webPage = "";
	            // readLine strips line ends, so a body of "ONLINE" followed by a newline still
	            // matches exactly.
	            while ((data = reader.readLine()) != null) {
	                webPage += data;
	            }
	            if (webPage.contentEquals("ONLINE")) {
	            	XMLParser parser = new XMLParser();
	    			if (XMLParser.isOnline()) {
	    				String xml =post();
	    		        if (xml!=null && !xml.contentEquals("fail")) {
	    		        		// drop everything up to the end of the XML declaration
	    		        		String responseBody = xml.substring(xml.indexOf(">") + 1);
	    						org.w3c.dom.Document doc = parser.getDomElement(responseBody);
	    		        		NodeList nl = doc.getElementsByTagName("row");
	    		        		// Each row overwrites respart1, so only the last row's list is
	    		        		// used.
	    		        		for (int i = 0; i < nl.getLength(); i++) {
	    		        			Element e = (Element) nl.item(i);
	    		        			respart1=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
	    		        		}	    		        		
	    		        		// No row, or an empty part1 that splits to {""}, leaves the type
	    		        		// arrays null, and the popup shows only its one empty placeholder.
	    		        		if(respart1 != null && !respart1[0].contentEquals("")){
	    		        			type_ids=new String[respart1.length];
	    		        			type_titles=new String[respart1.length];
	    		        			// For example, a decoded part1 of "3[#]Tea[##]5[#]Milk" gives
	    		        			// type_ids {"3","5"} and type_titles {"Tea","Milk"}.
	    		        			for(int i=0;i<respart1.length;i++){
	    		        				// An entry without "[#]" has no fields[1] here. The
	    		        				// exception this throws is swallowed, and the load is
	    		        				// reported as "false".
	    		        				String[] fields=respart1[i].split("\\[#\\]");
	    		        				type_ids[i]=fields[0];
	    		        				type_titles[i]=fields[1];
	    		        			}
	    		        		}
	    		        		result = "true";
	    					}else{
	    						result = "hata";
	    					}	
	    				}else{
	    					result = "hata";
						}
	        		
	            }else{
	            	result = "false";
	            }
			} catch (Exception e) {
				
			}
			return result;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// Any result other than "true" goes to the retry dialog, whatever the reason for
			// failure.
			if (result.contentEquals("true")) {
				pd.dismiss();
				// On API 23 and up, storage and then camera permission are requested after a
				// successful load. The rationale dialogs here have only a button that asks again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			            if (ContextCompat.checkSelfPermission(IliskilerSub.this,  Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			                if (ActivityCompat.shouldShowRequestPermissionRationale(IliskilerSub.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							    final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this);
								mMaterialDialog.setTitle(getResources().getString(R.string.s10))
								.setMessage(getResources().getString(R.string.s11))
				  				.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
				  					@Override
				  				public void onClick(View view) {
				  						 mMaterialDialog.dismiss();
				  						ActivityCompat.requestPermissions(IliskilerSub.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
				  				}
				  				}).show();
			                } else {
			                    ActivityCompat.requestPermissions(IliskilerSub.this,
			                    		new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                            REQUEST_WRITE_EXTERNAL_STORAGE);
			                }
			            }

			            if (ContextCompat.checkSelfPermission(IliskilerSub.this,  Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			                if (ActivityCompat.shouldShowRequestPermissionRationale(IliskilerSub.this, Manifest.permission.CAMERA)) {
							    final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this);
								mMaterialDialog.setTitle(getResources().getString(R.string.s10))
								.setMessage(getResources().getString(R.string.s11))
				  				.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
				  					@Override
				  				public void onClick(View view) {
				  						 mMaterialDialog.dismiss();
				  						ActivityCompat.requestPermissions(IliskilerSub.this,new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
				  				}
				  				}).show();
			                } else {
			                    ActivityCompat.requestPermissions(IliskilerSub.this,
			                    		new String[]{Manifest.permission.CAMERA},
			                            REQUEST_CAMERA);
			                }
			            }
				}
					}else{
						// Retry shows pd and runs a new Connection; the negative button closes the
						// activity, since the form is useless without types.
						final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this); 
						mMaterialDialog.setTitle(getString(R.string.s16))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() { @Override public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							new Connection().execute("IMAGE_IDS");
						} }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() { @Override public void onClick(View v) {
							mMaterialDialog.dismiss();
							finish();
						} }).show();
					}
		}
}
	/**
	 * Same online gate as Connection, then postSend. It returns "true" when part1 decodes to "OK"
	 * and "error" for any other part1; if no row comes back, sendPart1 stays null, the check
	 * throws, and the result is "false".
	 */
	private class ConnectionSend extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {		           
				String link = MyApplication.online;
	            URL url = new URL(link);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	            String data = null;
	            String webPage = "";
	            while ((data = reader.readLine()) != null) {
	                webPage += data;
	            }
	            if (webPage.contentEquals("ONLINE")) {
	            	XMLParser parser = new XMLParser();
	    			if (XMLParser.isOnline()) {
	    				String xml =postSend();
	    		        if (xml!=null && !xml.contentEquals("fail")) {
	    		        		// drop everything up to the end of the XML declaration
	    		        		String responseBody = xml.substring(xml.indexOf(">") + 1);
	    						org.w3c.dom.Document doc = parser.getDomElement(responseBody);
	    		        		NodeList nl = doc.getElementsByTagName("row");
	    		        		for (int i = 0; i < nl.getLength(); i++) {
	    		        			Element e = (Element) nl.item(i);
	    		        			sendPart1=StartMain.base64Decode(parser.getValue(e, "part1"));
	    		        			sendPart2=StartMain.base64Decode(parser.getValue(e, "part2"));
	    		        		}	    		        		
	    		        		if(sendPart1.contentEquals("OK")){
	    		        			result = "true";
	    		        		}else{
	    		        			result = "error";
	    		        		}
	    		        	}else{
	    						result = "hata";
	    					}	
	    				}else{
	    					result = "hata";
						}
	        		
	            }else{
	            	result = "false";
	            }
			} catch (Exception e) {}
			return result;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// Success shows the server's sendPart2 text, and OK closes the activity.
			if (result.contentEquals("true")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this); 
				mMaterialDialog.setTitle(getString(R.string.s96))
				.setMessage(sendPart2)
				.setPositiveButton(getString(R.string.s6), new View.OnClickListener() { @Override public void onClick(View v) {
					mMaterialDialog.dismiss();
					finish();
				} }).show();
			}else if (result.contentEquals("error")) {
				// Retry re-sends the fields captured at the last tap, including path, without
				// uploading the photo again; the negative button keeps the form open for edits.
				final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this); 
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(sendPart2)
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() { @Override public void onClick(View v) {
					mMaterialDialog.dismiss();
					pd.show();
					new ConnectionSend().execute("IMAGE_IDS");
				} }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() { @Override public void onClick(View v) {
					mMaterialDialog.dismiss();
				} }).show();
			}else{
				// Transport or parse failures get the generic message and the same retry choice.
				final MaterialDialog mMaterialDialog = new MaterialDialog(IliskilerSub.this); 
				mMaterialDialog.setTitle(getString(R.string.s16))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() { @Override public void onClick(View v) {
					mMaterialDialog.dismiss();
					pd.show();
					new ConnectionSend().execute("IMAGE_IDS");
				} }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() { @Override public void onClick(View v) {
					mMaterialDialog.dismiss();
				} }).show();
			}
		}
}
}
