/*
 * Helpers the Robolectric tests share: a polling wait that drives the main looper, a StubServer
 * with the app's host and analytics URLs pointed at it, and a gated loopback file server. The file
 * server's latch and hit counter let a test hold a download mid-way and count requests, while
 * waitFor lets callbacks posted to the main looper run between checks.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.pelderix.meetoftuhao.commom.Constants;

import com.sun.net.httpserver.HttpServer;

import frame.analytics.config.ServerConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StubServer;

public class TestSupport {

    /** Runs the main looper until condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so posted callbacks run before the condition is
        // checked, then sleeps 10 ms; after 10 s the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** The stand-in server, with the app and ServerConfig pointed at it. */
    public static StubServer startServer() throws Exception {
        // Port 0 takes any free port, and the users file path is relative to the working
        // directory.
        StubServer server = new StubServer(new File("stubs/server/users.json"), 0);
        // These static fields are overwritten on each call, so every test that starts a server
        // talks to its own port.
        Constants.HOST = server.url();
        ServerConfig.instance.deviceLogUrl = server.url() + "/system/devicelog";
        ServerConfig.instance.buriedPointUrl = server.url() + "/buriedpoint_logs";
        return server;
    }

    /** Serves body at /file (404 elsewhere), once gate opens; hits counts the requests. */
    public static HttpServer serveFile(byte[] body, CountDownLatch gate, AtomicInteger hits) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The hit is counted before waiting on the gate, so a test can see a request arrive
            // while it is still held.
            hits.incrementAndGet();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            boolean found = exchange.getRequestURI().getPath().equals("/file");
            // A length of -1 sends no body, which covers both a 404 and an empty 200 reply.
            exchange.sendResponseHeaders(found ? 200 : 404, found && body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
