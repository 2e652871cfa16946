/*
 * Wraps one feed item (a Doc, Ask, Ad or Notice) as a single model type so the channel list can
 * hold all of them, and open() acts on the wrapped item when it is picked.
 */
package com.zenvomex.pregnant.channel;

import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseModel;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.resource.Resource;

public class ChannelModel implements BaseModel {
	
	Base data;
	String channel;
	
	/**
	 * Only Doc items carry a channel. The other constructors leave channel null, and open() reads
	 * it only for a Doc.
	 */
	public ChannelModel(Doc data, String channel) {
		super();
		this.data = data;
		this.channel = channel;
	}

	public ChannelModel(Ask data) {
		super();
		this.data = data;
	}

	public ChannelModel(Ad data) {
		super();
		this.data = data;
	}

	public ChannelModel(Notice data) {
		super();
		this.data = data;
	}

	public Base getData() {
		return data;
	}

	/**
	 * For a Doc, opens it with the app-wide context and the stored channel, then records its id in
	 * the read cache with the value 1.
	 */
	public void open() {
		if (data instanceof Doc) {
			Doc doc = (Doc)data;
			Resource.openDoc(PregnantApp.mContext, channel, doc);
			CacheMgr.getDocReadChace().put(doc.getId(), 1l);
		} else if (data instanceof Notice) {
		} else if (data instanceof Ad) {
		}
	}
}
