/*
 * Supplies list rows for AskModel items: every row, whatever its item type, gets an AskModelView
 * inflated from a layout and a new AskModelController that holds this adapter.
 */
package com.zenvomex.pregnant.fragment;

import android.view.ViewGroup;

import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.base.mvc.BaseView;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;

public class AskModelAdapter extends BaseAdapter<AskModel> {

	@Override
	protected BaseView newView(int itemType, AskModel t, ViewGroup parent) {
		return AskModelView.getInstance(parent);
	}

	@Override
	protected BaseController newController(int itemType, AskModel t) {
		return new AskModelController(this);
	}

}
