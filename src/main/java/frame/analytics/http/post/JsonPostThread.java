/*
 * Runs a request as a JSON POST: HttpPoster sends the body string as UTF-8, with the request's
 * properties as headers, and the given cancel flag is handed to the poster.
 */
package frame.analytics.http.post;

import frame.analytics.http.HttpPoster;
import frame.net.bean.HttpRequest;
import frame.net.bean.WsResult;
import frame.net.thread.HttpThread;
import frame.util.LogUtil;

public class JsonPostThread extends HttpThread {

    @Override
    public WsResult execute(HttpRequest httpRequest, Boolean cancelled) {
        HttpPoster httppost = new HttpPoster(cancelled);
        LogUtil.log("HttpThread","HttpPostJsonThread");
        return httppost.postString(httpRequest.getUrl(), httpRequest.getProperties(), httpRequest.getBody(), "application/json;charset=UTF-8");
    }
}
