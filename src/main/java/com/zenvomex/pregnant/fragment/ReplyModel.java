/*
 * Row model that wraps an Ad, a Notice or a Reply. Opening a Reply shows the answer screen for its
 * ask. The ask is taken from CacheMgr if it is there; otherwise it is fetched behind a cancellable
 * wait dialog and stored in the ask cache before the screen is started. Opening a Notice or an Ad
 * does nothing.
 */
package com.zenvomex.pregnant.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseModel;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.pregnant.AnswerNativeMainActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.data.Reply;
import com.zenvomex.pregnant.rsp.AskRsp;
import com.zenvomex.pregnant.ui.MyDialog;

public class ReplyModel implements BaseModel{
	Base data;

	public ReplyModel(Ad d){
		data = d;
	}

	public ReplyModel(Notice n){
		data = n;
	}

	public ReplyModel(Reply r){
		data = r ;
	}

	Base getData(){
		return data;
	}

	void open(Context context){
		if (data instanceof Reply){
			final Reply reply = (Reply) data;
			// The ask is looked up by the reply's source and ask id; a hit opens the screen at
			// once, with no request.
			Ask ask = CacheMgr.getAsk(reply.getSource(),reply.getAskId());
			if (ask!=null){
				final Intent i;
				i = AnswerNativeMainActivity.createIntent(ask);
				// Started through PregnantApp.mContext instead of the context passed in.
				PregnantApp.mContext.startActivity(i);
				return ;
			}

			final Dialog d = MyDialog.showDialogNoTitle(
					context, R.string.loading_waiting);
			// Kept in a final local so the dialog's cancel listener can cancel this exact request.
			final OnOpenAskResponseCallback cb = new OnOpenAskResponseCallback(d,reply.getSource(),reply.getAskId());
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					RequestApi.cancel(cb);
				}
			});
			RequestApi.getAsk(cb, reply.getSource(), reply.getAskId());
		}
		else if (data instanceof Notice){
		}
		else if (data instanceof Ad){
		}
	}

	private class OnOpenAskResponseCallback extends OnResponseCallback<AskRsp>{
		Dialog dialog;
		public OnOpenAskResponseCallback(Dialog d,final String s,final long askId){
			super(new AskRsp(s,askId));
			dialog = d;
		}

		@Override
		public void OnSuccess(AskRsp rsp) {
			// Only ret 0 stores the ask and opens it; any other ret shows the server's reason as a
			// toast.
			if (rsp.ret==0L){
				final AskCache c = CacheMgr.getAskCache();
				final Ask ask = rsp.getAsk();
				c.put(ask);

				final Intent i;
				i = AnswerNativeMainActivity.createIntent(ask);
				PregnantApp.mContext.startActivity(i);
			}
			else {
				MainThreadPostUtils.toast(rsp.getReason());
			}
			// Dismissed after both outcomes, and in OnError too.
			dialog.dismiss();
		}

		@Override
		public void OnError(BaseError error) {
			dialog.dismiss();
		}
	}

}
