/*
 * Binds a ChannelModel to its row view by checking the wrapped item's runtime type and calling the
 * matching view overload.
 */
package com.zenvomex.pregnant.channel;

import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;

public class ChannelModelController implements BaseController<ChannelModelView, ChannelModel> {

	@Override
	public void bind(ChannelModelView view, ChannelModel model) {
		Base data = model.getData();
		if (data instanceof Doc) {
			view.bind((Doc)data);
		} else if (data instanceof Notice) {
			view.bind((Notice)data);
		} else if (data instanceof Ad) {
			view.bind((Ad)data);
		}
	}


}
