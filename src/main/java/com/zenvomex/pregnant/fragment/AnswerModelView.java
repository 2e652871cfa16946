/*
 * Row view that stacks an answer layout, an ad layout and a notice layout in one FrameLayout and
 * shows one of them per bind. The three holders and their views are created as field initializers,
 * which run before any constructor body, and each constructor then adds all three children. Each
 * bind overload hides the other two views, shows its own and passes the data to its holder.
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
import com.zenvomex.pregnant.viewholder.AnswerViewHolder;
import com.zenvomex.pregnant.viewholder.NoticeViewHolder;

public class AnswerModelView extends FrameLayout implements BaseView
{
	AnswerViewHolder answerHolder = new AnswerViewHolder(this);
	View answerView = answerHolder.getView();

	AdViewHolder adHolder = new AdViewHolder(this);
	View adView = adHolder.getView();

	NoticeViewHolder noticeHolder = new NoticeViewHolder(this);
	View noticeView = noticeHolder.getView();

	public AnswerModelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addView(answerView);
		addView(adView);
		addView(noticeView);
	}

	public AnswerModelView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		addView(answerView);
		addView(adView);
		addView(noticeView);
	}

	public AnswerModelView(Context context) 
	{
		super(context);
		addView(answerView);
		addView(adView);
		addView(noticeView);
	}

	/**
	 * Inflates the answermodelview layout under parent and casts its root to BaseView, so that
	 * layout's root element must implement BaseView.
	 */
	public static BaseView getInstance(ViewGroup parent)
	{
		BaseView view = (BaseView)ViewUtils.newInstance(parent,R.layout.answermodelview);
		return view;
	}
	
	/**
	 * Each bind sets all three visibilities because a reused row may last have shown a different
	 * item type.
	 */
	void bind(AnswerModel answer, BaseAdapter adapter)
	{
		adView.setVisibility(View.GONE);
		noticeView.setVisibility(View.GONE);
		answerView.setVisibility(View.VISIBLE);
		answerHolder.bind(answer,adapter);
	}
	
	void bind(Ad ad)
	{
		answerView.setVisibility(View.GONE);
		noticeView.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
		adHolder.bind(ad);
	}

	void bind(Notice bottom)
	{
		adView.setVisibility(View.GONE);
		answerView.setVisibility(View.GONE);
		noticeView.setVisibility(View.VISIBLE);
		noticeHolder.bind(bottom);
	}
	
	@Override
	public View getView() {
		return this;
	}
}
