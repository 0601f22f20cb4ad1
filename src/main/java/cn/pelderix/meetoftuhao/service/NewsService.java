/*
 * Background service that does one job per start intent, chosen by the intent's action. It can
 * re-arm a five-minute wake-up alarm and ask the server for red-point counts, refresh the user's
 * configuration, show the publish prompt after a minute, report app activation, or open the
 * order-exception screen. Requests are launched with this service as the HttpListener and a
 * numeric id, and successHC branches on that id. Results are stored in MyApplication and announced
 * to the rest of the app through plain broadcasts. The alarm and its PendingIntent are kept in
 * fields so onDestroy can cancel them.
 */
package cn.pelderix.meetoftuhao.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.RedPointNews;
import cn.pelderix.meetoftuhao.httpinterface.YhHttpInterface;
import cn.pelderix.meetoftuhao.json.JsonToObj;
import cn.pelderix.meetoftuhao.module.agoracall.agorautil.AgoraUtil;
import cn.pelderix.meetoftuhao.module.pay.activity.OrderExceptionActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.boblive.host.utils.HostCommUtils;

import frame.base.ThreadController;
import frame.net.HttpListener;
import frame.net.ThreadManager;
import frame.net.bean.WsResult;
import frame.util.LogUtil;
import frame.util.Prefs;

import org.json.JSONObject;

/**
 * 新消息服务
 * 
 **/
@SuppressLint("HandlerLeak")
public class NewsService extends Service implements HttpListener {
	/**
	 * Each action string is the package name plus a suffix, and onStart compares actions with
	 * exact string equality, so a start intent must carry exactly this text to be handled.
	 */
	private static String REFRESH_POINT_ABOUT = NewsService.class.getPackage()
			.getName()
			+ ".NewsService";
	/**
	 * Both alarm fields are set together by the red-point action and stay null until it runs,
	 * which is why onDestroy tests sender before using them.
	 */
	private AlarmManager alarm;
	private PendingIntent sender;
	/** 刷新用户配置参数 **/
	private static String REFRESH_MY_DATA_CONFIG = NewsService.class.getPackage().getName() + ".NewsService.MyDataConfig";
	/** 显示发布按钮 **/
	private static String SHOW_PUBLISH_DIALOG = NewsService.class.getPackage().getName() + ".NewsService.ShowDialogTimer";
	/** 激活app下载统计 **/
	private static String ACTIVATE_APP_DATA = NewsService.class.getPackage().getName() + ".NewsService.appActivateService";
	/** 显示异常订单 **/
	private static String SHOW_ORDER_EXCEPTION = NewsService.class.getPackage().getName() + ".NewsService.showOrderException";

	@Override
	public IBinder onBind(Intent arg0) {
		LogUtil.log("onBind", "onBind");
		// Returning null refuses binding, so the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("NewsService", "onCreate");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling here stops the pending alarm from reaching Receiver after the service is
		// gone; sender is still null if the red-point action never ran.
		if (sender != null) {
			alarm.cancel(sender);
			sender.cancel();
		}

		// Releases work under the same owner object that runThread and stopRunThread pass to
		// ThreadManager.
		ThreadManager.release(NewsService.this);
		LogUtil.log("NewsService", "onDestroy");
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.log("NewsService", "onStart");
		// A null intent can arrive when the system restarts the service, and then there is no
		// action to dispatch.
		if (intent == null) {
			return;
		}

		try {
			if (TextUtils.equals(intent.getAction(), REFRESH_POINT_ABOUT)) {
				Intent alarmIntent = new Intent(this, Receiver.class);
				alarmIntent.setAction("fromNewsService");
				// Request code 100 with an identical intent yields the same PendingIntent each
				// time, so alarm.set replaces the earlier alarm rather than adding a second one.
				sender = PendingIntent.getBroadcast(this, 100, alarmIntent, 0);
				alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The alarm fires once, 5 * 60 * 1000 = 300000 ms from now, and wakes the device;
				// it is armed again only when this action arrives again.
				alarm.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + 5 * 60 * 1000, sender);// 5分刷新一次
				// The red-point request needs a logged-in user; without one, only the alarm is
				// re-armed.
				if (null != MyApplication.user) {
					YhHttpInterface.redpoint().launch(this, 114, "redpoint");
				}
			} else if (TextUtils.equals(intent.getAction(), REFRESH_MY_DATA_CONFIG)) {
				if (null != MyApplication.user) {
					LogUtil.log("xxx", "NewsService 开始请求服务器");
					// 获取用户配置参数
					YhHttpInterface.refreshMyDataConfig(null, 0).launch(this, 115, "refreshMyDataConfig");
				}
			} else if (TextUtils.equals(intent.getAction(), SHOW_PUBLISH_DIALOG)) {
				// After 60000 ms the preference is written first and the broadcast sent second, so
				// a receiver that reads the preference already sees true.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Prefs.putBoolean("show_publish_dialog", true);
						Intent intent = new Intent("showPublishDialog");
						sendBroadcast(intent);
					}
				}, 1 * 60 * 1000);
			} else if (TextUtils.equals(intent.getAction(), ACTIVATE_APP_DATA)) {
				// Sent with no user check; a successful reply clears isFirstStartUp in successHC.
				YhHttpInterface.activateApp(MyApplication.phoneInfo.imei).launch(this, 116, "activeApp");
			} else if (TextUtils.equals(intent.getAction(), SHOW_ORDER_EXCEPTION) && BaseActivity.curContext != null) {
				Intent orderIntent = new Intent(this, OrderExceptionActivity.class);
				orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(orderIntent);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No message codes are handled here; the handler serves only the postDelayed call above.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}

	};

	/**
	 * Passes this service as the owner; stopRunThread stops a thread by name with a null
	 * controller.
	 */
	public void runThread(ThreadController t) {
		ThreadManager.run(this, t, null);
	}

	@Override
	public void runThread(ThreadController t, String threadName) {
		ThreadManager.run(this, t, threadName);
	}

	public void stopRunThread(String threadName) {
		ThreadManager.stop(this, null, threadName);
	}

	@Override
	public boolean stopService(Intent name) {
		LogUtil.log("xxx", "ffffffffffffff");
		return super.stopService(name);
	}

	@Override
	public void nullResultHC(int fromId) {
	}

	@Override
	public void nullResultInThreadHC(int fromId) {
	}

	@Override
	public void successHC(WsResult result, int pos) {
		// pos is the request id passed to launch(...): 114 red point, 115 user config, 116 app
		// activation.
		JSONObject json = result.getJson();
		LogUtil.log("xxx", "susususu   " + pos);
		// Every field is read with opt methods, so missing keys become 0, false, or NaN for the
		// two income values.
		if (pos == 114) {
			LogUtil.log("xxx", "红点刷新成功回调");
			int ret = json.optInt("ret");
			if (ret == 0) {
				RedPointNews redPointNews = new RedPointNews();
				redPointNews.setHasNewActivity(json.optBoolean("hasnewactivity"));
				redPointNews.setHasNewGoods(json.optBoolean("hasnewgoods"));
				redPointNews.setNewFansNum(json.optInt("newfans_num"));
				redPointNews.setNewReplyNum(json.optInt("newreply_num"));
				redPointNews.setNewVisitedNum(json.optInt("newvisited_num"));
				redPointNews.setAgreedNum(json.optInt("agreed_num"));
				redPointNews.setHasNewGift(json.optBoolean("hasnewgift"));
				redPointNews.setIncomeY(json.optDouble("income_y"));
				redPointNews.setFincomeY(json.optDouble("fincome_y"));
				redPointNews.setHasNewIdolDynamic(json.optBoolean("hasnewidoldynamic"));// 明星动态
				redPointNews.setDateNoticeNum(json.optInt("date_noticenum"));// 约见通知
				redPointNews.setDynamicNoticeNum(json.optInt("dynamic_noticenum"));// 动态新增赞评
				// A null or absent is_signup counts as signed up.
				if (!json.isNull("is_signup")) {
					redPointNews.setIsSignup(json.optBoolean("is_signup"));
				} else {
					redPointNews.setIsSignup(true);//默认填写过报名
				}
				// The theme flag is raised only when the server time is newer than the stored one,
				// which defaults to -1, and that time is then saved. For example, stored 500 and
				// received 700 sets the flag and stores 700; a later 700 leaves the flag unset.
				if (!json.isNull("samecitytheme_time") && json.optLong("samecitytheme_time") > Prefs.getLong("jm_samecitytheme_time", -1L)) {//同城话题时间变动
					redPointNews.setHasNewTheme(true);
					Prefs.putLong("jm_samecitytheme_time", json.optLong("samecitytheme_time"));
				}
				LogUtil.log("eeeeeeeeeeeeeee", redPointNews.getIsSignup() + "");
				// The new object replaces the global one whole, and the broadcast then tells
				// listeners to read it again.
				MyApplication.redPointNews = redPointNews;
				Intent intent = new Intent("redPointNews");
				sendBroadcast(intent);
			}
		} else if (pos == 115) { // refreshMyDataConfig
			if (json.optInt("ret") == 0) {
				LogUtil.log("xxx", "NewsService 请求服务器成功");
				// refreshUser runs first so that dataConfig holds the new values before Agora is
				// checked and its account is read.
				JsonToObj.refreshUser(json, true);

				LogUtil.log("xxx", "startUp     " + MyApplication.dataConfig.getStartUpRecord());
				LogUtil.log("xxx", json.toString());
				// 检查是否开启声网
				if (AgoraUtil.isOpenAgora()) {
					AgoraUtil.initSignalEngine(this, MyApplication.dataConfig.getAgora_account());
				}
				// 功能开关是否开启推流
				if (!HostCommUtils.getInstance().getEnable()) {
					return;
				}
				sendBroadcast(new Intent("refreshDataConfigSuccess"));
			} else {
				LogUtil.log("xxx", "NewsService 请求服务器    " + json.optString("msg"));
			}
		} else if (pos == 116) {// 激活app
			if (json.optInt("ret") == 0) {
				LogUtil.log("app下载激活", "app下载激活成功");
				// Clearing isFirstStartUp records that activation was reported.
				Prefs.putBoolean("isFirstStartUp", false);
			} else {
				LogUtil.log("app下载激活", "app下载激活失败    " + json.optString("msg"));
			}
		}
	}

	@Override
	public void successInThreadHC(WsResult result, int pos) {
	}

	@Override
	public void testDataHC(int fromId) {
	}

}
