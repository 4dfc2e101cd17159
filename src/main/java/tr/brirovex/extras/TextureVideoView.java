/*
 * Plays a video from an AssetFileDescriptor on this TextureView's surface. setDataSource builds
 * the MediaPlayer, play records the wish to start, and start runs once both a player and a surface
 * exist, whichever comes first. Preparation is asynchronous and playback begins in onPrepared;
 * video size reports drive the centre-crop transform, and a destroyed surface releases the player.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video file on a TextureView; CENTER_CROP fills the view and cuts the overflow.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public enum ScaleType {
		CENTER_CROP
	}

	private MediaPlayer player;
	private ScaleType scaleType;
	private boolean play;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	// A source the player can't open leaves the view empty.
	public void setDataSource(AssetFileDescriptor afd) {
		try {
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					crop(width, height);
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			player = null;
		}
	}

	// Starts now if the surface is ready, otherwise as soon as it is.
	public void play() {
		// The flag lets play be called before the surface exists; onSurfaceTextureAvailable then
		// starts the player.
		play = true;
		if (isAvailable()) {
			start(getSurfaceTexture());
		}
	}

	private void start(SurfaceTexture st) {
		if (player != null && play) {
			// Clearing the flag makes start run once, so a later surface callback does not prepare
			// the same player again.
			play = false;
			player.setSurface(new Surface(st));
			player.prepareAsync();
		}
	}

	private void crop(int vw, int vh) {
		if (scaleType != ScaleType.CENTER_CROP || vw == 0 || vh == 0 || getWidth() == 0) {
			return;
		}
		float w = getWidth(), h = getHeight();
		// s makes the video cover the view: a 1920x1080 video in a 1080x1080 view gives s = 1, so
		// x is scaled by 1920/1080 and y by 1, and pivoting on the centre cuts both sides equally.
		float s = Math.max(w / vw, h / vh);
		Matrix m = new Matrix();
		m.setScale(vw * s / w, vh * s / h, w / 2, h / 2);
		setTransform(m);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		start(st);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		// Returning true lets TextureView release the SurfaceTexture; the player is dropped, so
		// play does nothing until setDataSource is called again.
		if (player != null) {
			player.release();
			player = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {
	}

}
