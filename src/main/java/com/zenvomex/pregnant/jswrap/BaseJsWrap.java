/*
 * Base for objects a WebView exposes to page JavaScript, where methods marked @JavascriptInterface
 * can be called from page scripts and each subclass supplies loadData, loadNotice and doDelete.
 * Most other methods pass navigation requests on to Resource or start activities. To open an ask
 * or reply to an answer, the cached item is used if there is one. Otherwise a cancellable waiting
 * dialog is shown while RequestApi fetches the item, and an inner callback opens the screen when
 * ret is 0 and dismisses the dialog.
 */
package com.zenvomex.pregnant.jswrap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.pregnant.AnswerNativeMainActivity;
import com.zenvomex.pregnant.AskEditActivity;
import com.zenvomex.pregnant.LoginMobileActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.rsp.AnswerRsp;
import com.zenvomex.pregnant.rsp.AskRsp;
import com.zenvomex.pregnant.ui.MyDialog;

public abstract class BaseJsWrap {

	/**
	 * Label values passed to the constructor as name; DocJsWrap passes DOC and ChannelJsWrap
	 * passes Channel.
	 */
	public static final String DOC = "Doc";
	public static final String ANSWER = "Answer";
	public static final String ASKLIST = "AskList";
	public static final String Channel = "Channel";
	
	/**
	 * Label set once by the constructor from one of the constants above.
	 */
	String name = "";

	// 停止事件向上级元素冒泡
	protected static final String STOP_JS_PROPAGATION = ";(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)";

	/**
	 * Reached through loadMore; the wrapper only forwards the page's request and fetches nothing
	 * itself.
	 */
	public static interface OnLoadMoreListener {
		public void OnLoadMore();
	}

	/**
	 * Used for waiting dialogs, goods links and APK downloads, while activity starts go through
	 * PregnantApp.mContext instead.
	 */
	private Context mContext;
	/**
	 * May be null, in which case loadMore does nothing.
	 */
	private OnLoadMoreListener mLoadMoreListener;

	BaseJsWrap(Context cxt, String name,
			OnLoadMoreListener loadMoreListener) {
		this.name = name;
		mContext = cxt;
		mLoadMoreListener = loadMoreListener;
	}

	/**
	 * Called by page script with a command string; each subclass decides what the command means
	 * and what text comes back.
	 */
	@JavascriptInterface
	public abstract String loadData(String cmd);
	
	@JavascriptInterface
	public void loadMore() {
		if (mLoadMoreListener != null) {
			mLoadMoreListener.OnLoadMore();
		}
	}

	public void openChannel(String type, String name) {
		Resource.openChannel(type, name);
	}

	/**
	 * 打开资讯文章详情
	 * 
	 * @param id
	 */
	public void openDoc(int id) {
		Resource.openDoc(PregnantApp.mContext, id);
	}
	
	public void openUrl(String url) {
		Resource.openUrl(url);
	}
	
	public void openBUrl(String url) {
		Intent openBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
		// NEW_TASK lets the view intent start from a context that is not an Activity.
		openBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PregnantApp.mContext.startActivity(openBrowser);
	}
	
	public void openGoodsUrl(String url) {
		Resource.openGoodsUrl(mContext, url);
	}

	public void openAskChannel(String name) {
		Resource.openAskChannel(name);
	}
	
	public void openGoodsChannel(String name) {
		Resource.openGoodsChannel(name);
	}

	/**
	 * 打开应用市场
	 */
	public void openMarket(String url) {
		Resource.openMarket(url);
	}
	
	public void downloadApk(String url) {
		Resource.downloadApk(mContext, url);
	}

	@JavascriptInterface
	public void openSearch(String type, String key) {
		Resource.openSearch(type, key);
	}

	/**
	 * 打开登录界面
	 */
	public void openLogin() {
		PregnantApp.mContext.startActivity(LoginMobileActivity.createIntent());
	}

	/**
	 * A cache hit opens the answer screen at once; on a miss the waiting dialog covers the request
	 * and OnOpenAskResponseCallback finishes the job.
	 */
	public void openAsk(String type, long id) {
		Ask ask = CacheMgr.getAsk(type, id);
		if (ask != null) {
			PregnantApp.mContext.startActivity(AnswerNativeMainActivity
					.createIntent(ask));
		} else {
			Dialog dialog = MyDialog.showDialogNoTitle(mContext,
					R.string.loading_waiting);
			OnOpenAskResponseCallback callback = new OnOpenAskResponseCallback(
					dialog, type, id);
			// Cancelling the dialog also cancels the request, so no screen opens after the user
			// has backed out.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					RequestApi.cancel(callback);
				}
			});
			RequestApi.getAsk(callback, type, id);
		}
	}

	/**
	 * On ret 0 the ask is put in the ask cache, so a later openAsk for it skips the request, and
	 * then the answer screen opens; any other ret shows the server's reason as a toast. The dialog
	 * is dismissed on every path.
	 */
	private class OnOpenAskResponseCallback extends OnResponseCallback<AskRsp> {
		Dialog dialog;

		public OnOpenAskResponseCallback(Dialog dialog, String type, long id) {
			super(new AskRsp(type, id));
			this.dialog = dialog;
		}

		@Override
		public void OnSuccess(AskRsp rsp) {
			if (rsp.ret == 0L) {
				AskCache cache = CacheMgr.getAskCache();
				Ask ask = rsp.getAsk();
				cache.put(ask);
				PregnantApp.mContext.startActivity(AnswerNativeMainActivity
						.createIntent(ask));
			} else {
				MainThreadPostUtils.toast(rsp.getReason());
			}
			dialog.dismiss();
		}

		/**
		 * Request errors only close the dialog; no message is shown.
		 */
		@Override
		public void OnError(BaseError e) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Same cache-then-fetch pattern as openAsk, but the fetched answer is not put into the cache
	 * here.
	 */
	@JavascriptInterface
	public void doReplyAnswer(String type, int id) {
		Answer answer = CacheMgr.getAnswerCache().get(type, id);
		if (answer == null) {
			Dialog dialog = MyDialog.showDialogNoTitle(mContext, R.string.loading_waiting);
			OnReplyAnswerResponseCallback callback = new OnReplyAnswerResponseCallback(dialog, type, id);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					RequestApi.cancel(callback);
				}
			});
			RequestApi.getAnswer(callback, type, id);
		} else {
			PregnantApp.mContext.startActivity(AskEditActivity.createReplyAnswerIntent(answer));
		}
	}
	
	public abstract String loadNotice(String type);
	
	public abstract int doDelete(String type, int id);

	/**
	 * Like the answer version but for an ask: on ret 0 it opens the reply editor for the fetched
	 * ask, and other ret values or errors only dismiss the dialog.
	 */
	private class OnReplyAskResponseCallback extends OnResponseCallback<AskRsp> {
		Dialog dialog;

		public OnReplyAskResponseCallback(Dialog dialog, String type, long id) {
			super(new AskRsp(type, id));
			this.dialog = dialog;
		}

		@Override
		public void OnSuccess(AskRsp rsp) {
			if (rsp.ret == 0L) {
				PregnantApp.mContext.startActivity(AskEditActivity
						.createReplyAskIntent(rsp.getAsk()));
			}
			dialog.dismiss();
		}

		@Override
		public void OnError(BaseError e) {
			dialog.dismiss();
		}
	}
	
	/**
	 * On ret 0 opens the reply editor for the fetched answer; unlike openAsk, a non-zero ret shows
	 * no toast.
	 */
	private class OnReplyAnswerResponseCallback extends OnResponseCallback<AnswerRsp> {
		Dialog dialog;

		public OnReplyAnswerResponseCallback(Dialog dialog, String type, long id) {
			super(new AnswerRsp(type, id));
			this.dialog = dialog;
		}

		@Override
		public void OnSuccess(AnswerRsp rsp) {
			if (rsp.ret == 0L) {
				PregnantApp.mContext.startActivity(AskEditActivity
						.createReplyAnswerIntent(rsp.getAnswer()));
			}
			dialog.dismiss();
		}

		@Override
		public void OnError(BaseError e) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Returns 0 after opening the login screen when not logged in, and 1 once the delete request
	 * is sent; 1 only means the request went out, because the callback does not act on the
	 * server's result.
	 */
	public int deleteAnswer(String type, int id) {
		if (!PregnantApp.isLogined()) {
			PregnantApp.mContext.startActivity(LoginMobileActivity.createIntent());
			return 0;
		}
		OnDeleteResponseCallback callback = new OnDeleteResponseCallback();
		RequestApi.answerDelete(callback, type, id);
		return 1;
	}
	
	/**
	 * Takes the plain RetRsp result and does nothing on success or error.
	 */
	private class OnDeleteResponseCallback extends OnResponseCallback<RetRsp> {
		public OnDeleteResponseCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
		}

		@Override
		public void OnError(BaseError e) {
		}
	}

}
