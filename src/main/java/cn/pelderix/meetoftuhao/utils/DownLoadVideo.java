/*
 * Downloads a video once per URL into the video cache, reports progress to a handler supplied by
 * the caller, and can be stopped part way. downloadImage answers a cache hit at once, or runs
 * getVoiceFormUrl on a new thread. Its result, 1 done, -1 failed or -2 stopped, becomes a listener
 * call or a file removal on the handler's thread. Progress messages carry what 124 and a
 * whole-number percentage as a string.
 */
package cn.pelderix.meetoftuhao.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import frame.util.DigestUtil;
import frame.util.LogUtil;
import frame.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

/**
 * Same caching scheme as the audio loader. The data goes to a temp file under path first and is
 * passed to FileUtil.move with the cache path only after the whole stream is read.
 */
public class DownLoadVideo {
	
	public static final String VOICE_PATH = MyApplication.VIDEO_CACHE+"/";
	/**
	 * Temp files are written under this external-storage directory, separate from the cache
	 * directory.
	 */
	public static final String path = Environment.getExternalStorageDirectory() + "/sp/video/";

	private Handler mHandler = new Handler();
	
	public String filepath = "";

	/**
	 * Volatile because another thread sets it while the download thread polls it. This class never
	 * resets it, so once it is true, each later download on this instance stops after its first
	 * chunk.
	 */
	public volatile Boolean isStop = false;
	
	/**
	 * The given handler replaces the default one and receives every progress message.
	 */
	public DownLoadVideo(Handler progressHandler) {
		mHandler = progressHandler;
	}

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
			return filepath;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == -1) {
					new File(filepath).delete();
					listener.onImageLoader("");
				} else if (msg.what == -2) {
					new File(filepath).delete();
				}else if (msg.what == 1) {
					listener.onImageLoader(filepath);
				}
			}
		};

		new Thread() {
			public void run() {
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
			File tempDir=new File(path);
			if(!tempDir.exists())
				tempDir.mkdirs();
			// The temp name is the URL digest plus the current millisecond count, placed inside
			// path.
			tempPath = path + DigestUtil.digest(url) +""+ System.currentTimeMillis();
			URL voiceURL = new URL(url);
			conn = (HttpURLConnection) voiceURL
					.openConnection();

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
					
					// 下载进度百分比
					Message message = new Message();
					// This is an integer percentage of bytes so far over Content-Length. For
					// example, 1024 of 2048 bytes gives 100*1024/2048 = 50, sent as "50";
					// multiplying before dividing keeps the long arithmetic from truncating to 0.
					message.obj = 100*downlength/total_length+"";
					message.what = 124;
					mHandler.sendMessage(message);
					
					// isStop is checked after every chunk of up to 1024 bytes. A stop returns -2
					// before anything reaches the cache path, and the temp file is deleted.
					if(isStop){
						LogUtil.log("", "停止下载");
						fileOutputStream.close();
						inputStream.close();
						return -2;
					}
				}
				// Closing before the move completes the temp file; the finally block then deletes
				// whatever is left at the temp path.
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
