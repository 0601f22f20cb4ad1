/*
 * Plays a video in a TextureVideoView, first downloading it into the cache when needed while a
 * TextView shows the percentage. setCoverDown plays a cached file at once, or hands an ImgHandler
 * to a SetImgThread on a shared pool. That thread runs getVoiceFormUrl, which posts what 124
 * progress messages to the handler, then posts 125 on success or 111 on failure. downMap lets only
 * one thread download each URL; later callers park their handlers there and retry when they get
 * message 88. The handler and thread act only while the TextView still carries this object's
 * viewTag.
 */
package cn.pelderix.meetoftuhao.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.view.TextureVideoView;

import frame.util.DigestUtil;
import frame.util.LogUtil;
import frame.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class DownLoadVideoProgress {

	public static final String VOICE_PATH = MyApplication.VIDEO_CACHE + "/";

	public static final String path = Environment
			.getExternalStorageDirectory() + "/sp/video/";

	/**
	 * Maps each URL to the handlers waiting for a download already in progress; the key's presence
	 * marks that some thread is downloading that URL.
	 */
	public static ConcurrentHashMap<String, Vector<Handler>> downMap = new ConcurrentHashMap<String, Vector<Handler>>();
	private String url;

	private String name;

	/**
	 * This marker is stored on the TextView. When a later setCoverDown puts another tag on the
	 * same view, messages meant for this instance are ignored.
	 */
	private Object viewTag;
	
	public DownLoadVideoProgress(String url, Object viewTag) {
		this.viewTag = viewTag;
		this.url = url;
		// name is the final cache path for url, as getIsLoad computes it.
		name = VOICE_PATH + DigestUtil.digest(url);

	}

	public Boolean getIsLoad(String url) {
		new File(VOICE_PATH).mkdirs();
		String filepath = VOICE_PATH + DigestUtil.digest(url);
		if (new File(filepath).exists()) {
			return true;
		} else {
			return false;
		}
	}

	int getVoiceFormUrl(String url, ImgHandler progressHandler) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection conn = null;
		String tempPath = null;
		try {
			new File(VOICE_PATH).mkdirs();
			String filepath = VOICE_PATH + DigestUtil.digest(url);

			if (new File(filepath).exists()) {
				return 1;
			}
			LogUtil.log("url", url);
			File tempDir = new File(path);
			if (!tempDir.exists())
				tempDir.mkdirs();
			tempPath = path + DigestUtil.digest(url) + ""
					+ System.currentTimeMillis();
			URL voiceURL = new URL(url);
			conn = (HttpURLConnection) voiceURL
					.openConnection();
			LogUtil.log("url", conn.getResponseCode() + "");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				inputStream = conn.getInputStream();
				fileOutputStream = new FileOutputStream(tempPath);
				long total_length = conn.getContentLength();
				long downlength = 0;
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
					downlength += len;

					Message message = new Message();
					message.obj = 100 * downlength / total_length + "";
					message.what = 124;
					progressHandler.sendMessage(message);

				}
				fileOutputStream.close();
				inputStream.close();

				FileUtil.move(new File(tempPath), new File(filepath));

				return 1;
			} else {
				return -1;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			FileUtil.close(fileOutputStream, inputStream);
			if (conn != null)
				conn.disconnect();
			if (tempPath != null)
				new File(tempPath).delete();
		}
	}

	/**
	 * Only one view plays at a time: each setCoverDown stops the previous view before storing the
	 * new one.
	 */
	public static TextureVideoView playingVideoView;
	private static ExecutorService pool = Executors.newCachedThreadPool();
	public void setCoverDown(TextView tv_lastmsg, TextureVideoView videoView, ProgressBar video_pb) {
		if (playingVideoView != null)
			playingVideoView.stop();
		playingVideoView = null;
		playingVideoView = videoView;
		if (null == tv_lastmsg) {
			return;
		}
		// Writing the tag lets the handler and thread tell whether another call has since claimed
		// this view.
		tv_lastmsg.setTag(viewTag);
		if (getIsLoad(url)) {
			if ((viewTag == null && tv_lastmsg.getTag() == null)
					|| viewTag != null && viewTag.equals(tv_lastmsg.getTag())) {
				videoView.setDataSource(name);
				videoView.play();
				tv_lastmsg.setVisibility(View.GONE);
				video_pb.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
			}
		} else {
			if (name != null && !"".equals(name)) {

				// The handler is built on the calling thread, and its constructor shows the text
				// and progress bar at once.
				ImgHandler handler = new ImgHandler(tv_lastmsg, playingVideoView, video_pb);
				pool.execute(new SetImgThread(handler));
			}
		}
	}
	
	public class ImgHandler extends Handler {
		TextView textView;

		TextureVideoView videoView;

		ProgressBar progressBar;
		public ImgHandler(TextView tv_lastmsg, TextureVideoView videoView,
				ProgressBar video_pb) {
			tv_lastmsg.setVisibility(View.VISIBLE);
			video_pb.setVisibility(View.VISIBLE);
			textView = tv_lastmsg;
			this.videoView = videoView;
			progressBar = video_pb;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Proceeds only when both tags are null or they are equal; otherwise the view belongs
			// to another call and the message is dropped.
			if ((viewTag != null || textView.getTag() != null)
					&& (viewTag == null || !viewTag.equals(textView.getTag()))) {
				return;
			}
			// Message 88 means another thread's download of the same URL ended. Rerunning
			// SetImgThread plays the cached file, or starts a fresh download if that one failed.
			if (msg.what == 88) {
				pool.execute(new SetImgThread(this));
			} else if (msg.what == 124) {
				String lenth = (String) msg.obj;
				textView.setText(lenth + "%");
				// 100 is shown as 99% so the text never claims completion before playback starts
				// on message 125.
				if (lenth.equals("100")) {
					textView.setText("99" + "%");
				} else {
					textView.setText(lenth + "%");
					try {
						// Progress is also copied to each parked handler for this URL, since only
						// the downloading thread's handler receives message 124.
						Vector<Handler> vector = downMap.get(url);
						if (vector != null) {
							for (Handler handler : vector) {
								((ImgHandler) handler).setPbTx(lenth);
							}
						}
					} catch (Exception e) {
					}
				}
			} else if(msg.what == 111){
				
			}else{
				// Any other code, in practice 125 from SetImgThread, means the file is at name, so
				// it is played and the views are swapped.
				videoView.setDataSource(name);
				videoView.play();

				textView.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		}

		void setPbTx(String lenth) {
			if (textView != null)
				textView.setText(lenth + "%");
		}
	}

	class SetImgThread extends Thread {
		TextView textView;

		TextureVideoView videoView;

		ImgHandler handler;

		public SetImgThread(ImgHandler handler) {
			textView = handler.textView;
			this.handler = handler;
			this.videoView = handler.videoView;
		}

		@Override
		public void run() {
			if ((viewTag != null || textView.getTag() != null)
					&& (viewTag == null || !viewTag.equals(textView.getTag()))) {
				return;
			}
			// A cached file skips the download and goes straight to message 125.
			if (!getIsLoad(url)) {
				// When a download of this URL is already running, only the handler is queued and
				// no second download starts. Queueing and removal hold the map's lock, so a queued
				// handler is always woken.
				synchronized (downMap) {
					if (downMap.containsKey(url)) {
						Vector<Handler> vector = downMap.get(url);
						if (vector != null) {
							vector.add(handler);
						}
						return;
					} else {
						downMap.put(url, new Vector<Handler>());
					}
				}
				// Only the thread that created the map entry reaches this point; the result
				// becomes message 111 or 125 for its own handler.
				int result = getVoiceFormUrl(url, handler);
				if (result == -1) {
					new File(name).delete();
					handler.obtainMessage(111).sendToTarget();
				} else if (result == -2) {
					handler.obtainMessage(111).sendToTarget();
					new File(name).delete();
				} else if (result == 1) {
					handler.obtainMessage(125).sendToTarget();
				}
				Vector<Handler> vector;
				// The entry is removed under the lock after the result is posted; from then on, a
				// new caller starts its own download or finds the cached file.
				synchronized (downMap) {
					vector = downMap.remove(url);
				}
				if (vector != null) {
					// Each parked handler gets message 88 and runs its own SetImgThread again.
					for (Handler hd : vector) {
						hd.obtainMessage(88).sendToTarget();
					}
				}
			} else {
				handler.obtainMessage(125).sendToTarget();
			}
		}
	}

}
