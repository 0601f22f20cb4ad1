/*
 * Checks MyApplication start-up under Robolectric: the version and channel it sets in AppInfo, and
 * the services it starts in order depending on Prefs flags. With fresh prefs it starts
 * NewsService, the activation action, the device-log report and the OCPA conversion report. Once
 * the flags say start-up, device log and activation are done, a second onCreate starts only
 * NewsService.
 */
package cn.pelderix.meetoftuhao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import frame.analytics.config.AppInfo;
import frame.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startsPollingAndTheStartUpReportsTheFlagsAskFor() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(app, MyApplication.getInstance());
		assertEquals("12", AppInfo.appVersion);
		assertEquals("12000", AppInfo.channel);

		// getNextStartedService pops intents in start order, so these asserts also fix the order;
		// null means none are left.
		ShadowApplication shadow = shadowOf(app);
		assertEquals("cn.pelderix.meetoftuhao.service.NewsService", shadow.getNextStartedService().getAction());
		assertEquals("cn.pelderix.meetoftuhao.service.NewsService.appActivateService", shadow.getNextStartedService().getAction());
		assertEquals("frame.analytics.service.MyBackService.AppActivateData", shadow.getNextStartedService().getAction());
		Intent conversion = shadow.getNextStartedService();
		assertEquals("frame.analytics.service.MyBackService.OCPAConversion", conversion.getAction());
		assertEquals("MOBILEAPP_ACTIVITE", conversion.getStringExtra("conversionType"));
		assertNull(shadow.getNextStartedService());

		// These flags mark first start-up, the device log and OCPA activation as done, which
		// suppresses all but the polling service.
		Prefs.putBoolean("isFirstStartUp", false);
		Prefs.putBoolean("isSystemDeviceLogOK", true);
		Prefs.putBoolean("isOCPAActivateOK", true);
		app.onCreate();
		assertEquals("cn.pelderix.meetoftuhao.service.NewsService", shadow.getNextStartedService().getAction());
		assertNull(shadow.getNextStartedService());
	}
}
