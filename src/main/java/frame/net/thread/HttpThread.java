package frame.net.thread;

import android.os.Handler;
import android.os.Looper;

import frame.base.ThreadController;
import frame.net.HttpListener;
import frame.net.bean.HttpRequest;
import frame.net.bean.WsResult;

/**
 * Sends one request on its own thread. A reply without a JSON body goes to nullResultInThreadHC
 * and then nullResultHC, any other to successInThreadHC and then successHC; the HC callbacks run
 * on the main thread.
 */
public abstract class HttpThread extends ThreadController {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpRequest request;
    private HttpListener listener;
    private int msgWhat;
    private boolean testData;

    /** Sends the request, unless cancelled is true, and returns the reply. */
    public abstract WsResult execute(HttpRequest httpRequest, Boolean cancelled);

    /** testData asks for testDataHC instead of sending the request. */
    public void setup(HttpRequest request, HttpListener listener, int msgWhat, boolean testData) {
        this.request = request;
        this.listener = listener;
        this.msgWhat = msgWhat;
        this.testData = testData;
    }

    public void launch(HttpListener listener, String tag) {
        listener.runThread(this, tag);
    }

    @Override
    public void run() {
        if (testData) {
            mainHandler.post(() -> listener.testDataHC(msgWhat));
            return;
        }
        WsResult result = execute(request, isCancelled());
        if (result == null || result.getJson() == null) {
            listener.nullResultInThreadHC(msgWhat);
            mainHandler.post(() -> listener.nullResultHC(msgWhat));
        } else {
            listener.successInThreadHC(result, msgWhat);
            mainHandler.post(() -> listener.successHC(result, msgWhat));
        }
    }
}
