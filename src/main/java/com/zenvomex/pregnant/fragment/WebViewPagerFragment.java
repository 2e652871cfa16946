/*
 * Shows one fixed web page. The URL is stored both in mUrl and in the arguments; getUrl prefers
 * the arguments, and onCreateView loads that URL once the parent has built the WebView.
 */
package com.zenvomex.pregnant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.pregnant.ui.MyFragment;

public class WebViewPagerFragment extends WebViewFragment {
	public static MyFragment instance = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// An empty URL is not loaded.
		if (getUrl().length() > 0) {
			super.load(getUrl());
		}
		return mainView;
	}

	public static MyFragment getInstance(String url) {
		if (instance != null) {
			return instance;
		} else {
			return new WebViewPagerFragment(url);
		}
	}
	
	public WebViewPagerFragment() {
	}
	private String mUrl = "";
	public WebViewPagerFragment(String url) {
		mUrl = url;
		// Kept in the arguments too: the system hands them back to a fragment it rebuilds.
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	private String getUrl() {
		// The arguments come first because a rebuilt fragment gets them back, while mUrl would be
		// "" after the no-argument constructor.
		return getArguments() != null ? getArguments().getString("url") : mUrl;
	}
}
