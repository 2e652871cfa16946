package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.concurrent.Callable;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test helper: the stub server (stubs/server), one per JVM, with gbean.api.host and gbean.wx.host
 * pointing at it. The app reads these settings when it first loads Constant, so the server must
 * start before any test loads it: as a surefire listener (property listener = this class), else
 * from @BeforeClass.
 * Robolectric loads its own copy of each class in every sandbox, so the server is reached through
 * the system class loader's copy of StubServer.
 */
public final class TestServer extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    private static Object server() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("shared").invoke(null);
    }

    public static void start() throws Exception {
        server();
    }

    /** Registers a new email user and logs in as that user through RequestApi. */
    public static void logIn() throws Exception {
        String email = "mama" + System.nanoTime() + "@example.com";
        Callback<UserRsp> reg = new Callback<UserRsp>(new UserRsp());
        RequestApi.regUser(reg, email, "secret", "小满");
        reg.await();
        Callback<LoginRsp> login = new Callback<LoginRsp>(new LoginRsp());
        RequestApi.doLogin(login, email, "secret");
        assertEquals(0, login.await().getRet());
        PregnantApp.getAppInstance().setLoginStatus(true);
    }

    /** The code the server "sent" by SMS to mobile. */
    public static String smsCode(String mobile) throws Exception {
        Object s = server();
        return (String) s.getClass().getMethod("getSmsCode", String.class).invoke(s, mobile);
    }

    /** A new code of a WeChat login by this WeChat user, as the WeChat app gets one for its answer. */
    public static String weixinCode(String user) throws Exception {
        Object s = server();
        return (String) s.getClass().getMethod("weixinCode", String.class).invoke(s, user);
    }

    /** Runs the main looper, where responses are delivered, until done (at most 10 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A callback that keeps what the app delivers to it. */
    public static class Callback<T extends BaseResponse> extends OnResponseCallback<T> {
        volatile T success;
        volatile BaseError error;

        public Callback(T mode) {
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

        /** The delivered response; fails if OnError came instead. */
        public T await() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return success != null || error != null;
                }
            });
            assertNull(error);
            assertNotNull("no reply", success);
            return success;
        }
    }
}
