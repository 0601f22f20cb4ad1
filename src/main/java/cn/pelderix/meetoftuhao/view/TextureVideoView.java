/*
 * Plays a file path through a MediaPlayer drawn on this view's SurfaceTexture. play records the
 * request in playRequested, and the player starts at once when the surface exists, or later in
 * onSurfaceTextureAvailable. stop releases the player and clears the request. The view is its own
 * surface listener, so surface follows the texture from available to destroyed. Each play releases
 * any earlier player first, so at most one player is held.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import frame.util.LogUtil;

import java.io.IOException;

/** Plays a video file through MediaPlayer onto its surface; play waits for the surface. */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
	private String path;
	private SurfaceTexture surface;
	/**
	 * Set by play and cleared by stop, so a surface that appears after stop starts nothing.
	 */
	private boolean playRequested;
	private MediaPlayer player;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setDataSource(String path) {
		this.path = path;
	}

	public void play() {
		stop();
		playRequested = true;
		if (surface != null) {
			start();
		}
	}

	public void stop() {
		playRequested = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void start() {
		player = new MediaPlayer();
		try {
			player.setSurface(new Surface(surface));
			player.setDataSource(path);
			// Playback begins only when the asynchronous preparation reports ready, so
			// prepareAsync returns without waiting for the file.
			player.setOnPreparedListener(MediaPlayer::start);
			player.prepareAsync();
		} catch (IOException e) {
			LogUtil.log("TextureVideoView", "无法播放 " + path);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		this.surface = surface;
		if (playRequested) {
			start();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		stop();
		this.surface = null;
		// Returning true lets TextureView release the SurfaceTexture itself, which is why surface
		// is dropped just above.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
