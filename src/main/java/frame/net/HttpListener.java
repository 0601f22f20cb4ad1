package frame.net;

import frame.base.ThreadController;
import frame.net.bean.WsResult;

/**
 * Receives the results of an HttpThread, keyed by the msgWhat it was set up with. The InThread
 * callbacks run on the request thread, the others on the main thread.
 */
public interface HttpListener {

    /** Starts the request thread, kept under threadName. */
    void runThread(ThreadController threadController, String threadName);

    void nullResultHC(int msgWhat);

    void nullResultInThreadHC(int msgWhat);

    void testDataHC(int msgWhat);

    void successHC(WsResult wsResult, int msgWhat);

    void successInThreadHC(WsResult wsResult, int msgWhat);
}
