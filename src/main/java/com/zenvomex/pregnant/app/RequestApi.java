/*
 * Static entry point for the app's network calls through Volley. Each public static method wraps
 * its arguments in a request object and queues it on one of two queues held by a singleton that is
 * created on demand. init must run first: add and addLazy return null while no instance exists,
 * and the password methods call getApi() directly. Shared request settings (base URL, auth code,
 * app id, versions, device id, channel) are static state on BaseRequest, set by init and
 * setAuthcode. Many methods pick a logged-in or anonymous request form from
 * PregnantApp.isLogined(), and image uploads start by queuing an OsmTokenReq whose callback holds
 * the data to send.
 */
package com.zenvomex.pregnant.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.BaseVolley;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.pregnant.base.AnswerPostTag;
import com.zenvomex.pregnant.base.AskPostTag;
import com.zenvomex.pregnant.base.BasePostTag;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.req.AnswerCompliantReq;
import com.zenvomex.pregnant.req.AnswerDeleteReq;
import com.zenvomex.pregnant.req.AnswerGetReq;
import com.zenvomex.pregnant.req.AnswerTimeLineReq;
import com.zenvomex.pregnant.req.AnswerUpdateNoLoginReq;
import com.zenvomex.pregnant.req.AnswerUpdateReq;
import com.zenvomex.pregnant.req.AskCompliantReq;
import com.zenvomex.pregnant.req.AskDeleteReq;
import com.zenvomex.pregnant.req.AskGetReq;
import com.zenvomex.pregnant.req.AskHotLineReq;
import com.zenvomex.pregnant.req.AskTimeLineReq;
import com.zenvomex.pregnant.req.AskUTimeLineReq;
import com.zenvomex.pregnant.req.AskUpdateNoLoginReq;
import com.zenvomex.pregnant.req.AskUpdateReq;
import com.zenvomex.pregnant.req.BindReq;
import com.zenvomex.pregnant.req.ChangeUserAddrReq;
import com.zenvomex.pregnant.req.ChangeUserInfoReq;
import com.zenvomex.pregnant.req.ChannelReq;
import com.zenvomex.pregnant.req.CheckAdReq;
import com.zenvomex.pregnant.req.CheckBodyExamReq;
import com.zenvomex.pregnant.req.CheckLoginReq;
import com.zenvomex.pregnant.req.CheckNewAnswerNoLoginReq;
import com.zenvomex.pregnant.req.CheckNewAnswerReq;
import com.zenvomex.pregnant.req.CheckNotificationReq;
import com.zenvomex.pregnant.req.CheckUserReq;
import com.zenvomex.pregnant.req.CheckVersionReq;
import com.zenvomex.pregnant.req.FetalMovementSyncReq;
import com.zenvomex.pregnant.req.FetalMovementTimeLineLiveReq;
import com.zenvomex.pregnant.req.FetalMovementTimeLineReq;
import com.zenvomex.pregnant.req.FetalMovementUpdateLiveReq;
import com.zenvomex.pregnant.req.FetalMovementUpdateReq;
import com.zenvomex.pregnant.req.GoodsFlowReq;
import com.zenvomex.pregnant.req.LockUserReq;
import com.zenvomex.pregnant.req.LoginReq;
import com.zenvomex.pregnant.req.LoginWeixinReq;
import com.zenvomex.pregnant.req.NoteSyncReq;
import com.zenvomex.pregnant.req.NoteUpdateReq;
import com.zenvomex.pregnant.req.OsmTokenReq;
import com.zenvomex.pregnant.req.OsmUploadReq;
import com.zenvomex.pregnant.req.PushArgReq;
import com.zenvomex.pregnant.req.RegUserReq;
import com.zenvomex.pregnant.req.ReplyUTimeLineReq;
import com.zenvomex.pregnant.req.ResetUserPassReq;
import com.zenvomex.pregnant.req.SearchReq;
import com.zenvomex.pregnant.req.SendCodeReq;
import com.zenvomex.pregnant.req.UnregisteredUserReq;
import com.zenvomex.pregnant.req.VaccinesReq;
import com.zenvomex.pregnant.req.WeixinTokenReq;
import com.zenvomex.pregnant.resource.ResourceChannel;
import com.zenvomex.pregnant.rsp.AnswerRsp;
import com.zenvomex.pregnant.rsp.AnswerTimeLineRsp;
import com.zenvomex.pregnant.rsp.AskRsp;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.AskUTimeLineRsp;
import com.zenvomex.pregnant.rsp.BindRsp;
import com.zenvomex.pregnant.rsp.BodyExamRsp;
import com.zenvomex.pregnant.rsp.ChannelRsp;
import com.zenvomex.pregnant.rsp.CheckAdRsp;
import com.zenvomex.pregnant.rsp.CheckLoginRsp;
import com.zenvomex.pregnant.rsp.CheckNewAnswerRsp;
import com.zenvomex.pregnant.rsp.CheckVersionRsp;
import com.zenvomex.pregnant.rsp.FetalMovementSyncRsp;
import com.zenvomex.pregnant.rsp.FetalMovementTimeLineLiveRsp;
import com.zenvomex.pregnant.rsp.FetalMovementTimeLineRsp;
import com.zenvomex.pregnant.rsp.FetalMovementUpdateRsp;
import com.zenvomex.pregnant.rsp.GoodsFlowRsp;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.rsp.NoteSyncRsp;
import com.zenvomex.pregnant.rsp.NoteUpdateRsp;
import com.zenvomex.pregnant.rsp.NotificationRsp;
import com.zenvomex.pregnant.rsp.OsmTokenCallback;
import com.zenvomex.pregnant.rsp.OsmUploadCallback;
import com.zenvomex.pregnant.rsp.ReplyUTimeLineRsp;
import com.zenvomex.pregnant.rsp.SearchRsp;
import com.zenvomex.pregnant.rsp.SendCodeRsp;
import com.zenvomex.pregnant.rsp.UserRsp;
import com.zenvomex.pregnant.rsp.VaccinesRsp;
import com.zenvomex.pregnant.rsp.WeixinTokenRsp;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class RequestApi {

    /**
     * Both queues are built with this value, so changing it affects both.
     */
    private static final int MAX_POOL_SIZE = 10;

    /**
     * Null until the first init call; every static helper checks it before touching a queue.
     */
    private static RequestApi mApi;

    /**
     * Evaluated once when the class is initialised, so every init call hands BaseRequest the same
     * value.
     */
    private static String baseURL = Configuration.getScheme();

    /**
     * add uses the first queue and addLazy the second; cancel and cancelAll act on both, so
     * callers need not know which queue a request went to.
     */
    RequestQueue mReqQuenue;
    RequestQueue mReqLazyQuenue;

    /**
     * Shared by every toMD5 call; it stays null if the MD5 algorithm cannot be obtained.
     */
    MessageDigest mDigest;

    /**
     * If MD5 is unavailable, the error is only printed and mDigest stays null; toMD5 then hits a
     * NullPointerException in its try block and returns null.
     */
    RequestApi(Context context){
        mReqQuenue = BaseVolley.newRequestQueue(context, MAX_POOL_SIZE);
        mReqLazyQuenue = BaseVolley.newRequestQueue(context, MAX_POOL_SIZE);

        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException err) {
            err.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context is used
     * only on that first call, but the BaseRequest settings are rewritten on every call, so a
     * later init refreshes them without building new queues.
     */
    public static synchronized RequestApi init(Context context, String authcode, String appVersion, String appId,
                                   String testVersion, String deviceUUId, String appChannel) {
        if (null == mApi) {
            mApi = new RequestApi(context);
        }
        BaseRequest.setAppChannel(appChannel);
        BaseRequest.setBaseUrl(baseURL);
        BaseRequest.setAuthcode(authcode);
        BaseRequest.setAppId(appId);
        BaseRequest.setTestVersion(testVersion);
        BaseRequest.setDeviceUUId(deviceUUId);
        BaseRequest.setAppVersion(appVersion);
        return mApi;
    }

    /**
     * Touches only BaseRequest's static auth code, so it works whether or not init has run.
     */
    public static void setAuthcode(String authcode) {
        BaseRequest.setAuthcode(authcode);
    }

    /**
     * Returns null before init has run.
     */
    public static RequestApi getApi() {
        return mApi;
    }

    /**
     * cb.cancel() runs before the instance check, so the callback is marked cancelled even when
     * false is returned because no instance exists. Volley's cancelAll(Object) drops queued
     * requests whose tag equals cb, on both queues. A null cb returns false without doing
     * anything.
     */
    public static boolean cancel(final OnResponseCallback cb) {
        if (null == cb) {
            return false;
        }
        cb.cancel();
        RequestApi api = RequestApi.getApi();
        if (null != api) {
            api.mReqQuenue.cancelAll(cb);
            api.mReqLazyQuenue.cancelAll(cb);
            return true;
        }
        return false;
    }

    /**
     * The filter is applied to both queues; true means only that an instance existed, not that any
     * request matched.
     */
    public static boolean cancelAll(RequestQueue.RequestFilter filter) {
        RequestApi api = RequestApi.getApi();
        if (null != api) {
            api.mReqQuenue.cancelAll(filter);
            api.mReqLazyQuenue.cancelAll(filter);
            return true;
        }
        return false;
    }

    /**
     * Returns what Volley's add returns, or null before init; the check* and account methods below
     * treat null as failure.
     */
    public static Request add(BaseRequest request) {
        RequestApi api = RequestApi.getApi();
        if (null != api) {
            return api.mReqQuenue.add(request);
        }
        return null;
    }

    /**
     * Same contract as add, but on the second queue.
     */
    public static Request addLazy(BaseRequest request) {
        RequestApi api = RequestApi.getApi();
        if (null != api) {
            return api.mReqLazyQuenue.add(request);
        }
        return null;
    }

    /**
     * digest() also resets the digest, so each call hashes only its own input. b & 0xff turns a
     * negative byte into 0–255 before formatting: for example, byte -16 becomes 240 and prints as
     * "f0" instead of a sign-extended value. MD5's 16 bytes give a 32-character lowercase hex
     * string. Any exception, including a null mDigest, yields null.
     */
    public String toMD5(byte[] source) {
        String s;
        try {
            mDigest.update(source);
            StringBuffer buf = new StringBuffer();
            byte tmp[] = mDigest.digest();
            for (byte b : tmp) {
                buf.append(String.format("%02x", b & 0xff));
            }
            s = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }

        return s;
    }

    /**
     * Like the other check and account methods, returns false only when addLazy yields null, which
     * happens before init.
     */
    public static boolean checkBodyExam(OnResponseCallback<BodyExamRsp> cb, long time) {
        if (null == addLazy(new CheckBodyExamReq(cb, time))) {
            return false;
        }
        return true;
    }

    public static boolean checkVaccines(OnResponseCallback<VaccinesRsp> cb, long time) {
        if (null == addLazy(new VaccinesReq(cb, time))) {
            return false;
        }
        return true;
    }

    public static boolean checkNotification(OnResponseCallback<NotificationRsp> cb, long time) {
        if (null == addLazy(new CheckNotificationReq(cb, time))) {
            return false;
        }
        return true;
    }

    public static boolean checkVersion(OnResponseCallback<CheckVersionRsp> cb) {
        if (null == addLazy(new CheckVersionReq(cb))) {
            return false;
        }
        return true;
    }

    /**
     * The request class depends on login state; both forms go on the second queue.
     */
    public static boolean checkNewAnswer(OnResponseCallback<CheckNewAnswerRsp> cb) {
        if (PregnantApp.isLogined()) {
            if (null == addLazy(new CheckNewAnswerReq(cb))) {
                return false;
            }
        } else {
            if (null == addLazy(new CheckNewAnswerNoLoginReq(cb))) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkAd(OnResponseCallback<CheckAdRsp> cb, String key, int width) {
        if (null == addLazy(new CheckAdReq(cb, key, width))) {
            return false;
        }
        return true;
    }

    public static boolean checkLogin(OnResponseCallback<CheckLoginRsp> cb) {
        if (null == addLazy(new CheckLoginReq(cb))) {
            return false;
        }
        return true;
    }

    public static boolean sendCode(OnResponseCallback<SendCodeRsp> cb, String mobile, String authcode) {
        if (null == addLazy(new SendCodeReq(cb, mobile, authcode))) {
            return false;
        }
        return true;
    }

    public static boolean doBindMobile(OnResponseCallback<BindRsp> cb, String user, String password, String nickname,
                                       String authcode) {
        if (null == addLazy(new BindReq(cb, user, password, nickname, authcode))) {
            return false;
        }
        return true;
    }

    /**
     * Same LoginReq form as doLogin, but with a different type string and the code passed through
     * unhashed.
     */
    public static boolean doLoginMobile(OnResponseCallback<LoginRsp> cb, String user, String authcode) {

        if (null == addLazy(new LoginReq(cb, user, authcode, "mobile"))) {
            return false;
        }
        return true;
    }

    public static boolean doLoginWeixin(OnResponseCallback<LoginRsp> cb, String openId, String accessToken,
                                        String expiresIn, String refreshToken) {
        if (null == addLazy(new LoginWeixinReq(cb, null, null, null, openId, "weixin"))) {
            return false;
        }
        return true;
    }

    public static boolean getWeixinToken(OnResponseCallback<WeixinTokenRsp> cb, String code) {
        if (null == addLazy(new WeixinTokenReq(cb, code))) {
            return false;
        }
        return true;
    }

    /**
     * The password is hashed twice: MD5 of its bytes, then MD5 of the bytes of that 32-character
     * hex string. getBytes uses the platform default charset. init must have run, because getApi()
     * is dereferenced directly.
     */
    public static boolean doLogin(OnResponseCallback<LoginRsp> cb, String user, String password) {

        if (null == addLazy(
                new LoginReq(cb, user, getApi().toMD5(getApi().toMD5(password.getBytes()).getBytes()), "email"))) {
            return false;
        }
        return true;
    }

    public static boolean doQQLogin(OnResponseCallback<LoginRsp> cb, String openId, String nickName,
                                    String userAvatar) {

        if (null == addLazy(new LoginReq(cb, openId, nickName, userAvatar, "qq"))) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same double MD5 as doLogin, so a password registered here matches one later sent
     * through doLogin.
     */
    public static boolean regUser(OnResponseCallback<UserRsp> cb, String user, String password, String authcode) {

        if (null == addLazy(
                new RegUserReq(cb, user, getApi().toMD5(getApi().toMD5(password.getBytes()).getBytes()), authcode))) {
            return false;
        }
        return true;
    }

    public static boolean unregisterUser(OnResponseCallback<RetRsp> cb) {
        if (null == addLazy(new UnregisteredUserReq(cb))) {
            return false;
        }
        return true;
    }

    public static boolean CheckUser(OnResponseCallback<UserRsp> cb, String user, String authcode) {
        if (null == addLazy(new CheckUserReq(cb, user, authcode))) {
            return false;
        }
        return true;
    }

    /**
     * Passes the id, token, message and lock duration through unchanged to the request.
     */
    public static boolean LockUser(OnResponseCallback<RetRsp> cb, long id, String token, String msg, long lockSeconds) {
        if (null == addLazy(new LockUserReq(cb, id, token, msg, lockSeconds))) {
            return false;
        }
        return true;
    }

    /**
     * Also double-hashes the new password, the same way as doLogin and regUser.
     */
    public static boolean ResetPassword(OnResponseCallback<RetRsp> cb, String user, String token,
                                        String password) {
        if (null == addLazy(new ResetUserPassReq(cb, user, token,
                getApi().toMD5(getApi().toMD5(password.getBytes()).getBytes())))) {
            return false;
        }
        return true;
    }

    /**
     * Both branches build the same request; the final flag is simply the current login state.
     */
    public static boolean ChangeUserAddr(OnResponseCallback<RetRsp> cb, String province, String city,
                                         String area, String addr) {
        if (!PregnantApp.isLogined()) {
            if (null == addLazy(new ChangeUserAddrReq(cb, province, city, area, addr, false))) {
                return false;
            }
        } else {
            if (null == addLazy(new ChangeUserAddrReq(cb, province, city, area, addr, true))) {
                return false;
            }
        }
        return true;
    }

    public static boolean ChangeUserNickname(OnResponseCallback<RetRsp> cb, String nickname) {
        if (null == addLazy(new ChangeUserInfoReq(cb, nickname))) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the other change methods, an anonymous user gets a toast and false, and nothing is
     * queued.
     */
    public static boolean ChangeUserMmeniatime(OnResponseCallback<RetRsp> cb, long menia) {
        if (!PregnantApp.isLogined()) {
            MainThreadPostUtils.toast(R.string.error_hint_nologin_sync_userinfo);
            return false;
        } else {
            if (null == addLazy(new ChangeUserInfoReq(cb, menia))) {
                return false;
            }
        }

        return true;
    }

    /**
     * The final flag mirrors login state; the nickname, both times and babyId are passed through
     * as given.
     */
    public static boolean ChangeUserNickAndTimeAndStatus(OnResponseCallback<RetRsp> cb, String nickname, long menia, long due, long babyId) {
        if (!PregnantApp.isLogined()) {
            if (null == addLazy(new ChangeUserInfoReq(cb, nickname, menia, due, babyId, false))) {
                return false;
            }
        } else {
            if (null == addLazy(new ChangeUserInfoReq(cb, nickname, menia, due, babyId, true))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts an avatar change by queuing a token request; the OsmTokenCallback carries cb, the
     * file and the user. The last flag mirrors login state. Returns true in both branches, because
     * addLazy's result is not checked.
     */
    public static boolean ChangeUserAvatar(File avatar, User user, OnResponseCallback<RetRsp> cb) {
        if (!PregnantApp.isLogined()) {
            RequestApi.addLazy(new OsmTokenReq(new OsmTokenCallback(cb, avatar, user), "1000", avatar.getName(), false));
            return true;
        } else {
            RequestApi.addLazy(new OsmTokenReq(new OsmTokenCallback(cb, avatar, user), "1000", avatar.getName(), true));
            return true;
        }
    }

    /**
     * Overload that sends bucket, file name and bosId instead of a File; the flag again mirrors
     * login state.
     */
    public static boolean ChangeUserAvatar(OnResponseCallback<RetRsp> cb, String bucket, String filename, String bosId) {
        if (!PregnantApp.isLogined()) {
            if (null == addLazy(new ChangeUserInfoReq(cb, bucket, filename, bosId, false))) {
                return false;
            }
        } else {
            if (null == addLazy(new ChangeUserInfoReq(cb, bucket, filename, bosId, true))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps cb, file, user and bucket in an OsmUploadCallback; the final flag is fixed to true
     * whatever the login state.
     */
    public static boolean OsmUploadUserAvatarReq(File avatar, User user, OnResponseCallback<RetRsp> cb, String token, String bucket, String filename) {

        if (null == addLazy(new OsmUploadReq(new OsmUploadCallback(cb, avatar, user, bucket), token, avatar, bucket, filename, true))) {
            return false;
        }

        return true;
    }

    /**
     * Same upload request as above, but built from a post tag holding several images instead of a
     * single avatar file.
     */
    public static boolean OsmUploadMultiImagesReq(BasePostTag post, User user, OnResponseCallback<RetRsp> cb, String token, String bucket, String filename) {
        if (null == addLazy(new OsmUploadReq(new OsmUploadCallback(cb, post, user, bucket), token, post, bucket, filename, true))) {
            return false;
        }
        return true;
    }

    /**
     * Content reads like this one go on the first queue through add and always return true, even
     * when add returns null before init.
     */
    public static boolean getAsk(OnResponseCallback<AskRsp> cb, String cursor, long time) {
        add(new AskGetReq(cb, cursor, time));
        return true;
    }

    /**
     * The login state is read at call time and passed into the request.
     */
    public static boolean getAskUTimeLine(OnResponseCallback<AskUTimeLineRsp> cb, long timeUTop, long timeUBottom) {
        add(new AskUTimeLineReq(cb, timeUTop, timeUBottom, PregnantApp.isLogined()));
        return true;
    }

    public static boolean getAskHotLine(OnResponseCallback<AskTimeLineRsp> cb, String cursor, long refTime) {
        add(new AskHotLineReq(cb, cursor, refTime));
        return true;
    }

    public static boolean getGoodsFlow(OnResponseCallback<GoodsFlowRsp> cb, String cursor, long refTime) {
        add(new GoodsFlowReq(cb, cursor, refTime));
        return true;
    }

    /**
     * The top variant sets only the upper time bound and passes -1L for the lower one;
     * getAskTimeLineBottom does the reverse. For example, getAskTimeLineTop(cb, c, 1500) queues
     * AskTimeLineReq(cb, c, 1500, -1).
     */
    public static boolean getAskTimeLineTop(OnResponseCallback<AskTimeLineRsp> cb, String cursor, long timeTop) {
        add(new AskTimeLineReq(cb, cursor, timeTop, -1L));
        return true;
    }

    public static boolean getAskTimeLineBottom(OnResponseCallback<AskTimeLineRsp> cb, String cursor, long timeBottom) {
        add(new AskTimeLineReq(cb, cursor, -1L, timeBottom));
        return true;
    }

    public static boolean search(OnResponseCallback<SearchRsp> cb, String keyword, String type, String name, long timeId) {
        add(new SearchReq(cb, keyword, type, name, timeId));
        return true;
    }

    /**
     * Takes name before keyword, unlike search, and reorders them for SearchReq with the type
     * fixed to "ask"; searchDoc does the same with "doc".
     */
    public static boolean searchAsk(OnResponseCallback<SearchRsp> cb, String name, String keyword, long timeId) {
        add(new SearchReq(cb, keyword, "ask", name, timeId));
        return true;
    }

    public static boolean searchDoc(OnResponseCallback<SearchRsp> cb, String name,String keyword, long timeId) {
        add(new SearchReq(cb, keyword, "doc", name, timeId));
        return true;
    }

    public static boolean getAnswer(OnResponseCallback<AnswerRsp> cb, String cursor, long questId) {
        add(new AnswerGetReq(cb, cursor, questId));
        return true;
    }

    /**
     * Answer timelines follow the same top and bottom rule, with questId placed ahead of the
     * cursor.
     */
    public static boolean getAnswerTimeLineTop(OnResponseCallback<AnswerTimeLineRsp> cb, long questId, String cursor, long timeTop) {
        add(new AnswerTimeLineReq(cb, questId, cursor, timeTop, -1L));
        return true;
    }

    public static boolean getAnswerTimeLineBottom(OnResponseCallback<AnswerTimeLineRsp> cb, long questId, String cursor, long timeBottom) {
        add(new AnswerTimeLineReq(cb, questId, cursor, -1L, timeBottom));
        return true;
    }

    /**
     * The login-state flag and the top bound are set; the bottom bound is passed as -1L.
     * getReplyUTimeLineMore passes only the bottom bound instead.
     */
    public static boolean getReplyUTimeLineTop(OnResponseCallback<ReplyUTimeLineRsp> cb, long timeTop) {
        if (PregnantApp.isLogined()) {
            add(new ReplyUTimeLineReq(cb, timeTop, -1L, true));
        } else {
            add(new ReplyUTimeLineReq(cb, timeTop, -1L, false));
        }
        return true;
    }

    public static boolean getReplyUTimeLineMore(OnResponseCallback<ReplyUTimeLineRsp> cb, long timeBottom) {
        if (PregnantApp.isLogined()) {
            add(new ReplyUTimeLineReq(cb, -1L, timeBottom, true));
        } else {
            add(new ReplyUTimeLineReq(cb, -1L, timeBottom, false));
        }
        return true;
    }

    public static boolean getChannel(OnResponseCallback<ChannelRsp> cb, ResourceChannel channel, long refTime) {
        add(new ChannelReq(cb, channel, refTime));
        return true;
    }

    /**
     * Three cases. With no images (null or empty), a text-only request is queued in logged-in or
     * anonymous form. With images but no login, a toast is shown, the images are dropped and an
     * anonymous text-only request is sent. With images and a login, everything is bundled into an
     * AskPostTag and a token request is queued on the second queue, with the same code string
     * given to both callback and request and a null file name. Always returns true.
     */
    public static boolean updateAsk(OnResponseCallback<RetRsp> cb, String subject, String content, List<String> images) {
        if (null == images || images.size() <= 0) {
            if (PregnantApp.isLogined()) {
                add(new AskUpdateReq(cb, subject, content, null));
            } else {
                add(new AskUpdateNoLoginReq(cb, subject, content, null));
            }
        } else {
            if (!PregnantApp.isLogined()) {
                MainThreadPostUtils.toast(R.string.error_hint_nologin_sync_use_image);
                add(new AskUpdateNoLoginReq(cb, subject, content, null));
            } else {
                AskPostTag post = new AskPostTag(cb, subject, content, images);
                addLazy(new OsmTokenReq(new OsmTokenCallback(post, "1001"), "1001", null, true));
            }
        }
        return true;
    }

    /**
     * Same three cases as updateAsk, bundled as an AnswerPostTag; source, questId and answerId are
     * carried through each path.
     */
    public static boolean updateAnswer(OnResponseCallback<RetRsp> cb, String source, long questId, long answerId, String content, List<String> images) {
        if (null == images || images.size() <= 0) {
            if (PregnantApp.isLogined()) {
                add(new AnswerUpdateReq(cb, source, questId, answerId, content, null));
            } else {
                add(new AnswerUpdateNoLoginReq(cb, source, questId, answerId, content, null));
            }
        } else {
            if (!PregnantApp.isLogined()) {
                MainThreadPostUtils.toast(R.string.error_hint_nologin_sync_use_image);
                add(new AnswerUpdateNoLoginReq(cb, source, questId, answerId, content, null));
            } else {
                AnswerPostTag post = new AnswerPostTag(cb, source, questId, answerId, content, images);
                addLazy(new OsmTokenReq(new OsmTokenCallback(post, "1001"), "1001", null, true));
            }
        }
        return true;
    }

    /**
     * Queued the same way whatever the login state; only the delete methods vary with login.
     */
    public static boolean askCompliant(OnResponseCallback<RetRsp> cb, String name, long id) {
        add(new AskCompliantReq(cb, name, id));
        return true;
    }

    /**
     * The final flag mirrors login state at call time.
     */
    public static boolean askDelete(OnResponseCallback<RetRsp> cb, String name, long id) {
        if (PregnantApp.isLogined()) {
            add(new AskDeleteReq(cb, name, id,true));
        } else {
            add(new AskDeleteReq(cb, name, id,false));
        }
        return true;
    }

    public static boolean answerDelete(OnResponseCallback<RetRsp> cb, String name, long id) {
        if (PregnantApp.isLogined()) {
            add(new AnswerDeleteReq(cb, name, id, true));
        } else  {
            add(new AnswerDeleteReq(cb, name, id, false));
        }
        return true;
    }

    public static boolean answerCompliant(OnResponseCallback<RetRsp> cb, String name, long id) {
        add(new AnswerCompliantReq(cb, name, id));
        return true;
    }

    /**
     * A single note update goes on the first queue, while full note syncs below go on the second.
     */
    public static boolean updateNote(OnResponseCallback<NoteUpdateRsp> cb, Note note) {
        add(new NoteUpdateReq(cb, note));
        return true;
    }

    /**
     * The revision counters and the delete list are passed through unchanged; the result of
     * addLazy is not checked, so this returns true even before init.
     */
    public static boolean syncNote(OnResponseCallback<NoteSyncRsp> cb, List<NoteSyncReq.NoteSyncHolder> notes, int revision, List<String> delNotes, int revisionDel) {
        addLazy(new NoteSyncReq(cb, notes, revision, delNotes, revisionDel));
        return true;
    }

    /**
     * All fetal-movement calls use the second queue and return true without checking the queue
     * result.
     */
    public static boolean updateFetalMovement(OnResponseCallback<FetalMovementUpdateRsp> cb, FetalMovement move) {
        addLazy(new FetalMovementUpdateReq(cb, move));
        return true;
    }

    public static boolean updateFetalMovementLive(OnResponseCallback<RetRsp> cb, long time) {
        addLazy(new FetalMovementUpdateLiveReq(cb, time));
        return true;
    }

    /**
     * Takes the same kind of arguments as syncNote: holders to upload, a revision, deleted ids and
     * a delete revision.
     */
    public static boolean syncFetalMovement(OnResponseCallback<FetalMovementSyncRsp> cb, List<FetalMovementSyncReq.FetalMovementSyncHolder> moves, int revision, List<String> delMoves, int revisionDel) {
        addLazy(new FetalMovementSyncReq(cb, moves, revision, delMoves, revisionDel));
        return true;
    }

    public static boolean getFetalMovementTimeLine(OnResponseCallback<FetalMovementTimeLineRsp> cb) {
        addLazy(new FetalMovementTimeLineReq(cb));
        return true;
    }

    public static boolean getFetalMovementTimeLineLive(OnResponseCallback<FetalMovementTimeLineLiveRsp> cb) {
        addLazy(new FetalMovementTimeLineLiveReq(cb));
        return true;
    }

    /**
     * Sent on the first queue; the push argument string is passed as given.
     */
    public static boolean postPushArg(OnResponseCallback<RetRsp> cb, String pushArg) {
        add(new PushArgReq(cb, pushArg));
        return true;
    }
}
