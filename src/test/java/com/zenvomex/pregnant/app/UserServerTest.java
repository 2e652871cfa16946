package com.zenvomex.pregnant.app;

import static org.junit.Assert.assertEquals;

import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.rsp.CheckLoginRsp;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.rsp.SendCodeRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Accounts through RequestApi, as the login and register screens call it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void registerThenLogInThenCheckLogin() throws Exception {
        String email = "mama" + System.nanoTime() + "@example.com";
        TestServer.Callback<UserRsp> reg = new TestServer.Callback<UserRsp>(new UserRsp());
        RequestApi.regUser(reg, email, "secret", "小满");
        assertEquals(0, reg.await().getRet());

        TestServer.Callback<LoginRsp> login = new TestServer.Callback<LoginRsp>(new LoginRsp());
        RequestApi.doLogin(login, email, "secret");
        assertEquals(0, login.await().getRet());
        assertEquals("小满", PregnantApp.getUser_2().getNickName());

        TestServer.Callback<CheckLoginRsp> check = new TestServer.Callback<CheckLoginRsp>(new CheckLoginRsp());
        RequestApi.checkLogin(check);
        assertEquals(0, check.await().getRet());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheSentOneLogsIn() throws Exception {
        String mobile = String.valueOf(13900000000L + System.nanoTime() % 100000000L);
        TestServer.Callback<SendCodeRsp> send = new TestServer.Callback<SendCodeRsp>(new SendCodeRsp());
        RequestApi.sendCode(send, mobile, "login");
        assertEquals(0, send.await().getRet());
        String code = TestServer.smsCode(mobile);

        TestServer.Callback<LoginRsp> wrong = new TestServer.Callback<LoginRsp>(new LoginRsp());
        RequestApi.doLoginMobile(wrong, mobile, code.equals("000000") ? "111111" : "000000");
        assertEquals(-1009, wrong.await().getRet());

        TestServer.Callback<LoginRsp> right = new TestServer.Callback<LoginRsp>(new LoginRsp());
        RequestApi.doLoginMobile(right, mobile, code);
        assertEquals(0, right.await().getRet());
    }
}
