/*
 * Runs a JDK HttpServer on a free loopback port and points BaseRequest at it, so calls made
 * through RequestApi travel over real HTTP. The handler records each request in received as one
 * line of method, URI, content type and body. It may then wait on gate, and it answers with
 * whatever reply holds. Recorder keeps what its callback received, and idleUntil pumps the main
 * looper until a result arrives. The tests cover a parsed reply, a parser result that turns into
 * an error, and a cancel made while the server holds back its answer.
 */
package com.zenvomex.pregnant.req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.NotificationRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests sent through RequestApi and BaseRequest to a local HTTP server that answers with a
 * fixed reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestDeliveryTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> received = new CopyOnWriteArrayList<String>();
    /**
     * Set by each test before its request; volatile because the handler thread reads it.
     */
    private volatile String reply;
    /**
     * When set, the handler blocks on it for up to 5 s before replying, which keeps the response
     * open for the cancel test.
     */
    private volatile CountDownLatch gate;

    /**
     * Stores the success model or the error in volatile fields for the test thread. The tests
     * assert that the delivered success is the same object given to the constructor as mode.
     */
    static class Recorder<T extends BaseResponse> extends OnResponseCallback<T> {
        volatile T success;
        volatile BaseError error;

        Recorder(T mode) {
            super(mode);
        }

        @Override
        public void OnSuccess(T mode) {
            success = mode;
        }

        @Override
        public void OnError(BaseError e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; the real port is read back when the base URL
        // is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // One line per request: method, URI, first Content-Type header and body, joined by
                // spaces.
                received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                        + ex.getRequestHeaders().getFirst("Content-Type") + " " + IOUtils.readString(ex.getRequestBody()));
                try {
                    if (gate != null) {
                        gate.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still sends the reply.
                    Thread.currentThread().interrupt();
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        // These values show up as request parameters; the first test finds app_id=pregnant and
        // device_uuid=uuid-1 in the URI.
        RequestApi.init(RuntimeEnvironment.getApplication(), "code-1", "7", "pregnant", "false", "uuid-1", "test");
        BaseRequest.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void idleUntil(Recorder<?> cb, int rounds) throws InterruptedException {
        // Polls up to rounds times, 10 ms apart, idling the main looper each time, and stops early
        // once success or error is set. 500 rounds allow about 5 s.
        for (int i = 0; i < rounds && cb.success == null && cb.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void replyIsParsedIntoTheCallbacksModeAndDelivered() throws Exception {
        reply = "{\"ret\":\"0\",\"reason\":\"ok\",\"user\":{\"user_id\":\"7\",\"nick_name\":\"小满\"}}";
        Recorder<UserRsp> cb = new Recorder<UserRsp>(new UserRsp());
        assertTrue(RequestApi.CheckUser(cb, "小满", "a@b.c"));
        idleUntil(cb, 500);

        assertNull(cb.error);
        // Success must be the very object passed in as mode, filled from the reply.
        assertSame(cb.mode, cb.success);
        assertEquals(0, cb.success.getRet());
        assertEquals("小满", cb.success.getUser().getNickName());
        String sent = received.get(0);
        assertTrue(sent, sent.startsWith("POST /") && sent.contains("/yq/v2/user/checkUser?"));
        assertTrue(sent, sent.contains("app_id=pregnant") && sent.contains("device_uuid=uuid-1"));
        // The recorded line joins the content type and the body with a space, so this checks the
        // JSON content type and a body that opens with a brace.
        assertTrue(sent, sent.contains(" application/json; charset=utf-8 {"));
        assertTrue(sent, sent.contains("\"nick_name\":\"小满\""));
    }

    @Test
    public void nonZeroParserResultReachesOnError() throws Exception {
        // NotificationRsp's parser returns 1 for an empty list.
        reply = "{\"ret\":\"0\",\"notifications\":[]}";
        Recorder<NotificationRsp> cb = new Recorder<NotificationRsp>(new NotificationRsp());
        assertTrue(RequestApi.checkNotification(cb, 0));
        idleUntil(cb, 500);

        assertNull(cb.success);
        assertNotNull(cb.error);
    }

    @Test
    public void canceledCallbackGetsNothing() throws Exception {
        reply = "{\"ret\":\"0\",\"user\":{\"user_id\":\"7\"}}";
        gate = new CountDownLatch(1);
        Recorder<UserRsp> cb = new Recorder<UserRsp>(new UserRsp());
        RequestApi.CheckUser(cb, "x", "y");
        // Waits until the server has recorded the request, so the cancel happens while the handler
        // is held at the gate.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(RequestApi.cancel(cb));
        // Releases the handler so a response does arrive after the cancel.
        gate.countDown();
        idleUntil(cb, 100);

        // The request reached the server once, yet neither callback ran, and the mode object
        // reports itself canceled.
        assertEquals(1, received.size());
        assertNull(cb.success);
        assertNull(cb.error);
        assertTrue(cb.mode.isCanceled());
    }
}
