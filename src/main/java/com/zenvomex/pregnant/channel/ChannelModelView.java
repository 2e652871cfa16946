/*
 * Row view that stacks a doc, an ad and a notice layout in one FrameLayout and shows exactly one
 * at a time. Each holder builds its child view in the instance initializer, and every constructor
 * adds all three children. Each bind overload hides the other two children before filling the
 * visible one.
 */
package com.zenvomex.pregnant.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.mvc.BaseView;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.viewholder.AdViewHolder;
import com.zenvomex.pregnant.viewholder.DocViewHolder;
import com.zenvomex.pregnant.viewholder.NoticeViewHolder;

public class ChannelModelView extends FrameLayout implements BaseView {

	View docView;
	DocViewHolder docHolder;
	
	View adView;
	AdViewHolder adHolder;	
	
	View noticeView;
	NoticeViewHolder noticeHolder;
	
	{
		// Instance initializers run after super() and before each constructor body, so the holders
		// and their views exist by the time addView is called.
		docHolder = new DocViewHolder(this);
		docView = docHolder.getView();

		adHolder = new AdViewHolder(this);
		adView = adHolder.getView();
		
		noticeHolder = new NoticeViewHolder(this);
		noticeView = noticeHolder.getView();
	}
	
	public ChannelModelView(Context context) {
		super(context);
		addView(docView);
		addView(adView);
		addView(noticeView);
	}

	public ChannelModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(docView);
		addView(adView);
		addView(noticeView);
	}

	public ChannelModelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addView(docView);
		addView(adView);
		addView(noticeView);
	}

	/**
	 * Inflates the row layout under parent and casts the result. The layout's root must be a
	 * BaseView such as this class, or the cast fails.
	 */
	public static BaseView getInstance(ViewGroup parent) {
		return (BaseView)ViewUtils.newInstance(parent, R.layout.channelmodelview);
	}

	/**
	 * Hiding the other children matters because rows are recycled. A view that last showed an ad
	 * or a notice would otherwise show two children at once.
	 */
	void bind(Doc doc) {
		adView.setVisibility(View.GONE);
		noticeView.setVisibility(View.GONE);
		docView.setVisibility(View.VISIBLE);
		docHolder.bind(doc);
	}	
	
	void bind(Ad ad) {
		docView.setVisibility(View.GONE);
		noticeView.setVisibility(View.GONE);
		
		adView.setVisibility(View.VISIBLE);
		adHolder.bind(ad);
	}	
	
	void bind(Notice notice) {
		adView.setVisibility(View.GONE);
		docView.setVisibility(View.GONE);
		
		noticeView.setVisibility(View.VISIBLE);
		noticeHolder.bind(notice);
	}

	@Override
	public View getView() {
		return this;
	}
}
