/*
 * Builds a URL-encoded form body from an HttpRequest's properties and posts it through HttpPoster.
 * The WsResult goes back to HttpThread.run for routing. YhHttpInterface sets this class as the
 * thread class of its requests.
 */
package frame.net.thread;

import frame.analytics.http.HttpPoster;
import frame.net.bean.HttpRequest;
import frame.net.bean.WsResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FormThread extends HttpThread {

    /** Posts the request's properties as UTF-8 form fields. */
    @Override
    public WsResult execute(HttpRequest httpRequest, Boolean cancelled) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : httpRequest.getProperties().entrySet()) {
                // The '&' goes before every field but the first, in the map's iteration order. A
                // lone user_id of 10001 gives "user_id=10001", as NewsServiceTest expects.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 to be supported, so this is not reached.
            throw new IllegalStateException(e);
        }
        return new HttpPoster(cancelled).postString(httpRequest.getUrl(), null, form.toString(),
                "application/x-www-form-urlencoded;charset=UTF-8");
    }
}
