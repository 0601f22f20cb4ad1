/*
 * Derives the analytics server address from the app host and builds the reporting endpoint URLs on
 * a shared instance.
 */
package frame.analytics.config;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.commom.Constants;

/**
 * 存放服务器各种地址
 */

public class ServerConfig {
    /**
     * Must stay above instance: static fields initialise in textual order, and the instance fields
     * read baseUrl, which would otherwise still be null.
     */
    public static String baseUrl = resolveBaseUrl();
    public static ServerConfig instance = new ServerConfig();

    @Deprecated
    public String deviceLogUrl = baseUrl + "/system/devicelog";
    public String buriedPointUrl = baseUrl + "/buriedpoint_logs";

    public static String resolveBaseUrl() {
        String s = rewriteHost(Constants.HOST);
        return s == null ? "http://dc.service.example" : s;
    }

    // 将主机名的第一段替换为 dc，并去掉端口之后的部分
    private static String rewriteHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            int i = url.indexOf("//") + "//".length();
            String domain = url.substring(i, url.indexOf(".", i));
            url = url.substring(0, i) + "dc" + url.substring(i + domain.length());
            String[] hosts = url.split("/");
            if (hosts.length >= 3) {
                url = hosts[0] + "//" + hosts[2];
                return url;
            }
        }
        return null;
    }
}
