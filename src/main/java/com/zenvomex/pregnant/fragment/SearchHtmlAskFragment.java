/*
 * Shows ask-type search results as a web page. onCreateView first lets WebViewFragment build the
 * WebView. It then reads keyword and source back from the arguments, registers a DocJsWrap under
 * the name "Doc", and loads a search URL built from those values plus the current user, channel
 * and version code. load must come after super.onCreateView, because it uses views the parent
 * creates there.
 */
package com.zenvomex.pregnant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.jswrap.DocJsWrap;
import com.zenvomex.pregnant.ui.MyFragment;

public class SearchHtmlAskFragment extends WebViewFragment {
	public static MyFragment instance = null;
	String keyword;
	private String source;
	/**
	 * Returns the static instance when it is set; otherwise returns a new fragment that carries
	 * keyword and source in its arguments.
	 */
	public static MyFragment getInstance(String keyword, String source) {
		if (instance != null) {
			return instance;
		} else {
			return new SearchHtmlAskFragment(keyword, source);
		}
	}
	
	private String getQuery() {
		// Values are joined into the URL as they are; keyword "x" and source "s" give
		// SEARCH_BASE_URL +
		// "?type=ask&q=x&user_id=…&app_id=pregnant&app_channel=…&app_version=…&source=s".
		String query = Constant.SEARCH_BASE_URL
				+ "?type=ask&q=" + keyword 
				+ "&user_id=" + PregnantApp.getUser_2().user_id
				+ "&app_id=pregnant"
				+ "&app_channel=" + PregnantApp.getChannel() + "&app_version=" + PregnantApp.getAppInstance().getVersionCode()
				+ "&source=" + source;
		return query;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// The arguments override the fields, so a fragment rebuilt through the no-argument
		// constructor still gets its keyword and source.
		if (getArguments() != null) {
			keyword = getArguments().getString("keyword");
			source = getArguments().getString("source");
		}
		// Registered before load, so the search page can reach it as "Doc".
		super.addJavascriptInterface(new DocJsWrap(getActivity(), null, null), "Doc");
		super.load(getQuery());
		return mainView;
	}

	public SearchHtmlAskFragment() {
	}

	SearchHtmlAskFragment(String keyword, String source) {
		this.keyword = keyword;
		this.source = source;
		// Kept in the arguments too: the system hands them back to a fragment it rebuilds.
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("source", source);
		setArguments(args);
	}

}
