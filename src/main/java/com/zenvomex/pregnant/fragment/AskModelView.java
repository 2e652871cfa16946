/*
 * One row container that stacks an ask view, an ad view and a notice view in a single FrameLayout.
 * Each bind overload makes one of them visible, hides the other two, and hands the data to that
 * view's holder. Because all three live in one view, the same row can be rebound to any of the
 * three item kinds.
 */
package com.zenvomex.pregnant.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.mvc.BaseView;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.viewholder.AdViewHolder;
import com.zenvomex.pregnant.viewholder.AskViewHolder;
import com.zenvomex.pregnant.viewholder.NoticeViewHolder;

public class AskModelView extends FrameLayout implements BaseView {
	View askView;
	AskViewHolder askHolder;
	
	View noticeView;
	NoticeViewHolder noticeHolder;
	
	View adView;
	AdViewHolder adHolder;

	/**
	 * All three constructors build the same holders with this container as parent and add their
	 * views in the order ask, ad, notice, so any change must be made in each of them.
	 */
	public AskModelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		askHolder = new AskViewHolder(this);
		askView = askHolder.getView();
		
		adHolder = new AdViewHolder(this);
		adView = adHolder.getView();
		
		noticeHolder = new NoticeViewHolder(this);
		noticeView = noticeHolder.getView();
		
		addView(askView);
		addView(adView);
		addView(noticeView);
	}

	public AskModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		askHolder = new AskViewHolder(this);
		askView = askHolder.getView();
		
		adHolder = new AdViewHolder(this);
		adView = adHolder.getView();
		
		noticeHolder = new NoticeViewHolder(this);
		noticeView = noticeHolder.getView();
		
		addView(askView);
		addView(adView);
		addView(noticeView);
	}

	public AskModelView(Context context) {
		super(context);
		askHolder = new AskViewHolder(this);
		askView = askHolder.getView();
		
		adHolder = new AdViewHolder(this);
		adView = adHolder.getView();
		
		noticeHolder = new NoticeViewHolder(this);
		noticeView = noticeHolder.getView();
		
		addView(askView);
		addView(adView);
		addView(noticeView);
	}
	
	/**
	 * Inflates R.layout.askmodelview under parent and casts the result, so that layout's root must
	 * implement BaseView.
	 */
	public static BaseView getInstance(ViewGroup parent) {
		return (BaseView)ViewUtils.newInstance(parent, R.layout.askmodelview);
	}

	@Override
	public View getView() {
		return this;
	}
	
	/**
	 * Visibility is set before binding so that an ad or notice shown earlier in this recycled row
	 * does not stay on screen.
	 */
	void bind(AskModel ask, BaseAdapter adapter) {
		adView.setVisibility(GONE);
		noticeView.setVisibility(GONE);
		askView.setVisibility(VISIBLE);
		
		askHolder.bind(ask, adapter);
	}
	
	void bind(Ad ad) {
		askView.setVisibility(GONE);
		noticeView.setVisibility(GONE);
		adView.setVisibility(VISIBLE);
		
		adHolder.bind(ad);
	}
	
	void bind(Notice notice) {
		adView.setVisibility(GONE);
		askView.setVisibility(GONE);
		noticeView.setVisibility(VISIBLE);
		
		noticeHolder.bind(notice);
	}
}
