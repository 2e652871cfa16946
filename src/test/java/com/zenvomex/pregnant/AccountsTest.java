/*
 * Drives the account screens end to end under Robolectric against TestServer, which is started
 * once for the class. Each test sets the clock, reads the app's default preferences, and starts
 * PregnantService with binding wired up. It then clicks through screens using the static helpers.
 * These type into fields and poll TestServer.waitFor until a screen finishes, a toast or SMS code
 * appears, or a new screen is started. Assertions check PregnantApp's login state and user, the
 * stored auth_code and user_id, and the More tab's login hint. cancelRequests runs after each
 * test.
 */
package com.zenvomex.pregnant;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.PregnantService;
import com.zenvomex.pregnant.data.User;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts, from the More tab and the login screens, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The app's default preferences, read to check what a login stores and what a logout or
     * deletion clears.
     */
    private SharedPreferences pref;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so accounts made by one test stay on the server for the rest;
        // tests use the fresh mobiles and names below so they do not meet each other's accounts.
        TestServer.start();
    }

    @Before
    public void setUp() {
        Screens.setClockToNow();
        pref = PreferenceManager.getDefaultSharedPreferences(Screens.app());
        startService();
    }

    /** The splash screen starts this service; a login binds it to sync notes. */
    static void startService() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        PregnantService service = Robolectric.buildService(PregnantService.class).create().startCommand(0, 1).get();
        // Any bind to PregnantService then receives this instance's binder, so a login's binding
        // reaches the service started here.
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Screens.app(), PregnantService.class), service.onBind(null));
    }

    static String newMobile() {
        // Adds the nanoTime remainder to 13900000000: a remainder of 12345678 gives 13912345678,
        // an 11-digit mobile that differs between calls.
        return String.valueOf(13900000000L + System.nanoTime() % 100000000L);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void waitUntilFinishing(final Activity screen) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Repeats the condition as an assertion so the test fails here if the wait ended without
        // the screen finishing.
        assertTrue(screen.isFinishing());
    }

    static void waitForToast(final String text) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, not every toast shown.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Types the mobile on a code screen (code login or binding), asks for a code and returns it. */
    static String askCode(Activity screen, final String mobile) throws Exception {
        type(screen, R.id.user_edit, mobile);
        screen.findViewById(R.id.send_code).performClick();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The server records a code for the mobile once the request arrives; the test
                // reads it there, as a user would read the SMS.
                return TestServer.smsCode(mobile) != null;
            }
        });
        return TestServer.smsCode(mobile);
    }

    /** From the More tab: login button, code asked and entered. Returns the login screen. */
    static Activity logInByCode(Activity main, String mobile) throws Exception {
        main.findViewById(R.id.login_btn).performClick();
        Activity login = Screens.next().get();
        // The More tab's login button opens the code login screen.
        assertTrue(login instanceof LoginMobileActivity);
        type(login, R.id.password_edit, askCode(login, mobile));
        login.findViewById(R.id.login_mobile).performClick();
        // The login screen finishing shows that the server accepted the code.
        waitUntilFinishing(login);
        return login;
    }

    /** Waits for the screen the app starts after a server's answer, and starts it. */
    static Activity nextScreenWhenStarted() throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so Screens.next can still start it.
                return shadowOf(Screens.app()).peekNextStartedActivity() != null;
            }
        });
        return Screens.next().get();
    }

    /**
     * Plays the WeChat app: it takes the login request the SDK sent it, and answers by starting the
     * app's WXEntryActivity with the answer and the extras by which the SDK knows WeChat's intents.
     */
    static void answerFromWeixin(int errCode, String code) throws Exception {
        // Taking the intent off the queue keeps it from being started as a screen later.
        Intent request = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The command type marks the request as a SendAuth login.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, request.getIntExtra("_wxapi_command_type", 0));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle answer = new Bundle();
        // Writes the answer's fields into the bundle in the SDK's own form.
        resp.toBundle(answer);
        Intent intent = new Intent().setClassName(Screens.app(), Screens.app().getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtras(answer);
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm");
        intent.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, "com.tencent.mm"));
        // WXEntryActivity is expected to finish at once after handing the answer on.
        assertTrue(Screens.start(intent).get().isFinishing());
    }

    static Activity moreTab(Activity main) throws Exception {
        main.findViewById(R.id.button_more).performClick();
        Screens.run(100);
        return main;
    }

    static String loginHint(Activity main) {
        return ((TextView) main.findViewById(R.id.login_hint_text)).getText().toString();
    }

    @After
    public void cancelRequests() {
        // Cancels requests still under way so they cannot answer into the next test.
        Screens.cancelRequests();
    }

    @Test
    public void codeLoginIsKeptAndShownOnMoreUntilLogout() throws Exception {
        ActivityController<? extends Activity> controller = Screens.start(MainActivity.createIntent());
        Activity main = moreTab(controller.get());
        assertEquals("登录/注册", loginHint(main));
        String mobile = newMobile();
        // The main screen is paused while the login screen covers it and resumed afterwards; the
        // hint is read only after the resume.
        controller.pause();
        logInByCode(main, mobile);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        controller.resume();
        assertEquals("退出登录", loginHint(main));
        assertTrue(PregnantApp.isLogined());
        // A login stores a non-empty auth_code in the preferences.
        assertFalse(pref.getString("auth_code", "").isEmpty());
        assertEquals(mobile, PregnantApp.getUser_2().getMobile());
        // The stored user_id is the logged-in user's id.
        assertEquals(PregnantApp.getUser_2().getId(), pref.getLong("user_id", -1));

        // While logged in, the same button logs out without opening a screen.
        main.findViewById(R.id.login_btn).performClick();
        assertEquals("登录/注册", loginHint(main));
        assertFalse(PregnantApp.isLogined());
        // With "x" as the default, an empty result shows the key holds an empty value rather than
        // being missing.
        assertEquals("", pref.getString("auth_code", "x"));
    }

    @Test
    public void emailLoginWithoutABoundMobileGoesThroughBinding() throws Exception {
        Activity codeLogin = Screens.start(LoginMobileActivity.createIntent()).get();
        codeLogin.findViewById(R.id.login_email_btn).performClick();
        final Activity login = Screens.next().get();
        assertTrue(login instanceof LoginActivity);
        // a seed account of the stub server that has no mobile yet
        type(login, R.id.user_edit, "old@example.com");
        type(login, R.id.password_edit, "123456");
        // For this account the server asks for a mobile, so the binding screen opens instead of a
        // login.
        login.findViewById(R.id.login_txt).performClick();
        Activity bind = nextScreenWhenStarted();
        assertTrue(bind instanceof BindMobileActivity);
        assertFalse(PregnantApp.isLogined());

        String mobile = newMobile();
        type(bind, R.id.password_edit, askCode(bind, mobile));
        bind.findViewById(R.id.bind_mobile).performClick();
        // Binding also ends the email login: both the login screen and the binding screen finish.
        waitUntilFinishing(login);
        assertTrue(bind.isFinishing());
        assertTrue(PregnantApp.isLogined());
        // The user keeps the email account and gains the bound mobile.
        assertEquals("old@example.com", PregnantApp.getUser_2().getEmail());
        assertEquals(mobile, PregnantApp.getUser_2().getMobile());
    }

    @Test
    public void qqSignInBindsAMobileThenLogsInDirectly() throws Exception {
        // A fresh ANDROID_ID on each run gives a QQ user the server has not seen, so the first
        // sign-in must bind.
        Settings.Secure.putString(Screens.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        ActivityController<? extends Activity> controller = Screens.start(MainActivity.createIntent());
        Activity main = moreTab(controller.get());
        controller.pause();
        main.findViewById(R.id.login_btn).performClick();
        Activity login = Screens.next().get();
        login.findViewById(R.id.login_qq_btn).performClick();
        Activity bind = nextScreenWhenStarted();
        assertTrue(bind instanceof BindMobileActivity);
        assertFalse(PregnantApp.isLogined());

        String mobile = newMobile();
        type(bind, R.id.password_edit, askCode(bind, mobile));
        bind.findViewById(R.id.bind_mobile).performClick();
        // Binding also ends the QQ sign-in: the login screen finishes.
        waitUntilFinishing(login);
        controller.resume();
        assertEquals("退出登录", loginHint(main));
        User user = PregnantApp.getUser_2();
        // user_type records the kind of sign-in, and the nickname given for a QQ account starts
        // with QQ用户.
        assertEquals("qq", user.user_type);
        assertEquals(mobile, user.getMobile());
        assertTrue(user.getNickName().startsWith("QQ用户"));
        long id = user.getId();

        // logged out, the same QQ user of this device signs in again, now without binding
        main.findViewById(R.id.login_btn).performClick();
        assertEquals("登录/注册", loginHint(main));
        main.findViewById(R.id.login_btn).performClick();
        login = Screens.next().get();
        login.findViewById(R.id.login_qq_btn).performClick();
        waitUntilFinishing(login);
        assertTrue(PregnantApp.isLogined());
        // The same id shows that the second QQ sign-in reached the account made the first time.
        assertEquals(id, PregnantApp.getUser_2().getId());
    }

    @Test
    public void weixinSignInBindsAMobileThenLogsIn() throws Exception {
        Activity login = Screens.start(LoginActivity.createIntent()).get();
        // A new WeChat user name on each run, so the first sign-in needs binding.
        String weixinUser = "mama" + System.nanoTime();
        login.findViewById(R.id.login_weixin_btn).performClick();
        // TestServer gives out a login code for that user, and the WeChat answer carries it back
        // to the app.
        answerFromWeixin(BaseResp.ErrCode.ERR_OK, TestServer.weixinCode(weixinUser));
        Activity bind = nextScreenWhenStarted();
        assertTrue(bind instanceof BindMobileActivity);
        assertFalse(PregnantApp.isLogined());

        String mobile = newMobile();
        type(bind, R.id.password_edit, askCode(bind, mobile));
        bind.findViewById(R.id.bind_mobile).performClick();
        waitUntilFinishing(bind);
        // the screen logs in again by itself for QQ and email only: the user presses WeChat again
        // (a new code) and is logged in without binding
        login.findViewById(R.id.login_weixin_btn).performClick();
        answerFromWeixin(BaseResp.ErrCode.ERR_OK, TestServer.weixinCode(weixinUser));
        waitUntilFinishing(login);
        assertTrue(PregnantApp.isLogined());
        assertEquals("weixin", PregnantApp.getUser_2().user_type);
        assertEquals(mobile, PregnantApp.getUser_2().getMobile());
    }

    @Test
    public void refusedWeixinAnswerClosesTheLoggingInDialog() throws Exception {
        Activity login = Screens.start(LoginMobileActivity.createIntent()).get();
        login.findViewById(R.id.login_weixin_btn).performClick();
        // A dialog stays open while the app waits for WeChat's answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A refused answer carries no code.
        answerFromWeixin(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        Screens.run(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open and nobody is logged in.
        assertFalse(login.isFinishing());
        assertFalse(PregnantApp.isLogined());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity login = Screens.start(LoginActivity.createIntent()).get();
        // Screens.next takes the forgotten-password screen off the queue, so the next call gets
        // the register screen.
        login.findViewById(R.id.forget_password_btn).performClick();
        assertTrue(Screens.next().get() instanceof FindPasswordActivity);
        login.findViewById(R.id.register_btn).performClick();
        Activity register = Screens.next().get();
        assertTrue(register instanceof RegisterActivity);

        String email = "mama" + System.nanoTime() + "@example.com";
        type(register, R.id.user_edit, email);
        type(register, R.id.nick_edit, "小满");
        type(register, R.id.password_edit, "secret1");
        type(register, R.id.repassword_edit, "secret1");
        register.findViewById(R.id.register_btn).performClick();
        // After registering, the app opens the password login screen with the new email filled in.
        Activity again = nextScreenWhenStarted();
        assertTrue(again instanceof LoginActivity);
        assertEquals(email, ((EditText) again.findViewById(R.id.user_edit)).getText().toString());
        type(again, R.id.password_edit, "secret1");
        again.findViewById(R.id.login_txt).performClick();
        waitUntilFinishing(again);
        assertTrue(PregnantApp.isLogined());
        // The nickname given at registration comes back with the login.
        assertEquals("小满", PregnantApp.getUser_2().getNickName());
    }

    @Test
    public void deletingTheAccountLogsOut() throws Exception {
        Activity main = moreTab(Screens.start(MainActivity.createIntent()).get());
        logInByCode(main, newMobile());
        // The More tab's account button opens the account screen.
        main.findViewById(R.id.account_btn).performClick();
        Activity account = Screens.next().get();
        assertTrue(account instanceof AccountActivity);
        account.findViewById(R.id.unregister_btn).performClick();
        // Deleting the account asks first; the confirm button of the latest dialog goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntilFinishing(account);
        // showedToast looks through every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("账号已注销"));
        assertFalse(PregnantApp.isLogined());
        assertEquals("", pref.getString("auth_code", "x"));
        // The user's mobile is emptied along with the stored auth_code.
        assertEquals("", PregnantApp.getUser_2().getMobile());
    }

    @Test
    public void lengthAndEmailChecksStopTheRequest() throws Exception {
        Activity codeLogin = Screens.start(LoginMobileActivity.createIntent()).get();
        // Ten digits, one short of an 11-digit mobile.
        String shortMobile = "1390000000";
        type(codeLogin, R.id.user_edit, shortMobile);
        codeLogin.findViewById(R.id.send_code).performClick();
        assertEquals("手机号码长度不正确", ShadowToast.getTextOfLatestToast());
        Screens.run(300);
        // Even after Screens.run(300) the server has no code for this mobile, so no request
        // reached it.
        assertNull(TestServer.smsCode(shortMobile));
        type(codeLogin, R.id.user_edit, newMobile());
        // A five-digit code is refused on the screen itself.
        type(codeLogin, R.id.password_edit, "12345");
        codeLogin.findViewById(R.id.login_mobile).performClick();
        assertEquals("验证码长度不正确", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Activity login = Screens.start(LoginActivity.createIntent()).get();
        // An address without @ fails the email check before any request.
        type(login, R.id.user_edit, "mama.example.com");
        type(login, R.id.password_edit, "secret1");
        login.findViewById(R.id.login_txt).performClick();
        assertEquals(login.getString(R.string.edit_error_invalidemail), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongAndExpiredCodesDoNotLogIn() throws Exception {
        Activity codeLogin = Screens.start(LoginMobileActivity.createIntent()).get();
        String mobile = newMobile();
        String code = askCode(codeLogin, mobile);
        // Types a six-digit code that cannot be the one the server sent.
        type(codeLogin, R.id.password_edit, code.equals("000000") ? "111111" : "000000");
        codeLogin.findViewById(R.id.login_mobile).performClick();
        waitForToast("验证码无效！");

        // the code's five minutes are over
        Object server = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("shared").invoke(null);
        // The server class comes from the system class loader and its shared instance through
        // reflection. Its private codes map is opened with setAccessible, and this mobile's entry,
        // a string array, is changed in place.
        Field codes = server.getClass().getDeclaredField("codes");
        codes.setAccessible(true);
        ((String[]) ((Map<?, ?>) codes.get(server)).get(mobile))[1] = "0";
        // The right code again, which now meets the expiry check.
        type(codeLogin, R.id.password_edit, code);
        codeLogin.findViewById(R.id.login_mobile).performClick();
        waitForToast("验证码已过期！");
        // Neither refusal closes the screen or logs anyone in.
        assertFalse(codeLogin.isFinishing());
        assertFalse(PregnantApp.isLogined());
    }
}
