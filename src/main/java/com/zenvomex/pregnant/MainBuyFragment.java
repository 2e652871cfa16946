/*
 * Shows a web page inside a WebView, with back, forward and refresh buttons. The page is the shop
 * URL by default or a URL the caller passes in, and the app version code is always appended as a
 * query parameter. onCreateView inflates the layout, then init sets up the WebView, hooks up both
 * clients and the buttons, and only then is the page loaded. The WebViewClient sends taps on links
 * to a separate viewer activity, keeps every other navigation in this WebView, and redraws the
 * history button icons whenever a page starts or finishes. The chrome client swaps the loading
 * view for the WebView once progress reaches 100 while hasError is false.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.ui.MyFragment;
import com.zenvomex.pregnant.ui.WebPage;

/**
 * 浏览商品界面
 **/
public class MainBuyFragment extends MyFragment{

	private static String TAG = MainBuyFragment.class.getSimpleName();
	private Context mContext;

	public static MyFragment instance = null;
	
	WebPage.WebPageClient mWebPageClient = null;
    
    private static String WEB_URL="weburl";
    
    private WebView mWebView;
    /**
     * Cleared at every page start; while it is true, the progress callback leaves the loading view
     * on screen.
     */
    private boolean hasError = false;
    /**
     * Begins as the shop URL, and each constructor rewrites it with the version suffix before
     * onCreateView loads it.
     */
    private String docUrl=Constant.SHOP_URL;
    private String tempUrl="";
    private LinearLayout mLoadingView;
    private TextView mHintText;
    private View mMainView = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		mMainView=inflater.inflate(R.layout.main_buy_fragment,container, false);
        mWebView=(WebView)mMainView.findViewById(R.id.webview);
        init();
        // Loading happens after init so that both clients are attached and the WebView is already
        // hidden behind the loading view when the first callback fires.
        mWebView.loadUrl(docUrl);
        EventTrackAgent.onEvent(mContext, "hy_buy");

		return mMainView;
    }       
        
        /** public构造函数，用于外部显示网页 */
        public MainBuyFragment(String url){
                // For a url u and version code 12 this stores u?app_version=12.
                docUrl = url + "?app_version=" + PregnantApp.getAppInstance().getVersionCode();
        }
        
        public MainBuyFragment(){
                // The field initializer runs before this body, so docUrl already holds
                // Constant.SHOP_URL and gets the same suffix.
                docUrl = docUrl + "?app_version=" + PregnantApp.getAppInstance().getVersionCode();
        }
        
        WebViewClient mWebClient = new WebViewClient() {

            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning true means the WebView never navigates by itself: each URL is either
            // loaded here through view.loadUrl or handed to another activity.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                    // The hit test describes the element the user last touched, so only a tapped
                    // link or image link opens the viewer activity; any other navigation type
                    // stays in place.
                    WebView.HitTestResult hitTestResult=view.getHitTestResult();
                    int resultType;
                    if(hitTestResult !=null){
                            resultType=hitTestResult.getType();
                            // links are opened in a separate viewer activity
                            if(resultType==WebView.HitTestResult.SRC_ANCHOR_TYPE
                                            || resultType==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                                    Intent intent =new Intent(TaobaoWebViewerActivity.createIntent(url));
                                    ((MyActivity)mContext).launchActivity(intent);
                            }else{
                                    view.loadUrl(url);
                            }
                    }else {
                            view.loadUrl(url);
                    }

                return true;  
            }

            public void onLoadResource (WebView view, String url) {
                    super.onLoadResource(view, url);
            }

            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                    // Resetting the flag at every new load lets the progress callback reveal the
                    // page once that load completes.
                    hasError = false;
                    updateHistoryButtons();
            }

            public void onPageFinished(WebView view, String url) {
                    updateHistoryButtons();
            }
        };
    
        WebChromeClient mWebChromeClient = new WebChromeClient() {
                public void onProgressChanged(WebView webview, int progress) {
                        super.onProgressChanged(webview, progress);
                        // Acts only at 100 percent, and the null check guards against a callback
                        // arriving while the field is unset.
                        if (progress == 100 && mWebView != null && !hasError) {
                                mWebView.setVisibility(View.VISIBLE);
                                mLoadingView.setVisibility(View.INVISIBLE);
                        }
                }

                public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                }
        };
    
    private void init(){

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Caps the app cache at 1024*1024*4 = 4194304 bytes.
        mWebView.getSettings().setAppCacheMaxSize(1024*1024*4);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        
        mLoadingView = (LinearLayout)mMainView.findViewById(R.id.loadingview);
        mHintText = (TextView)mMainView.findViewById(R.id.hint);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        // Kept GONE until the first load reaches full progress; reload uses INVISIBLE instead.
        mWebView.setVisibility(View.GONE);
        // With no handler on the hint, tapping the loading text does nothing in this state.
        mHintText.setOnClickListener(null);

        // setup the history buttons
        ImageView goBack = (ImageView) mMainView.findViewById(R.id.history_goback);
        ImageView goForward = (ImageView) mMainView.findViewById(R.id.history_forward);
        ImageView refresh = (ImageView) mMainView.findViewById(R.id.history_refresh);
        goBack.setOnClickListener(mListener);
        goForward.setOnClickListener(mListener);
        refresh.setOnClickListener(mListener);
        
    }
    
    private void goBack() {
        final WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        int currentIndex = mWebBackForwardList.getCurrentIndex();

        // The canGoBack check makes the button a no-op on the first history entry; goForward uses
        // the same check at the end of the history.
        if (mWebView.canGoBack()) {
                mWebView.goBack();
        }
    }

    private void goForward() {
        if (mWebView.canGoForward()) {
                mWebView.goForward();
        }
    }

    private void refresh() {
        reload();
    }

    /***
     * 无论有错误发生，重新加载时需要刷新到最初状态
     */
    private void reload(){
        // Puts the screen back into its loading state before reloading, so the progress callback
        // can reveal the page again.
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        mHintText.setOnClickListener(null);

        mWebView.reload();
    }

    /**
     * Runs from both onPageStarted and onPageFinished and picks the enabled or disabled drawable
     * for each arrow from the current history.
     */
    private void updateHistoryButtons() {
            ImageView goBack = (ImageView) mMainView.findViewById(R.id.history_goback);
            ImageView goForward = (ImageView) mMainView.findViewById(R.id.history_forward);
            ImageView refresh = (ImageView) mMainView.findViewById(R.id.history_refresh);
            if (mWebView.canGoBack()) {
                    goBack.setImageResource(R.drawable.history_goback);
            } else {
                    goBack.setImageResource(R.drawable.history_goback_disable);
            }
            if (mWebView.canGoForward()) {
                    goForward.setImageResource(R.drawable.history_forward);
            } else {
                    goForward.setImageResource(R.drawable.history_forward_disable);
            }
            
    }
    
    private boolean isThreeRedirectUrl(String url){
        if(url.contains(".click.taobao.com")){
                return true;
        }
        return false;
    }
    
    /** click listener **/
    View.OnClickListener mListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            // Dispatches on the clicked view's id; the hint case runs only if a listener has been
            // attached to the hint view.
            switch (id) {
            case R.id.history_goback:
                    goBack();
                    break;

            case R.id.history_forward:
                    goForward();
                    break;

            case R.id.history_refresh:
                    refresh();
                    break;
                   
            case R.id.hint:
                    reload();
                    break;

            default:
                break;
            }
        }
    };
    
    /**
     * Returns instance when it is set, and otherwise builds a new fragment on each call.
     */
    public static MyFragment getFragmentInstance(){
    	if(instance == null)
    	{
    		return new MainBuyFragment();	    		
    	}else
    	{
    		return instance;
    	}
    }
}
