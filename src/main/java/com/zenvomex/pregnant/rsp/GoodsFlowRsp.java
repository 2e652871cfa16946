/*
 * Parses one page of goods: the status fields, a "goodses" list, a "banners" list and a
 * start_index. After parsing, each list item is put into the GoodsCache passed to the constructor
 * and tagged with the list show type. Banner items are tagged with the banner show type and are
 * not cached. parser returns -1 when the response is canceled before parsing or when reading
 * fails, and 0 otherwise.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.cache.GoodsCache;
import com.zenvomex.pregnant.data.GoodsItem;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class GoodsFlowRsp extends BaseResponse implements Serializable {
	public final static List<String> REQ_LITE = new ArrayList<String>();
	static {
		REQ_LITE.add("gid");
		REQ_LITE.add("title");
		REQ_LITE.add("open_url");
		REQ_LITE.add("cost_price");
		REQ_LITE.add("dis_price");
		REQ_LITE.add("pic_url");
	}
	List<GoodsItem> goodses = new ArrayList<GoodsItem>();
	List<GoodsItem> banners = new ArrayList<GoodsItem>();
	/**
	 * Stays 0 when the reply has no "start_index" key.
	 */
	long start_index = 0;
	GoodsCache mCache;
	
	public GoodsFlowRsp(GoodsCache cache) {
		mCache = cache;
	}
	
	public long getStartIndex() {
		return start_index;
	}
	
	/**
	 * Counts only the list goods; banners are excluded.
	 */
	public int getTimeLineSize() {
		return goodses.size();
	}
	public List<GoodsItem> getGoodeses() {
		return goodses;
	}
	
	public List<GoodsItem> getBanners() {
		return banners;
	}
	
	@Override
	protected int parser(String response) {
		// Checked before any work, so a canceled response returns -1 with both lists empty and the
		// cache untouched.
		if (isCanceled()) {
			return -1;
		}
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
		JsonReader jr = new JsonReader(new StringReader(response));
		try {
			jr.beginObject();
			while (jr.hasNext()) {
				String name = jr.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(jr.nextString());
				} else if (name.equals("reason")) {
					reason = jr.nextString();
				} else if (name.equals("goodses")) {
					GoodsItem.parse(jr, goodses);
				} else if (name.equals("banners")) {
					GoodsItem.parse(jr, banners);
				} else if (name.equals("start_index")) {
					start_index = Long.parseLong(jr.nextString());
				} else {
					// skipValue consumes a whole value of any type, nested objects and arrays
					// included, so unknown keys don't break the loop.
					jr.skipValue();
				}
			}
			jr.endObject();
			jr.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// Cache insertion happens only after the whole reply has been read; on a read error it is
		// skipped because of the earlier return.
		for (GoodsItem goodsItem : goodses) {
			mCache.put(goodsItem);
			goodsItem.setShowType(GoodsItem.SHOW_TYPE_LIST);
		}
		for (GoodsItem goodsItem : banners) {
			goodsItem.setShowType(GoodsItem.SHOW_TYPE_BANNER);
		}
		return 0;
	}
}
