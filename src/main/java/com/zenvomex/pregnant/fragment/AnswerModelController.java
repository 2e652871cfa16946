/*
 * Binds an AnswerModel to its AnswerModelView by checking the type of the wrapped data. Answers
 * pass the whole model plus the adapter, while notices and ads pass only their data. Data of any
 * other type leaves the view unchanged.
 */
package com.zenvomex.pregnant.fragment;

import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Notice;

public class AnswerModelController implements BaseController<AnswerModelView, AnswerModel>
{
	BaseAdapter adapter;
	AnswerModelController(BaseAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void bind(AnswerModelView view, AnswerModel model) {
		Base data = model.getData();
		if( data instanceof Answer ) {
			view.bind(model,adapter);
		} else if( data instanceof Notice ) {
			view.bind((Notice)data);
		} else if( data instanceof Ad ) {
			view.bind((Ad)data);
		}
	}
}
