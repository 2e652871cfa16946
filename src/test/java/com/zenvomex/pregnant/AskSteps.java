package com.zenvomex.pregnant;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.fragment.AnswerModel;
import com.zenvomex.pregnant.fragment.AskModel;
import com.zenvomex.pregnant.fragment.ReplyModel;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.rsp.SendCodeRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the question-and-answer jobs: the user as the app knows them after its start-up
 * check, what other people post, and the list gestures (pull down, scroll to the end).
 */
final class AskSteps {

    /**
     * A fresh app user and reply cache (the static ones outlive a test), the app's start-up check
     * with the server (it may rewrite the user) done, then a pregnant user.
     */
    static void started() throws Exception {
        PregnantApp.mUser = new User();
        CacheMgr.getReplyCache().clear();
        Screens.run(1000);
        HomeSteps.pregnant(100);
    }

    /** Logs in by SMS code as the app's code login does; returns the user's nickname on the server. */
    static String logIn() throws Exception {
        String mobile = String.valueOf(13800000000L + System.nanoTime() % 100000000L);
        TestServer.Callback<SendCodeRsp> sent = new TestServer.Callback<SendCodeRsp>(new SendCodeRsp());
        RequestApi.sendCode(sent, mobile, "login");
        sent.await();
        TestServer.Callback<LoginRsp> login = new TestServer.Callback<LoginRsp>(new LoginRsp());
        RequestApi.doLoginMobile(login, mobile, TestServer.smsCode(mobile));
        login.await();
        PregnantApp.getAppInstance().setLoginStatus(true);
        return PregnantApp.getUser_2().getNickName();
    }

    static void postAsk(String source, String content) throws Exception {
        TestServer.Callback<RetRsp> post = new TestServer.Callback<RetRsp>(new RetRsp());
        RequestApi.updateAsk(post, source, content, null);
        post.await();
    }

    /** The newest asks of a timeline, as the server lists them. */
    static List<Ask> timeline(String source) throws Exception {
        TestServer.Callback<AskTimeLineRsp> top = new TestServer.Callback<AskTimeLineRsp>(
                new AskTimeLineRsp(CacheMgr.getInstance().mCachedPregnantAsk));
        RequestApi.getAskTimeLineTop(top, source, 0L);
        return top.await().getTimeLine();
    }

    static Ask newest(String source) throws Exception {
        return timeline(source).get(0);
    }

    /** Another phone, not logged in, asks. */
    static void askFromAnotherPhone(String phone, String content) throws Exception {
        boolean logined = anotherPhone(phone);
        try {
            postAsk("PREGNANT", content);
        } finally {
            thisPhone(logined);
        }
    }

    /** Another phone, not logged in, answers the ask (or, replyTo > 0, an answer under it). */
    static void answerFromAnotherPhone(Ask ask, long replyTo, String content) throws Exception {
        boolean logined = anotherPhone("another-phone");
        try {
            TestServer.Callback<RetRsp> post = new TestServer.Callback<RetRsp>(new RetRsp());
            RequestApi.updateAnswer(post, ask.getSource(), ask.getId(), replyTo, content, null);
            post.await();
        } finally {
            thisPhone(logined);
        }
    }

    private static boolean anotherPhone(String phone) {
        boolean logined = PregnantApp.isLogined();
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putBoolean("login_status", false).commit();
        BaseRequest.setDeviceUUId(phone);
        return logined;
    }

    private static void thisPhone(boolean logined) {
        BaseRequest.setDeviceUUId(User.getUUID(Screens.app()));
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putBoolean("login_status", logined).commit();
    }

    static PullToRefreshListView list(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
    }

    /** The texts of the list's asks, answers or replies, top to bottom. */
    static List<String> rows(View root) {
        ListView lv = list(root).getRefreshableView();
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            Object data = item instanceof AskModel ? ((AskModel) item).getData()
                    : item instanceof AnswerModel ? ((AnswerModel) item).getData() : null;
            if (data instanceof Ask) {
                rows.add(((Ask) data).getContent());
            } else if (data instanceof Answer) {
                rows.add(((Answer) data).getContent());
            } else if (item instanceof ReplyModel) {
                rows.add(((TextView) adapter.getView(i, null, lv).findViewById(R.id.reply_content)).getText().toString());
            }
        }
        return rows;
    }

    /** The list row of the ask or answer with that text, scrolled into view. */
    static View row(View root, String text) throws Exception {
        ListView lv = list(root).getRefreshableView();
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            Object data = item instanceof AskModel ? ((AskModel) item).getData()
                    : item instanceof AnswerModel ? ((AnswerModel) item).getData() : null;
            if (data instanceof Ask && text.equals(((Ask) data).getContent())
                    || data instanceof Answer && text.equals(((Answer) data).getContent())) {
                lv.setSelection(i);
                Screens.run(200);
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** The list is scrolled to its top, and the finger pulls it down and lets go. */
    static void pull(View root) throws Exception {
        PullToRefreshListView ptr = list(root);
        ptr.getRefreshableView().setSelection(0);
        Screens.run(200);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
        Screens.run(500);
    }

    /** The list is scrolled until its last row shows and comes to rest. */
    static void scrollToEnd(View root) throws Exception {
        PullToRefreshListView ptr = list(root);
        ListView lv = ptr.getRefreshableView();
        ptr.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.run(500);
    }
}
