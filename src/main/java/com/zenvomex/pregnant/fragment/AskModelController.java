/*
 * Binds an AskModel to an AskModelView by testing the runtime type of its wrapped data and calling
 * the matching bind overload. Only asks are bound with the adapter, which is passed on to the ask
 * row.
 */
package com.zenvomex.pregnant.fragment;

import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;

public class AskModelController implements BaseController<AskModelView, AskModel> {
	BaseAdapter adapter;
	
	AskModelController(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void bind(AskModelView view, AskModel obj) {
		Base data = obj.getData();
		
		// Data of any other type is not bound, so the view keeps what it showed before.
		if (data instanceof Ask) {
			view.bind(obj, adapter);
		} else if (data instanceof Notice) {
			view.bind((Notice)data);
		} else if (data instanceof Ad) {
			view.bind((Ad)data);
		}
	}
}
