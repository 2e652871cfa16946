/*
 * Hosts a WebView inflated from a layout with a loading panel and hint text, letting a screen load
 * a page, run script in it and push document data into it. load records the page URL, which both
 * the link handler and the completion check compare against: links to another scheme and host
 * leave through openOutside, and the rest load in place. isLoaded, set on full progress or on an
 * error, gates refresh and refreshTitle, which call script functions of the loaded page. Listeners
 * hear of title changes and of the main URL finishing. The context must be an Activity, and a
 * MyActivity for viewBabyImage.
 */
package com.zenvomex.pregnant.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.PictureActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Doc;

import java.util.ArrayList;

public class DocWebPage extends LinearLayout {
    private static final String TAG = DocWebPage.class.getSimpleName();

    private PregnantApp mApp;
    private Context mContext;
    private WebView mWebView;
    /**
     * Set by load and used as the reference site for link handling and for matching the finished
     * page; it is empty until load is called.
     */
    private String mUrl = ""; // 加载URL
    WebPageClient mWebPageClient = null;
    private Doc mDocument = null;
    /**
     * Becomes true on progress 100 or a load error and is never reset here, so after the first
     * load, refresh and refreshTitle run at once.
     */
    private boolean isLoaded = false; // 页面是否下载完成
    private String mCustomTitle = ""; // 自定义标题
    /**
     * Nothing here reassigns it, so every branch on it takes the false path and shows the web view
     * rather than the loading panel during loads.
     */
    private boolean isLoadingHint = false; // 正在获取数据提示

    String mTitle = "";
    String mContentHtml = "";
    String mTitlePrefix = "";

    /**
     * WebPage 加载完成监听
     */
    public interface OnLoadingFinished {
        public void OnFinished(DocWebPage page, String url, Object obj);
    }

    /**
     * The callback and the caller's object handed back with it, both set through
     * setOnLoadingFinished.
     */
    private OnLoadingFinished mOnLoadingFinished= null;
    private Object mOnLoadingFinishedObject = null;

    private LinearLayout mLoadingView;
    private TextView mHintText;

    View.OnClickListener mOnReloadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reload();
        }
    };

    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 当页面加载失败时
            super.onReceivedError(view, errorCode, description, failingUrl);
            // An error also counts as loaded, so refresh and refreshTitle will run script against
            // whatever page is shown.
            isLoaded = true;
            Log.d(TAG, "ecode=" + errorCode + " desc:" + description);
            if (isLoadingHint == false) {
                mWebView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);
                mHintText.setText(mContext.getString(R.string.hint_retry_getting_data));
                // Tapping the hint then calls reload, which removes this listener again.
                mHintText.setOnClickListener(mOnReloadListener);
            } else {
                mWebView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mHintText.setText(mContext.getString(R.string.hint_retry_getting_data));
                mHintText.setOnClickListener(mOnReloadListener);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to another scheme and host go to outside apps and are not loaded here;
            // same-site links continue below.
            if (openOutside(mContext, url, mUrl)) {
                return true;
            }
            //let the view load the URL,not mine.
            view.loadUrl(url);

            if (isLoadingHint == false) {
                mWebView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);
            } else {
                mWebView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
            // Returning true tells the WebView the load was handled, because loadUrl was already
            // called above.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    };
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (newProgress == 100) {
                isLoaded = true;
                if (mWebView != null){
                    mWebView.setVisibility(View.VISIBLE);
                    // The callback fires only for the page whose original URL matches the one
                    // passed to load, ignoring case, so later in-site navigation does not trigger
                    // it.
                    if ((view.getOriginalUrl() != null) && (view.getOriginalUrl().equalsIgnoreCase(mUrl))) {
                        if (mOnLoadingFinished != null)
                            mOnLoadingFinished.OnFinished(DocWebPage.this, view.getOriginalUrl(), mOnLoadingFinishedObject);
                    }
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Forwards each title the page reports, if a client is set.
            if (mWebPageClient != null)
                mWebPageClient.onReceivedTitle(DocWebPage.this, title);
        }

        public void onPageFinished(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            isLoaded = true;
            if (mOnLoadingFinished != null)
                mOnLoadingFinished.OnFinished(DocWebPage.this, url, mOnLoadingFinishedObject);
        }
    };

    ArrayList<Doc> mRelatedDocs = new ArrayList<Doc>();

    /**
     * 取得相关博客列表
     */
    public String getRelatedBlock() {
        return "";
    }

    public DocWebPage(Context context) {
        super(context);

        mContext = context;
        mApp = (PregnantApp) mContext.getApplicationContext();
        // Inflates the shared web layout and fills this view with it; the application context must
        // be a PregnantApp, or the cast above throws ClassCastException.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.web, null);
        find_view_init(view);
        this.addView(view, layoutParams);
    }

    Handler mHandler = new Handler();

    public DocWebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mApp = (PregnantApp) mContext.getApplicationContext();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.web, null);
        find_view_init(view);
        this.addView(view, layoutParams);
    }

    public void load(String url) {
        // Stored before loading so that the link handler and the progress check already compare
        // against the new page.
        mUrl = url;
        Log.d(TAG, mUrl);
        mWebView.loadUrl(mUrl);
        if (isLoadingHint == false) {
            mWebView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.INVISIBLE);
        } else {
            mWebView.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        }

    }

    public void runjs(String script) {
        // Runs the script in the current page by loading a javascript: URL. The script is not
        // escaped here, so callers must pass it ready to run, as refreshTitle does with escapeJs.
        mWebView.loadUrl("javascript:" + script);
    }

    public String getContent() {
        if (mDocument == null)
            return "";

        // Returns an empty string until refresh has supplied a document.
        return mDocument.getContent();
    }

    public String getTitle() {
        if (mDocument == null)
            return "";

        return mTitle;
    }

    /**
     * 标题显示前缀
     */
    public void setTitlePrefix(String titlename) {
        mTitlePrefix = titlename;
    }

    /**
     * 设置标题的模板信息
     */
    public void setContentHtml(String templateString) {
        mContentHtml = templateString;
    }

    private void find_view_init(View view) {
        // This cast requires the context to be an Activity; any other context throws
        // ClassCastException.
        final Activity activity = (Activity) mContext;
        mWebView = (WebView) view.findViewById(R.id.webview);
        // 允许访问javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The cache limit is 1024 * 1024 bytes, that is 1 MB.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.cancelLongPress(); // 禁止长按事件

        mLoadingView = (LinearLayout) view.findViewById(R.id.loadingview);
        mHintText = (TextView) view.findViewById(R.id.hint);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        // The hint has no tap action until a load error installs the reload listener.
        mHintText.setOnClickListener(null);
    }

    /**
     * 添加内部接口到Web
     */
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    /**
     * obj is passed back unchanged on each OnFinished call.
     */
    public void setOnLoadingFinished(OnLoadingFinished action, Object obj) {
        mOnLoadingFinished = action;
        mOnLoadingFinishedObject = obj;
    }

    public static interface WebPageClient {
        public void onReceivedTitle(DocWebPage docWebPage, String newTitle);
    }

    public void setWebPageClient(WebPageClient client) {
        mWebPageClient = client;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    /**
     * Both branches do the same thing: hide the page, show the loading panel with the getting-data
     * hint, and clear the hint's tap action so it cannot start another reload until the next
     * error.
     */
    public void reload() {
        if (isLoadingHint == false) {
            mWebView.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            Log.d(TAG, mUrl);
            mHintText.setText(mContext.getString(R.string.hint_getting_data));
            mHintText.setOnClickListener(null);
            mWebView.reload();
        } else {
            mWebView.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            Log.d(TAG, mUrl);
            mHintText.setText(mContext.getString(R.string.hint_getting_data));
            mHintText.setOnClickListener(null);
            mWebView.reload();
        }
    }

    public void refresh(Doc doc) {
        // Stored even before loading ends, so a later refreshTitle can use it; the page's
        // refresh() script runs only once isLoaded is true.
        mDocument = doc;
        if (!isLoaded)
            return;

        runjs("refresh()");
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * 打开关联的微博客
     */
    public void openRelatedBlock(int index) {
        Log.d(TAG, "openRelatedBlock" + index);
    }

    /**
     * 打开关联文章DOC
     */
    public void openRelatedArticle(int index) {
        Log.d(TAG, "openRelatedArticle:" + index);

        final MyActivity activity = (MyActivity) mContext;
    }

    /**
     * 转义拼接到JS单引号字符串中的文本
     */
    private static String escapeJs(String text) {
        // String.valueOf turns null into the text null. Backslashes are doubled first so that the
        // backslashes added for quotes and line breaks are not doubled again; for example, it's
        // becomes it\'s.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 刷新标题
     */
    public void refreshTitle() {
        String title;
        if (!isLoaded)
            return;

        // Title priority is a non-empty custom title, then the document's title, otherwise an
        // empty string.
        if (mCustomTitle != null && mCustomTitle.length() > 0)
            title = mCustomTitle;
        else if (mDocument != null)
            title = mDocument.getTitle();
        else
            title = "";

        // Nothing is sent to the page while no document is set.
        if (mDocument != null) {
            // With a positive read count, the source and a formatted read count are passed;
            // otherwise both are empty strings. The colour and the three zeros are fixed
            // arguments.
            if (mDocument.getReadCount() > 0)
                runjs("insertContentTitleForNewTemple('" + escapeJs(mDocument.getSource()) + "','"
                        + escapeJs(mContext.getString(R.string.read_count, mDocument.getReadCount())) + "','"
                        + escapeJs(title) + "','" + "#FFCC80" + "',0,0,0)");
            else
                runjs("insertContentTitleForNewTemple('" + "','" + "','"
                        + escapeJs(title) + "','" + "#FFCC80" + "',0,0,0)");
        }
    }

    public void goTop() {
        runjs("goTop()");
    }

    public void setCustomTitle(String title) {
        mCustomTitle = title;
    }

    /**
     * 查看宝宝大图
     *
     * @param bigType 宝宝大图类型
     * @param idx     宝宝照片的序号
     */
    public void viewBabyImage(int bigType, int idx) {
        Log.d(TAG, "viewBabyImage:" + "type:" + bigType + " week:" + idx);
        // Needs a MyActivity context to launch the picture screen; idx is logged as the week.
        final MyActivity activity = (MyActivity) mContext;
        activity.launchActivity(mContext, PictureActivity.createBabyIntent(idx, bigType));
    }

    /**
     * 处理webview下载事件，进行回调
     *
     */
    /**
     * Opens a link to another site than the page's (scheme and host) outside the app, so that the
     * page's script bridge serves only its own site; returns whether it did.
     */
    public static boolean openOutside(Context context, String url, String pageUrl) {
        Uri link = Uri.parse(url), page = Uri.parse(pageUrl);
        if ((link.getScheme() + "://" + link.getHost()).equalsIgnoreCase(page.getScheme() + "://" + page.getHost())) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, link));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no activity for " + url);
        }
        return true;
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Hands the download URL to another app through ACTION_VIEW; this view saves nothing
            // itself, and a missing handler is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MyActivity activity = (MyActivity)mContext;
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "no activity for " + url);
            }
        }
    }
}
