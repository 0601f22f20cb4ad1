package frame.net.bean;

import frame.net.HttpListener;
import frame.net.thread.HttpThread;

import java.util.Map;

/** A request to send: properties are headers or form fields, as the thread class uses them. */
public class HttpRequest {
    private final String url;
    private Map<String, String> properties;
    private String body;
    private Class threadClass;

    public HttpRequest(String url) {
        this.url = url;
    }

    /** Sends the request on a new thread of its thread class; results go to listener. */
    public void launch(HttpListener listener, int msgWhat, String tag) {
        HttpThread thread;
        try {
            thread = (HttpThread) threadClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        thread.setup(this, listener, msgWhat, false);
        thread.launch(listener, tag);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Class getThreadClass() {
        return threadClass;
    }

    public void setThreadClass(Class threadClass) {
        this.threadClass = threadClass;
    }
}
