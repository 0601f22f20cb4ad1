/*
 * Drives NewsService through Robolectric with each intent action it handles, answers its HTTP
 * requests from a StubServer, and checks the statics, Prefs, broadcasts, alarms and started
 * components it leaves behind. setUp clears the static fields on MyApplication and BaseActivity,
 * so that no test sees another test's user, config or red points. Requests run on their own
 * threads, so those tests wait with TestSupport.waitFor on a broadcast, a log line or a Prefs flag
 * before asserting. Timer and alarm paths are advanced on the main looper instead.
 */
package cn.pelderix.meetoftuhao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.pay.activity.OrderExceptionActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Prefs;

import io.agora.AgoraAPIOnlySignal;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NewsServiceTest {
	/**
	 * NewsService's class name starts its red-point poll; the other cases append a suffix to it.
	 */
	private static final String ACTION = "cn.pelderix.meetoftuhao.service.NewsService";
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Services started while the application was created would otherwise be the first ones
		// that getNextStartedService returns.
		shadowOf(app).clearStartedServices();
		MyApplication.user = null;
		MyApplication.dataConfig = null;
		MyApplication.redPointNews = null;
		BaseActivity.curContext = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ServiceController<NewsService> start(String action) {
		// Delivers the intent to onStartCommand with flags 0 and start id 1, after create.
		return Robolectric.buildService(NewsService.class, new Intent(action)).create().startCommand(0, 1);
	}

	private static User user(String userId) {
		User user = new User();
		user.setUserId(userId);
		return user;
	}

	private int broadcasts(String action) {
		return (int) shadowOf(app).getBroadcastIntents().stream().filter(intent -> action.equals(intent.getAction())).count();
	}

	private static boolean logged(String msg) {
		// Matches the whole message, so an expected string must equal the logged text, spaces
		// included.
		return ShadowLog.getLogs().stream().anyMatch(log -> msg.equals(log.msg));
	}

	@Test
	public void redPointFillsTheCountsAndPollsAgainThroughTheAlarm() throws Exception {
		MyApplication.user = user("10001");
		ServiceController<NewsService> controller = start(ACTION);
		// The broadcast marks that the reply was handled; asserting earlier could still see
		// redPointNews as null.
		TestSupport.waitFor(() -> broadcasts("redPointNews") == 1);
		// formRequest adds only user_id to a redpoint request, so the posted form is that one
		// field.
		assertEquals("user_id=10001", server.received.get(0).body);
		assertEquals(3, MyApplication.redPointNews.getNewFansNum());
		assertFalse(MyApplication.redPointNews.getIsSignup());
		assertTrue(MyApplication.redPointNews.getHasNewTheme());
		// With no time stored before, the reply's theme time is saved here, and the theme counts
		// as new.
		assertEquals(1200, Prefs.getLong("jm_samecitytheme_time", -1));

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		PendingIntent sender = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertEquals(Receiver.class.getName(), shadowOf(sender).getSavedIntent().getComponent().getClassName());
		// Firing the alarm's PendingIntent reaches Receiver, which starts NewsService with the
		// poll action again.
		sender.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ACTION, shadowOf(app).getNextStartedService().getAction());

		controller.destroy();
		// Destroying the service also cancels its pending alarm.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void aSameCityThemeTimeNotAboveTheStoredOneIsNoNewTheme() throws Exception {
		// The value the first test finds stored after its reply, so the reply's time is not above
		// it.
		Prefs.putLong("jm_samecitytheme_time", 1200);
		MyApplication.user = user("10001");
		start(ACTION);
		TestSupport.waitFor(() -> broadcasts("redPointNews") == 1);
		assertFalse(MyApplication.redPointNews.getHasNewTheme());
	}

	@Test
	public void redPointWithoutUserOnlySetsTheAlarm() {
		// With no user, no request goes out, yet the alarm is still set, so polling goes on.
		start(ACTION);
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		assertEquals(0, server.received.size());
	}

	@Test
	public void configRefreshesTheUserAndLogsTheAgoraAccountIn() throws Exception {
		MyApplication.user = user("10001");
		start(ACTION + ".MyDataConfig");
		TestSupport.waitFor(() -> broadcasts("refreshDataConfigSuccess") == 1);
		assertEquals(2, MyApplication.user.getVipLevel());
		assertEquals(1, MyApplication.dataConfig.getStartUpRecord());
		// The reply's agora_account ends up as the account logged in through AgoraAPIOnlySignal.
		assertEquals("agora_10001", AgoraAPIOnlySignal.getInstance(app).getAccount());
	}

	@Test
	public void configForAnUnknownUserChangesNothing() throws Exception {
		MyApplication.user = user("99999");
		start(ACTION + ".MyDataConfig");
		// The stub server answers this id with an error that NewsService logs; user and config
		// stay untouched.
		TestSupport.waitFor(() -> logged("NewsService 请求服务器    unknown user"));
		assertNull(MyApplication.dataConfig);
		assertEquals(0, MyApplication.user.getVipLevel());
		assertEquals(0, broadcasts("refreshDataConfigSuccess"));
	}

	@Test
	public void publishTimerSetsTheFlagAfterAMinute() {
		start(ACTION + ".ShowDialogTimer");
		// The timer fires at 60 seconds: at 59 the flag is still unset, and one more second sets
		// it and sends one broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(Prefs.getBoolean("show_publish_dialog", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Prefs.getBoolean("show_publish_dialog", false));
		assertEquals(1, broadcasts("showPublishDialog"));
	}

	@Test
	public void activationClearsTheFirstStartFlagOnlyWhenTheServerTakesTheImei() throws Exception {
		// With an empty IMEI, activation logs a failure and isFirstStartUp stays true; the
		// non-empty one below lets the flag clear.
		MyApplication.phoneInfo.imei = "";
		start(ACTION + ".appActivateService");
		TestSupport.waitFor(() -> logged("app下载激活失败    imei is empty"));
		assertTrue(Prefs.getBoolean("isFirstStartUp", true));

		MyApplication.phoneInfo.imei = "860000000000001";
		start(ACTION + ".appActivateService");
		TestSupport.waitFor(() -> !Prefs.getBoolean("isFirstStartUp", true));
	}

	@Test
	public void orderExceptionOpensItsScreenOnlyOverAnActivityInFront() {
		// BaseActivity.curContext is null here, so this action opens no screen.
		start(ACTION + ".showOrderException");
		assertNull(shadowOf(app).getNextStartedActivity());

		// setup runs onResume, which makes this activity curContext.
		Robolectric.buildActivity(OrderExceptionActivity.class).setup();
		start(ACTION + ".showOrderException");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderExceptionActivity.class.getName(), opened.getComponent().getClassName());
		// The started intent is built into a real activity, to check that its layout shows the
		// order_exception string.
		OrderExceptionActivity screen = Robolectric.buildActivity(OrderExceptionActivity.class, opened).setup().get();
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.order_exception), text.getText().toString());
	}
}
