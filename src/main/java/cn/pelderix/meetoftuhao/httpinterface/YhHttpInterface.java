package cn.pelderix.meetoftuhao.httpinterface;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.commom.Constants;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.net.bean.HttpRequest;
import frame.net.thread.FormThread;

import java.util.HashMap;
import java.util.Map;

/** The app server's requests, sent as form fields. */
public class YhHttpInterface {

	/** 红点数量 */
	public static HttpRequest redpoint() {
		return formRequest("/user/redpoint", new HashMap<String, String>());
	}

	/** 用户配置参数; version and type go out only when set. */
	public static HttpRequest refreshMyDataConfig(String version, int type) {
		Map<String, String> fields = new HashMap<String, String>();
		if (!TextUtils.isEmpty(version)) {
			fields.put("version", version);
		}
		if (type != 0) {
			fields.put("type", String.valueOf(type));
		}
		return formRequest("/user/dataconfig", fields);
	}

	/** 激活app */
	public static HttpRequest activateApp(String imei) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("imei", imei);
		return formRequest("/app/activate", fields);
	}

	/** Adds the logged-in user's id, where there is one. */
	private static HttpRequest formRequest(String path, Map<String, String> fields) {
		if (MyApplication.user != null) {
			fields.put("user_id", MyApplication.user.getUserId());
		}
		HttpRequest request = new HttpRequest(Constants.HOST + path);
		request.setProperties(fields);
		request.setThreadClass(FormThread.class);
		return request;
	}
}
