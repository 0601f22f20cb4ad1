/*
 * Tests ThreadManager, which runs HttpRequest threads for an HttpListener and tracks them by
 * listener and thread name. Recorder logs each callback with its msgWhat and whether it ran on the
 * main or a worker thread. The tests check the callback pairs for JSON and failed replies,
 * cancelling by name and by listener, and a thread cancelled before it runs.
 */
package frame.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.pelderix.meetoftuhao.httpinterface.YhHttpInterface;

import frame.base.ThreadController;
import frame.net.bean.HttpRequest;
import frame.net.bean.WsResult;
import frame.net.thread.FormThread;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ThreadManagerTest {
    private StubServer server;

    /** Records each callback with msgWhat and whether it ran on the main thread. */
    static class Recorder implements HttpListener {
        /**
         * Copy-on-write because worker and main threads both append while the test reads.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        private void record(String call, int msgWhat) {
            calls.add(call + " " + msgWhat + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
        }

        @Override
        public void runThread(ThreadController threadController, String threadName) {
            // Routing through ThreadManager.run registers the thread under this listener and name,
            // which stop and release rely on.
            ThreadManager.run(this, threadController, threadName);
        }

        @Override
        public void nullResultHC(int msgWhat) {
            record("nullResultHC", msgWhat);
        }

        @Override
        public void nullResultInThreadHC(int msgWhat) {
            record("nullResultInThreadHC", msgWhat);
        }

        @Override
        public void testDataHC(int msgWhat) {
            record("testDataHC", msgWhat);
        }

        @Override
        public void successHC(WsResult wsResult, int msgWhat) {
            record("successHC " + wsResult.getJson().optInt("ret"), msgWhat);
        }

        @Override
        public void successInThreadHC(WsResult wsResult, int msgWhat) {
            record("successInThreadHC " + wsResult.getJson().optInt("ret"), msgWhat);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aJsonReplyGoesToSuccessAndNoneToNullResult() throws Exception {
        Recorder recorder = new Recorder();
        // The activate request with a non-empty IMEI gets {"ret":0} from StubServer; the in-thread
        // callback runs on the worker first, then the main-thread one, both with msgWhat 7.
        YhHttpInterface.activateApp("860000000000001").launch(recorder, 7, "activate");
        TestSupport.waitFor(() -> recorder.calls.size() == 2);
        assertEquals(List.of("successInThreadHC 0 7 worker", "successHC 0 7 main"), recorder.calls);

        recorder.calls.clear();
        // /missing gets a 404, which yields the null-result pair in the same worker-then-main
        // order.
        HttpRequest missing = new HttpRequest(server.url() + "/missing");
        missing.setProperties(Map.of("imei", "1"));
        missing.setThreadClass(FormThread.class);
        missing.launch(recorder, 8, "missing");
        TestSupport.waitFor(() -> recorder.calls.size() == 2);
        assertEquals(List.of("nullResultInThreadHC 8 worker", "nullResultHC 8 main"), recorder.calls);
    }

    @Test
    public void stopCancelsTheNamedThreadAndReleaseAllOfTheListeners() {
        Recorder listener = new Recorder();
        Recorder other = new Recorder();
        ThreadController first = new ThreadController();
        ThreadController second = new ThreadController();
        ThreadController othersFirst = new ThreadController();
        ThreadManager.run(listener, first, "first");
        ThreadManager.run(listener, second, "second");
        ThreadManager.run(other, othersFirst, "first");

        // stop cancels only this listener's "first"; the other listener's thread of the same name
        // is left running.
        ThreadManager.stop(listener, null, "first");
        assertTrue(first.isCancelled());
        assertFalse(second.isCancelled());
        // release cancels every thread still held for this listener.
        ThreadManager.release(listener);
        assertTrue(second.isCancelled());
        assertFalse(othersFirst.isCancelled());
    }

    @Test
    public void aCancelledThreadSendsNothing() {
        Recorder recorder = new Recorder();
        FormThread thread = new FormThread();
        thread.setup(YhHttpInterface.activateApp("860000000000001"), recorder, 9, false);
        // Cancelled before run, the thread sends no request and calls nullResultInThreadHC
        // synchronously with msgWhat 9.
        thread.cancel();
        thread.run();
        assertEquals(0, server.received.size());
        assertTrue(recorder.calls.get(0).startsWith("nullResultInThreadHC 9"));
    }
}
