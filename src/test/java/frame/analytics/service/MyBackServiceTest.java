/*
 * Tests MyBackService by calling onHandleIntent directly with each action against StubServer,
 * which records each request in received and answers by path. setUp points Constants.HOST and the
 * ServerConfig URLs at the server and sets a fixed IMEI, and sentBody asserts there was exactly
 * one request and parses its body. Other tests cover the MicrospotStore merge after a submit, the
 * form signing in ReportRequests, HttpPoster's handling of replies and
 * ServerConfig.resolveBaseUrl.
 */
package frame.analytics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.commom.Constants;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.sun.net.httpserver.HttpServer;

import frame.analytics.MicrospotStore;
import frame.analytics.config.ServerConfig;
import frame.analytics.http.HttpPoster;
import frame.analytics.http.ReportRequests;
import frame.net.bean.HttpRequest;
import frame.net.thread.FormThread;
import frame.util.DigestUtil;
import frame.util.Prefs;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyBackServiceTest {
    /**
     * Action names are built by appending the suffix, for example "AppActivateData".
     */
    private static final String ACTION = "frame.analytics.service.MyBackService.";
    private StubServer server;
    private MyBackService service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // onHandleIntent is then called on the test thread, so each request has finished before
        // the asserts run.
        service = Robolectric.setupService(MyBackService.class);
        // phoneInfo is static, so tests that blank the IMEI depend on setUp setting it back.
        MyApplication.phoneInfo.imei = "860000000000001";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject sentBody() throws Exception {
        // Fails if the service sent no request or more than one.
        assertEquals(1, server.received.size());
        return new JSONObject(server.received.get(0).body);
    }

    @Test
    public void deviceLogSendsTheImeiWithTheApiHeadersAndIsMarkedDoneOnCode200() throws Exception {
        // StubServer answers /system/devicelog with code 200 for a non-empty imei, and the service
        // must then set isSystemDeviceLogOK.
        service.onHandleIntent(new Intent(ACTION + "AppActivateData"));
        assertEquals("860000000000001", sentBody().getString("imei"));
        assertEquals("1.0", server.received.get(0).headers.getFirst("API_Version"));
        assertEquals("12000", server.received.get(0).headers.getFirst("APP_Channel"));
        assertTrue(Prefs.getBoolean("isSystemDeviceLogOK", false));
    }

    @Test
    public void deviceLogWithoutImeiGetsCode400AndStaysUndone() throws Exception {
        MyApplication.phoneInfo.imei = "";
        service.onHandleIntent(new Intent(ACTION + "AppActivateData"));
        assertEquals("", sentBody().getString("imei"));
        assertFalse(Prefs.getBoolean("isSystemDeviceLogOK", false));
    }

    @Test
    public void submitMicrospotSendsThePointsWithTheUserAndClearsThemOnCode200() throws Exception {
        // Stored points are JSON of name to count; StubServer replies 200 only when the points
        // object is non-empty.
        Prefs.putString("microspot", "{\"home_click\":2,\"chat_open\":1}");
        User user = new User();
        user.setUserId("10001");
        user.setSex(1);
        user.setVipLevel(2);
        service.onHandleIntent(new Intent(ACTION + "SubmitMicrospot").putExtra("loggedUser", user));

        JSONObject body = sentBody();
        assertEquals("10001", body.getString("user_id"));
        assertEquals(2, body.getInt("is_vip"));
        // The body carries the user's id, vipLevel as is_vip and an is_newuser value, and after
        // code 200 the store is empty and no longer submitting.
        assertEquals(1, body.getInt("is_newuser"));
        assertEquals(2, body.getJSONObject("points").getInt("home_click"));
        assertEquals(0, MicrospotStore.getLocalMicrospot().getCount());
        assertFalse(MicrospotStore.isSubmitting);
    }

    @Test
    public void submitMicrospotKeepsThePointsWhenTheSubmitFailsAndSendsNothingWithoutPoints() throws Exception {
        // Pointing the URL at /missing gives a 404, so the stored points must survive the failed
        // submit.
        ServerConfig.instance.buriedPointUrl = server.url() + "/missing";
        Prefs.putString("microspot", "{\"home_click\":2}");
        service.onHandleIntent(new Intent(ACTION + "SubmitMicrospot"));
        assertEquals(1, server.received.size());
        assertEquals(2, MicrospotStore.getLocalMicrospot().toJson().getInt("home_click"));

        // With no points stored, no request is sent and received stays at one.
        Prefs.putString("microspot", "{}");
        service.onHandleIntent(new Intent(ACTION + "SubmitMicrospot"));
        assertEquals(1, server.received.size());
    }

    @Test
    public void hitsStoredDuringASubmitStayAfterItIsCleared() throws Exception {
        Prefs.putString("microspot", "{\"home_click\":2,\"chat_open\":1}");
        // Reading the points takes the snapshot that clearSubmitted later subtracts.
        MicrospotStore.getLocalMicrospot();
        Prefs.putString("microspot", "{\"home_click\":5,\"chat_open\":1,\"gift_send\":1}");
        MicrospotStore.clearSubmitted();
        MicrospotStore.finishSubmit();
        // Worked example: the snapshot {home_click 2, chat_open 1} is taken off the newer {5, 1,
        // gift_send 1}, so home_click becomes 3, chat_open reaches 0 and is dropped, and gift_send
        // stays at 1.
        assertEquals("{\"home_click\":3,\"gift_send\":1}", Prefs.getString("microspot"));
    }

    @Test
    public void ocpaConversionSendsNothingAsTheProductLiteralMatchesNoProduct() {
        MyApplication.phoneInfo.imei = "";
        Intent intent = new Intent(ACTION + "OCPAConversion").putExtra("conversionType", "MOBILEAPP_ACTIVITE");
        service.onHandleIntent(intent);
        // With an empty IMEI the service logs that exact message under the tag MyBackService.
        assertTrue(ShadowLog.getLogsForTag("MyBackService").stream().anyMatch(log -> log.msg.equals("IMEI为空")));

        ShadowLog.clear();
        MyApplication.phoneInfo.imei = "860000000000001";
        service.onHandleIntent(intent.putExtra("price", "12.5"));
        assertFalse(ShadowLog.getLogsForTag("MyBackService").stream().anyMatch(log -> log.msg.equals("IMEI为空")));
        // With an IMEI and a price the message is absent, yet nothing reaches the server and
        // isOCPAActivateOK stays false.
        assertEquals(0, server.received.size());
        assertFalse(Prefs.getBoolean("isOCPAActivateOK", false));
    }

    @Test
    public void conversionRequestSignsTheFormFields() {
        HttpRequest request = ReportRequests.conversionRequest("app1", "adv1", "key1", "MOBILEAPP_COST", "ABC", "10.0.0.2", 12.5);
        Map<String, String> fields = request.getProperties();
        // The app id goes into the URL path, and the request is sent as a form by FormThread.
        assertEquals("https://t.gdt.qq.com/conv/app/app1/conv", request.getUrl());
        assertEquals(FormThread.class, request.getThreadClass());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fields.get("muid"));
        // encstr is DigestUtil.digest of the fields sorted by name as key=value pairs joined by &,
        // with sign_key last; conv_time is read back because it is set at build time.
        assertEquals(DigestUtil.digest("app_type=ANDROID&click_id=&client_ip=10.0.0.2&conv_time=" + fields.get("conv_time")
                + "&muid=900150983cd24fb0d6963f7d28e17f72&sign_key=key1"), fields.get("encstr"));
        // A price of 12.5 becomes "125000", that is price times 10000, and sign_key is used only
        // for the digest and is not sent as a field.
        assertEquals("125000", fields.get("value"));
        assertFalse(fields.containsKey("sign_key"));
        // With a price of 0.0 and an empty IP, no value field is set.
        assertNull(ReportRequests.conversionRequest("app1", "adv1", "key1", "MOBILEAPP_COST", "ABC", "", 0.0).getProperties().get("value"));
    }

    @Test
    public void httpPosterGivesTheJsonOnlyForStatus200WithABody() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A zero-count latch never blocks, so these servers answer at once.
        CountDownLatch open = new CountDownLatch(0);
        HttpServer json = TestSupport.serveFile("{\"code\":200}".getBytes(), open, hits);
        HttpServer empty = TestSupport.serveFile(new byte[0], open, hits);
        String jsonUrl = "http://127.0.0.1:" + json.getAddress().getPort();
        HttpPoster poster = new HttpPoster();
        // Only a 200 reply with a JSON body gives JSON; a 404 on /other or a 200 with no body
        // gives null, and all three requests still reach a server.
        assertEquals(200, poster.postString(jsonUrl + "/file", null, "{}", "application/json").getJson().getInt("code"));
        assertNull(poster.postString(jsonUrl + "/other", null, "{}", "application/json").getJson());
        assertNull(poster.postString("http://127.0.0.1:" + empty.getAddress().getPort() + "/file", null, "{}", "application/json").getJson());
        assertEquals(3, hits.get());
        json.stop(0);
        empty.stop(0);
    }

    @Test
    public void serverConfigTurnsTheFirstLabelIntoDcAndDropsThePath() {
        // Constants.HOST is static, so it is saved here and restored at the end.
        String host = Constants.HOST;
        Constants.HOST = "http://api.first.example:8080/v1";
        // The first host label is replaced by dc, the port is kept and the path is dropped, so
        // api.api.example loses only its first label; a scheme other than http or https gives the
        // fixed default URL.
        assertEquals("http://dc.first.example:8080", ServerConfig.resolveBaseUrl());
        Constants.HOST = "https://api.api.example/v1";
        assertEquals("https://dc.api.example", ServerConfig.resolveBaseUrl());
        Constants.HOST = "ftp://api.first.example";
        assertEquals("http://dc.service.example", ServerConfig.resolveBaseUrl());
        Constants.HOST = host;
    }
}
