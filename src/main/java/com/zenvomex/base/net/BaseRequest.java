/*
 * Every request reads the same static settings, so setBaseUrl and the set methods for auth and app
 * identity must run before requests are built or sent. Volley calls getUrl, getBody and
 * getBodyContentType to send, then parseNetworkResponse on a network thread, then deliverResponse
 * or deliverError on the main thread. Canceling goes through the callback's flag, which is checked
 * before parsing, before each delivery and through isCanceled.
 */
package com.zenvomex.base.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to baseUrl + path. Its content (getContentParams) goes as the UTF-8 JSON body and
 * getParams as the query string; with no content, getParams goes as the form body. The reply is
 * parsed into the callback's mode on a network thread; the callback gets OnSuccess(mode) when the
 * parser returns 0, else OnError, on the main thread, and nothing once it is canceled. The
 * request is tagged with its callback, so RequestQueue.cancelAll(callback) cancels it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseRequest<T extends BaseResponse> extends Request<T> {
    // Starts empty, so a request built before setBaseUrl uses the bare path as its URL.
    private static String baseUrl = "";
    private static String authcode;
    private static String appId;
    private static String appChannel;
    private static String appVersion;
    private static String userId;
    private static String deviceUUId;
    private static String testVersion;

    protected final Gson gson = new Gson();

    private final OnResponseCallback callback;
    private final String extra;
    private final boolean needAuth;

    public BaseRequest(int method, String path, OnResponseCallback<?> callback, boolean needAuth) {
        this(method, path, null, callback, needAuth);
    }

    public BaseRequest(int method, String path, String extra, OnResponseCallback<?> callback, boolean needAuth) {
        // baseUrl is read only here, so changing it later leaves requests already built on the old
        // address.
        super(method, baseUrl + path, null);
        this.callback = callback;
        this.extra = extra;
        this.needAuth = needAuth;
        setTag(callback);
        setShouldCache(false);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setAuthcode(String code) {
        authcode = code;
    }

    public static String getAuthCode() {
        return authcode;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setDeviceUUId(String uuid) {
        deviceUUId = uuid;
    }

    public static void setTestVersion(String test) {
        testVersion = test;
    }

    /**
     * The JSON body, or null to send getParams as a form instead.
     */
    protected abstract String getContentParams();

    /**
     * The ad position to ask for with this request, sent as "ad"; null for none.
     */
    protected String getAdParams() {
        return null;
    }

    /**
     * A new map of the common params, for subclasses to add to.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        if (needAuth) {
            put(params, "authcode", authcode);
        }
        put(params, "app_id", appId);
        put(params, "app_channel", appChannel);
        put(params, "app_version", appVersion);
        put(params, "user_id", userId);
        put(params, "device_uuid", deviceUUId);
        put(params, "test_version", testVersion);
        put(params, "extra", extra);
        put(params, "ad", getAdParams());
        return params;
    }

    // Null settings are left out, so an unset value never appears as a key.
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // With no JSON body the URL stays as is, and Volley form-encodes getParams into the body.
        if (getContentParams() == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // For a path such as list?page=2 the first added param is joined with '&', else with '?'.
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                // Subclass overrides of getParams may hold nulls, which are skipped rather than
                // encoded.
                if (param.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (AuthFailureError | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public String getBodyContentType() {
        // getContentParams is called separately here, in getUrl and in getBody, so it must return
        // the same answer each time or the URL, type and body disagree.
        return getContentParams() == null ? super.getBodyContentType() : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String content = getContentParams();
        return content == null ? super.getBody() : content.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isCanceled() {
        // Lets Volley drop the request once the callback is canceled, not only after cancel().
        return super.isCanceled() || callback.canceled;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            if (callback.canceled) {
                return Response.error(new BaseError("canceled"));
            }
            // The parser fills callback.mode in place and that object is the result, so one
            // callback shared by two requests shares one mode.
            int result = callback.mode.parser(new String(response.data, StandardCharsets.UTF_8));
            if (result != 0) {
                return Response.error(new BaseError("parser returned " + result));
            }
            // A null cache entry, so nothing is stored.
            return Response.success((T) callback.mode, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Response.error(new BaseError(e.toString()));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Checked again because cancel can run after parsing but before delivery.
        if (!callback.canceled) {
            callback.OnSuccess(callback.mode);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (!callback.canceled) {
            // Volley's own errors, such as timeouts, are wrapped with the common network error;
            // BaseErrors from parsing pass through as they are.
            callback.OnError(error instanceof BaseError ? (BaseError) error : new BaseError(error));
        }
    }
}
