/*
 * Plugs ChannelModel items into the shared list adapter, giving every row the same composite view
 * and a new controller that picks which child to show.
 */
package com.zenvomex.pregnant.channel;

import android.view.ViewGroup;

import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.base.mvc.BaseView;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;

public class ChannelModelAdapter extends BaseAdapter<ChannelModel> {

	/**
	 * Position and data are ignored, so one view type serves every item kind and a recycled row
	 * can hold any of them.
	 */
	@Override
	protected BaseView newView(int position, ChannelModel data, ViewGroup parent) {
		return ChannelModelView.getInstance(parent);
	}

	@Override
	protected BaseController newController(int position, ChannelModel data) {
		return new ChannelModelController();
	}

}
