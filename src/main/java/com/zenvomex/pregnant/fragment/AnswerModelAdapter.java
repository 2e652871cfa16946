/*
 * Adapter for AnswerModel rows: each row gets an AnswerModelView inflated from its layout and an
 * AnswerModelController that holds this adapter.
 */
package com.zenvomex.pregnant.fragment;

import android.view.ViewGroup;

import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.base.mvc.BaseView;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;

public class AnswerModelAdapter extends BaseAdapter<AnswerModel>
{
	@Override
	protected BaseView newView(int position, AnswerModel data, ViewGroup parent) {
		return AnswerModelView.getInstance(parent);
	}

	@Override
	protected BaseController newController(int position, AnswerModel data) {
		return new AnswerModelController(this);
	}
}
