package frame.base;

/**
 * A thread that can be cancelled. Cancelling only sets the flag: the work reads it and stops, or
 * does not start.
 */
public class ThreadController extends Thread {
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
