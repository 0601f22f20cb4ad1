/*
 * Base IntentService that runs HttpRequests synchronously on its worker thread and receives their
 * results as an HttpListener. Its callbacks do nothing, leaving subclasses to override the ones
 * they need and to route work from onHandleIntent to dispatchRequest.
 */
package frame.analytics.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import frame.analytics.http.post.JsonPostThread;
import frame.base.ThreadController;
import frame.net.HttpListener;
import frame.net.ThreadManager;
import frame.net.bean.HttpRequest;
import frame.net.bean.WsResult;
import frame.net.thread.FormThread;
import frame.net.thread.HttpThread;

public class BaseService extends IntentService implements HttpListener {

    public BaseService(String name) {
        super(name);
    }

    /**
     * Picks the thread by the request's thread class name. Only JsonPostThread and FormThread are
     * known; any other class, or a null class, returns without sending.
     */
    protected void dispatchRequest(HttpRequest httpRequest, int msgWhat, String tag) {

        if (httpRequest.getThreadClass() == null) return;
        HttpThread thread = null;
        if (TextUtils.equals(httpRequest.getThreadClass().getName(), JsonPostThread.class.getName()))
            thread = new JsonPostThread();
        else if (TextUtils.equals(httpRequest.getThreadClass().getName(), FormThread.class.getName()))
            thread = new FormThread();

        if (thread == null) return;
        // This service is the listener, so results come back to the callbacks below tagged with
        // msgWhat.
        thread.setup(httpRequest, this, msgWhat, false);

        thread.launch(this, tag);

        try {
            // Waiting for the request thread keeps the call blocking, so the request completes
            // before onHandleIntent returns.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nullResultHC(int msgWhat) {

    }

    @Override
    public void nullResultInThreadHC(int msgWhat) {

    }

    @Override
    public void testDataHC(int msgWhat) {

    }

    @Override
    public void successHC(WsResult wsResult, int msgWhat) {

    }

    @Override
    public void successInThreadHC(WsResult wsResult, int msgWhat) {

    }

    @Override
    public void runThread(ThreadController threadController, final String threadName) {
        // Thread bookkeeping is keyed to this service; MyBackService releases it in onDestroy.
        ThreadManager.run(this, threadController, threadName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
