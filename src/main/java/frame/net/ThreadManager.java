package frame.net;

import frame.base.ThreadController;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each listener's threads by name, so that they can be cancelled by name or all at once
 * when the listener goes away.
 */
public class ThreadManager {
    private static final Map<HttpListener, Map<String, ThreadController>> threads = new HashMap<>();

    public static synchronized void run(HttpListener listener, ThreadController thread, String name) {
        threads.computeIfAbsent(listener, key -> new HashMap<>()).put(name, thread);
        thread.start();
    }

    /** Cancels thread, or, when it is null, the listener's thread kept under name. */
    public static synchronized void stop(HttpListener listener, ThreadController thread, String name) {
        Map<String, ThreadController> named = threads.get(listener);
        ThreadController kept = named == null ? null : named.remove(name);
        if (thread == null) {
            thread = kept;
        }
        if (thread != null) {
            thread.cancel();
        }
    }

    /** Cancels all of the listener's threads and forgets them. */
    public static synchronized void release(HttpListener listener) {
        Map<String, ThreadController> named = threads.remove(listener);
        if (named != null) {
            for (ThreadController thread : named.values()) {
                thread.cancel();
            }
        }
    }
}
