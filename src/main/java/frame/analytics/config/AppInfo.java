/*
 * Captures the version code and channel once, at class load, for request headers and channel
 * matching.
 */
package frame.analytics.config;

import cn.pelderix.meetoftuhao.utils.MyApplication;

public class AppInfo {
    public final static String appVersion = String.valueOf(MyApplication.getInstance().getVersionCode());
    public final static String channel = MyApplication.getUMENG_CHANNEL();
}
