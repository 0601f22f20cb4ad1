/*
 * Sends one blocking HTTP POST of raw bytes with Commons HttpClient and wraps the response body in
 * a WsResult. Callers pass headers as a map, and a proxy is taken from saved preferences when one
 * is set. A non-200 status, a blank body, an exception or cancellation each yields a WsResult
 * holding null.
 */
package frame.analytics.http;

import android.text.TextUtils;

import frame.net.bean.WsResult;
import frame.util.LogUtil;
import frame.util.Prefs;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.http.HttpHost;

/**
 * HttpPostClass
 */

public class HttpPoster {
    private int connectTimeout = 20000;//连接超时
    /**
     * Copied in at construction and read once, just before the request runs. No member changes it
     * later, so it cannot stop a request already sent.
     */
    private Boolean cancelled = false;
    private int readTimeout = 20000; //读取超时

    public HttpPoster() {

    }

    public HttpPoster(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public WsResult post(String url, Map<String, String> RequestProperties, byte[] entity, String contentType) {
        LogUtil.log("请求url", url);
        PostMethod httppost = null;
        try {
            long time = System.currentTimeMillis();
            httppost = new PostMethod(url);
            RequestEntity entityData = new ByteArrayRequestEntity(entity, contentType);
            httppost.setRequestEntity(entityData);
            //设置RequestProperties
            if (RequestProperties != null) {
                // Entries with an empty key are skipped, while any value, even null, is handed to
                // setRequestHeader as is.
                Iterator headerIter = RequestProperties.entrySet().iterator();
                String headerKey = "";
                while (headerIter.hasNext()) {
                    Map.Entry entry = (Map.Entry) headerIter.next();
                    headerKey = (String) entry.getKey();
                    if (!TextUtils.isEmpty(headerKey)) {
                        httppost.setRequestHeader(headerKey, (String) entry.getValue());
                    }
                }
            }
            HttpClient httpclient = new HttpClient();
            // The proxy is set only when the proxy_ip preference is non-empty; the port comes from
            // proxy_port.
            if (!TextUtils.isEmpty(Prefs.getString("proxy_ip"))) {//设置代理ip，端口
                HttpHost proxy = new HttpHost(Prefs.getString("proxy_ip"), Prefs.getInt("proxy_port"));
                httpclient.getParams().setParameter("http.route.default-proxy", proxy);
            }
            // In HttpClient 3 this is how long, in milliseconds, to wait for a connection from the
            // connection manager.
            httpclient.getParams().setConnectionManagerTimeout(connectTimeout);
            httpclient.getParams().setSoTimeout(readTimeout);

            if (cancelled) return new WsResult(null);
            int status = httpclient.executeMethod(httppost);
            // Only a 200 with a non-blank body returns content; any other status, or a blank body,
            // falls through to the failure log.
            if (status == HttpStatus.SC_OK) {
                String str = httppost.getResponseBodyAsString();
                LogUtil.log("请求结束 ", "请求耗时：" + (System.currentTimeMillis() - time) + "ms");
                if (str != null && str.trim().length() > 0) {
                    LogUtil.log("请求结果", str);
                    return new WsResult(str);
                }
            }
            LogUtil.log("请求失败", "code=" + status);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so the connection is always
            // released.
            if (httppost != null) {
                httppost.releaseConnection();
            }
        }
        return new WsResult(null);
    }

    /**
     * Encodes the string as UTF-8 before posting, so contentType should declare that charset, as
     * JsonPostThread's does.
     */
    public WsResult postString(String url, Map<String, String> RequestProperties, String str, String contentType) {

        try {
            LogUtil.log("请求参数", str);
            byte[] entity = str.getBytes("utf-8");
            return post(url, RequestProperties, entity, contentType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new WsResult(null);
    }

}
