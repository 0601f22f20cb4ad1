package cn.pelderix.meetoftuhao.module.agoracall.agorautil;

import android.content.Context;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.agora.AgoraAPIOnlySignal;

public class AgoraUtil {

	/** Agora is open when the user's config gives an Agora account. */
	public static boolean isOpenAgora() {
		return MyApplication.dataConfig != null && !TextUtils.isEmpty(MyApplication.dataConfig.getAgora_account());
	}

	/** Starts the signalling engine and logs the account in. */
	public static void initSignalEngine(Context context, String account) {
		AgoraAPIOnlySignal.getInstance(context).login(account);
	}
}
