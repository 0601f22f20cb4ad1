package cn.pelderix.meetoftuhao.json;

import cn.pelderix.meetoftuhao.bean.DataConfig;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.json.JSONObject;

public class JsonToObj {

	/**
	 * The reply's user fields into MyApplication.user, created when null; a field the reply lacks
	 * keeps its value. With withConfig, the config fields into MyApplication.dataConfig too.
	 */
	public static void refreshUser(JSONObject json, boolean withConfig) {
		if (MyApplication.user == null) {
			MyApplication.user = new User();
		}
		User user = MyApplication.user;
		user.setUserId(json.optString("user_id", user.getUserId()));
		user.setSex(json.optInt("sex", user.getSex()));
		user.setVipLevel(json.optInt("vip_level", user.getVipLevel()));
		if (withConfig) {
			if (MyApplication.dataConfig == null) {
				MyApplication.dataConfig = new DataConfig();
			}
			MyApplication.dataConfig.setStartUpRecord(json.optInt("startup_record"));
			MyApplication.dataConfig.setAgora_account(json.optString("agora_account"));
		}
	}
}
