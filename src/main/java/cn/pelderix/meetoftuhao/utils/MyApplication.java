package cn.pelderix.meetoftuhao.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.pelderix.meetoftuhao.bean.DataConfig;
import cn.pelderix.meetoftuhao.bean.PhoneInfo;
import cn.pelderix.meetoftuhao.bean.RedPointNews;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.service.NewsService;

import frame.analytics.service.MyBackService;
import frame.util.Prefs;

/**
 * The app's start: sets up what the code reads statically, then starts the red-point polling and
 * the start-up reports that the Prefs flags still ask for.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static PhoneInfo phoneInfo = new PhoneInfo();
	/** The logged-in user, null when nobody is logged in. */
	public static User user;
	public static RedPointNews redPointNews;
	public static DataConfig dataConfig;

	/** Ready at class load: the download helpers read them in static fields. */
	public static final String AUDIO_CACHE = Environment.getExternalStorageDirectory() + "/sp/cache/audio";
	public static final String VIDEO_CACHE = Environment.getExternalStorageDirectory() + "/sp/cache/video";

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Prefs.init(this);
		phoneInfo.imei = readImei();

		startService(new Intent(this, NewsService.class).setAction(NewsService.class.getName()));
		if (Prefs.getBoolean("isFirstStartUp", true)) {
			startService(new Intent(this, NewsService.class).setAction(NewsService.class.getName() + ".appActivateService"));
		}
		if (!Prefs.getBoolean("isSystemDeviceLogOK", false)) {
			startService(new Intent(this, MyBackService.class).setAction(MyBackService.class.getName() + ".AppActivateData"));
		}
		if (!Prefs.getBoolean("isOCPAActivateOK", false)) {
			startService(new Intent(this, MyBackService.class).setAction(MyBackService.class.getName() + ".OCPAConversion")
					.putExtra("conversionType", "MOBILEAPP_ACTIVITE"));
		}
	}

	/** The device's IMEI, "" where the device refuses it. */
	private String readImei() {
		try {
			String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The manifest's UMENG_CHANNEL; a numeric one is stored as a number, so it is read as an object. */
	public static String getUMENG_CHANNEL() {
		try {
			return String.valueOf(instance.getPackageManager()
					.getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
