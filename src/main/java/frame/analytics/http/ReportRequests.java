/*
 * Builds HttpRequest objects for three reports: device activation, user behaviour points and ad
 * conversions. The first two go to the analytics server as JSON bodies with fixed app headers,
 * through buildRequest. Conversions go to a fixed conversion endpoint as signed form parameters.
 * Each request carries the thread class that BaseService later matches by name to run it.
 */
package frame.analytics.http;

import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.config.AppInfo;
import frame.analytics.config.ServerConfig;
import frame.analytics.http.post.JsonPostThread;
import frame.net.bean.HttpRequest;
import frame.net.thread.FormThread;
import frame.util.DigestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequests {
    /**
     * BaseService compares these by class name, so a request carrying any other thread class is
     * dropped there.
     */
    private static final Class jsonThreadClass = JsonPostThread.class;
    private static final Class formThreadClass = FormThread.class;

    @Deprecated
    public static HttpRequest deviceLogRequest(String imei) {
        JSONObject json = new JSONObject();
        try {
            json.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ServerConfig.instance.deviceLogUrl;
        return buildRequest(url, json.toString());
    }

    public static HttpRequest microspotRequest(User loggedUser, boolean isNewUser, JSONObject points) {
        JSONObject json = new JSONObject();
        try {
            // Without a logged-in user only points is sent; is_vip carries the VIP level value
            // rather than a 0/1 flag.
            if (loggedUser != null) {
                json.put("user_id", loggedUser.getUserId());
                json.put("sex", loggedUser.getSex());
                json.put("is_vip", loggedUser.getVipLevel());
                json.put("is_newuser", isNewUser ? 1 : 0);
            }
            json.put("points", points);  //用户行为日志
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ServerConfig.instance.buriedPointUrl;
        return buildRequest(url, json.toString());
    }

    //灯塔转化上报接口
    public static HttpRequest conversionRequest(String appId, String advertiserId, String signKey, String convType, String imei,String clientIp, Double convValue) {
        // The click id is always empty, yet it still enters both the sign text and the parameters.
        String clickId = "";
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // imei must be non-null. It is lower-cased before hashing, so the same IMEI in different
        // letter case gives one muid.
        String muid = DigestUtil.digest(imei.toLowerCase());
        // Keys appear in alphabetical order with the sign key last, and the whole string is then
        // digested into encstr.
        String encstrSignText = "app_type=ANDROID&click_id=" + clickId + "&client_ip=" + clientIp + "&conv_time="
                + timestamp + "&muid=" + muid + "&sign_key=" + signKey;
        String encstr = DigestUtil.digest(encstrSignText);
        Map<String, String> conversionParams = new HashMap<String, String>();
        conversionParams.put("click_id", clickId);
        conversionParams.put("appid", appId);
        conversionParams.put("muid", muid);
        conversionParams.put("conv_time", timestamp);
        conversionParams.put("client_ip", clientIp);
        conversionParams.put("encstr", encstr);
        conversionParams.put("encver", "1.0");
        conversionParams.put("advertiser_id", advertiserId);
        conversionParams.put("app_type", "ANDROID");
        conversionParams.put("conv_type", convType);
        // Scaled by 10000 and truncated to int: 12.5 is sent as 125000. A zero, negative or null
        // value omits the field.
        if (convValue != null && convValue > 0) {
            conversionParams.put("value", String.valueOf((int) (convValue * 10000)));
        }
        // The app id is substituted into the endpoint path as well as sent as a parameter.
        String conversionUrl = "https://t.gdt.qq.com/conv/app/{appid}/conv".replace("{appid}", appId);
        HttpRequest conversionReq = new HttpRequest(conversionUrl);
        conversionReq.setProperties(conversionParams);
        // Parameters go out as request properties and FormThread runs the request, unlike
        // buildRequest's JSON body path.
        conversionReq.setThreadClass(formThreadClass);

        return conversionReq;
    }
    //构建请求接口
    private static HttpRequest buildRequest(String url, String strParam) {
        // All analytics requests share these fixed headers; version and channel come from AppInfo.
        HttpRequest request = new HttpRequest(url);
        Map<String, String> requestProperties = new HashMap<String, String>();
        requestProperties.put("API_Version", "1.0");
        requestProperties.put("Client_Plat", "android");
        requestProperties.put("APP_Name", "JianMian");
        requestProperties.put("APP_Version", AppInfo.appVersion);
        requestProperties.put("APP_Channel", AppInfo.channel);
        request.setProperties(requestProperties);
        request.setBody(strParam);
        request.setThreadClass(jsonThreadClass);
        return request;
    }
}
