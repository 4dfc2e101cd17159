/*
 * Downloads an image from a URL and shows it inside a layout, with a horizontal progress bar while
 * the bytes arrive. init builds two children: a full-size TouchImageView2 that starts hidden, and
 * a progress bar that is visible from the start. setUrl starts an ImageLoadTask, which reads the
 * stream on a background thread. Progress flows from the InputStreamWrapper listener through
 * publishProgress to onProgressUpdate on the UI thread. onPostExecute then shows either the
 * decoded bitmap or the launcher icon, and hides the bar; the task works through the outer view's
 * mImageView and mProgressBar fields.
 */
package com.fenrilin.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.mainn.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlTouchImageView2 extends RelativeLayout {
	protected ProgressBar mProgressBar;
	protected TouchImageView2 mImageView;
	protected Context mContext;
	
	public UrlTouchImageView2(Context ctx){
		super(ctx);
		mContext=ctx;
		init();
	}
	public UrlTouchImageView2(Context ctx, AttributeSet attrs){
		super(ctx, attrs);
		mContext=ctx;
		init();
	}
	
	public TouchImageView2 getImageView(){
		return mImageView;
	}
	
	/**
	 * Both constructors call this once, so each instance gets exactly one image view and one
	 * progress bar, added in that order.
	 */
	protected void init(){
		mImageView=new TouchImageView2(mContext);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT );
		
		mImageView.setLayoutParams(params);
		addView(mImageView);
		// Hidden until onPostExecute makes it visible, so only the progress bar shows during the
		// download.
		mImageView.setVisibility(GONE);
		
		mProgressBar=new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		// These margins are in pixels, not dp, so the bar's inset varies with screen density.
		params1.setMargins(30, 0, 30, 0);
		
		mProgressBar.setLayoutParams(params1);
		
		mProgressBar.setIndeterminate(false);
		// A range of 0 to 100 matches the scaling in the progress listener, where a fraction of
		// 0.42 becomes 42.
		mProgressBar.setMax(100);
		
		addView(mProgressBar);
	}
	
	/**
	 * Each call starts a new background download. The result replaces whatever the image view
	 * shows once that task finishes.
	 */
	public void setUrl(String url){
		new ImageLoadTask().execute(url);
	}
	
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			URL aURL;
			Bitmap bm = null;
	    	 try {
	    		 aURL = new URL(params[0]);
	    		 URLConnection conn = aURL.openConnection();
	    		 conn.connect();
	    		 InputStream is = conn.getInputStream();
	    		 int totalLen = conn.getContentLength();
	    		 // The stream is wrapped with an 8192-byte buffer and the server-reported length,
	    		 // so the listener can report a fraction of the total.
	    		 InputStreamWrapper bis = new InputStreamWrapper(is, 8192, totalLen);
	    		 bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener(){
	    			 @Override
	    			 public void onProgress(float progress, long bytesread, long totalbytes) {
                         publishProgress((int)(progress*100)) ;
	    			 }
	    		 });
	    		 bm = BitmapFactory.decodeStream(bis);
	    		 bis.close();
	    		 is.close();
	    	 } catch (Exception e) {
	    	     e.printStackTrace();
	    	 }
	    	 return bm;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result == null) {
				// Fall back to the launcher icon when the download failed
				mImageView.setScaleType(ImageView.ScaleType.CENTER);
				  Bitmap launcherIcon = BitmapFactory. decodeResource (getResources(), R.drawable.ic_launcher);
				  
				mImageView.setImageBitmap(launcherIcon);
			}
			else {
				// MATRIX scaling leaves placement and zoom to the TouchImageView2's own image
				// matrix.
				mImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mImageView.setImageBitmap(result);
			}
			mImageView.setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
             mProgressBar.setProgress(progress[0]);
        }
	}
}
