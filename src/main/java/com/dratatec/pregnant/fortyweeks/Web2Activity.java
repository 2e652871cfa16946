package com.dratatec.pregnant.fortyweeks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ui.base.BaseSherlockActivity;

public class Web2Activity extends BaseSherlockActivity {
	private static final String logTag4 = Web2Activity.class.getSimpleName();
	private long errorCount = 0L;
	private String url="";
	private long lastLoadTime=-1;
	@Override
	public final boolean initSettings(Bundle param) {
		if(!super.initSettings(param)){
			return false;
		}
		url=this.getIntent().getStringExtra("URI");
		if(this.url==null){
			this.finish();
			return false;
		}else{
			// Indeterminate progress must be requested before setContentView; Web2ViewClient later
			// shows and hides this spinner.
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.setContentView(R.layout.webview);
			this.loadingView = (LinearLayout) this.findViewById(R.id.loadingview);
			this.loadingView.setVisibility(View.INVISIBLE);
			((WebView) this.findViewById(R.id.webview)).setOnLongClickListener(new View.OnLongClickListener() {
				// Returning true consumes every long press, so the WebView's own long-press
				// handling never runs.
				public final boolean onLongClick(View v) {
					ArrayList<String> menuItems=new ArrayList<String>();
					return true;
				}
			});
			return true;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	LinearLayout loadingView;
	WebView webView;
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the page at url is loaded again each time the activity
		// comes back to the foreground.
		webView = (WebView) this.findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		this.webView.setInitialScale(70);
		webView.loadUrl(url);
		webView.setWebViewClient(new Web2ViewClient());
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle param) {
		super.onSaveInstanceState(param);
	}
	private final class Web2ViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView paramWebView,final  String paramString) {
			boolean flag = false;
			if ((paramString != null) && (paramString.indexOf("market://") == 0)) {
				try {
					Intent localIntent = new Intent("android.intent.action.VIEW",Uri.parse(paramString));
					Web2Activity.this.startActivity(localIntent);
					flag = true;
				} catch (Exception localException) {
					Log.e(Web2Activity.logTag4, "", localException);
					Web2Activity.this.errorCount += 1L;
					flag = super.shouldOverrideUrlLoading(paramWebView,paramString);
				}
			} else {
				flag = super.shouldOverrideUrlLoading(paramWebView,paramString);
			}
			return flag;
		}
		@Override
		public final void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
			Web2Activity.this.setProgressBarIndeterminateVisibility(true);
		}
		@Override
		public final void onPageFinished(WebView arg0, String arg1) {
			Web2Activity.this.setProgressBarIndeterminateVisibility(false);
		}
	}
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean flag;
		// Key code 4 is Back: while the WebView has history, it goes back one page and the key is
		// consumed.
		if ((paramInt == 4) && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				this.finish();
			}
			break;
		}
	}
}
