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
	}

	private String getUrl() {
		return mUrl;
	}
}
