package com.dratatec.pregnant.fortyweeks.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.WeixinTokenRsp;

/**
 * The WeChat app starts this with its answer to PregnantApp.loginWeixin's request. A granted
 * answer's code is exchanged for the open id and token, then the app logs in with them; a
 * cancelled or refused one ends the login as failed.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, PregnantApp.WeXIN_APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			RequestApi.getWeixinToken(new OnTokenCallback(), ((SendAuth.Resp) resp).code);
		} else {
			PregnantApp.getAppInstance().sendBroadcastLoginResult(3);
		}
	}

	static class OnTokenCallback extends OnResponseCallback<WeixinTokenRsp> {
		public OnTokenCallback() {
			super(new WeixinTokenRsp());
		}

		@Override
		public void OnSuccess(WeixinTokenRsp rsp) {
			if (rsp.ret == 0) {
				PregnantApp.getAppInstance().loginWeixin(rsp.openid, rsp.access_token, rsp.expires_in, rsp.refresh_token);
			} else {
				PregnantApp.getAppInstance().sendBroadcastLoginResult(3);
			}
		}

		@Override
		public void OnError(BaseError error) {
			PregnantApp.getAppInstance().sendBroadcastLoginResult(3);
		}
	}
}
