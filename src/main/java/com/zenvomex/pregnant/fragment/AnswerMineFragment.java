/*
 * Web-view fragment for the current user's answers. On view creation it registers a DocJsWrap
 * bridge under the JavaScript name "Doc", then loads the base address with the auth code, app id,
 * channel and version code appended as query parameters.
 */
package com.zenvomex.pregnant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.jswrap.DocJsWrap;
import com.zenvomex.pregnant.ui.MyFragment;

public class AnswerMineFragment extends WebViewFragment
{
	String BASE_URL = Constant.BASE_RELATE_MINE_ANSWER_URL;
	public static MyFragment instance = null;
	String keyword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		super.addJavascriptInterface(new DocJsWrap(getActivity(),null,null),"Doc");
		super.load(getUrl());
		return view;
	}	

	/**
	 * Creates a new fragment on every call while instance is null.
	 */
	public static MyFragment getInstance() {
		return instance == null ? new AnswerMineFragment() : instance;
	}

	private String getUrl()
	{
		String url = BASE_URL +
			"?&authcode=" + BaseRequest.getAuthCode() +
			"&app_id=pregnant" +
			"&app_channel=" + PregnantApp.getChannel() + 
			"&app_version=" + PregnantApp.getAppInstance().getVersionCode();
		return url;
	}
}
