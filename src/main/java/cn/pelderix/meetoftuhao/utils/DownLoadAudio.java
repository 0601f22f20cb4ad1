/*
 * Fetches an audio file once per URL and hands its local path to a listener. downloadImage answers
 * at once from the cache, or starts a thread running getVoiceFormUrl and turns its 1 or -1 result
 * into a listener call on the handler's thread. getIsLoad only checks the cache. All three methods
 * write the shared filepath field.
 */
package cn.pelderix.meetoftuhao.utils;

import android.os.Handler;
import android.os.Message;

import frame.util.DigestUtil;
import frame.util.FileUtil;
import frame.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

/**
 * Caches downloaded audio under VOICE_PATH, named by DigestUtil.digest(url). The data goes to a temp file
 * beside it and is moved there only after the whole stream is read, so an existing file there counts as
 * already downloaded.
 */
public class DownLoadAudio {

	public static final String VOICE_PATH = MyApplication.AUDIO_CACHE + "/";

	/**
	 * Holds the last cache path computed by any method of this instance; the result handler reads
	 * it when the message arrives.
	 */
	public String filepath = "";

	 static String getFilepath(String url) {
		return VOICE_PATH + DigestUtil.digest(url);
	}

	public String downloadImage(final String url,
			final onVoiceLoaderListener listener) {
		new File(VOICE_PATH).mkdirs();
		filepath = VOICE_PATH + DigestUtil.digest(url);
		if (new File(filepath).exists()) {
			LogUtil.log("", "已有");
			listener.onImageLoader(filepath);
			// A cache hit calls the listener synchronously and returns the path; otherwise the
			// method returns null and the listener is called later.
			return filepath;
		}
		// The handler is created on the calling thread, so callbacks run on that thread's Looper.
		// A -1 result removes any file at the cache path and reports an empty path.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == -1) {
					new File(filepath).delete();
					listener.onImageLoader("");
				} else if (msg.what == 1) {
					listener.onImageLoader(filepath);
				}
			}
		};

		new Thread() {
			public void run() {
				// type stays -1 if getVoiceFormUrl throws, so the listener still gets the failure
				// callback.
				int type = -1;
				try {
					type = getVoiceFormUrl(url);
				} catch (Exception e) {
				}
				Message msg = handler.obtainMessage();
				msg.obj = filepath;
				msg.what = type;
				handler.sendMessage(msg);
			};
		}.start();
		return null;
	}

	public Boolean getIsLoad(String url) {
		Boolean load = false;
		new File(VOICE_PATH).mkdirs();
		filepath = VOICE_PATH + DigestUtil.digest(url);
		if (new File(filepath).exists()) {
			load = true;
		} else {
			load = false;
		}
		return load;
	}

	int getVoiceFormUrl(String url) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection conn = null;
		String tempPath = null;
		try {
			new File(VOICE_PATH).mkdirs();
			filepath = VOICE_PATH + DigestUtil.digest(url);
			if (new File(filepath).exists()) {
				return 1;
			}
			LogUtil.log("url", url);
			URL voiceURL = new URL(url);
			conn = (HttpURLConnection) voiceURL
					.openConnection();
			// Only the connect timeout of 10000 ms is set; reads use the connection default.
			conn.setConnectTimeout(10000);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				// The temp name is the cache path followed by the current millisecond count, so
				// two downloads of one URL started at different moments write to different files.
				tempPath = filepath + System.currentTimeMillis();
				fileOutputStream = new FileOutputStream(tempPath);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				// The streams are closed before the move so that every byte is written out. The
				// finally block closes them again and deletes whatever remains at the temp path,
				// such as a partial file after an exception.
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

	public interface onVoiceLoaderListener {
		void onImageLoader(String Path);
	}
}
