/*
 * Parses a page of questions, together with ads, an ad interval, notices and a start index, then
 * builds display models, HTML cache entries and notice models from them. After the read loop,
 * question HTML goes into HtmlCache under rsp_id and notice HTML goes in under a newly generated
 * key. Content ads are stored in ADCache and spliced into the model list, and a login hint notice
 * is added when nobody is signed in. Everything derived comes from lists filled by the read loop,
 * so that loop must run first.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.HtmlCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.fragment.AskModel;
import com.zenvomex.pregnant.jswrap.AskListJsWrap;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AskTimeLineRsp extends BaseResponse implements Serializable {
	public static final List<String> REQ_LITE = new ArrayList<String>();
	static {
		REQ_LITE.add("ask_id");
		REQ_LITE.add("content");
		REQ_LITE.add("keywords");
		REQ_LITE.add("images");
		REQ_LITE.add("source");
		REQ_LITE.add("time");
		REQ_LITE.add("reply_count");
		REQ_LITE.add("user");
	}
	List<Ask> timeline = new ArrayList<Ask>();
	List<Notice> notices = new ArrayList<Notice>();
	List<Ad> ads = new ArrayList<Ad>();
	String html = "";
	/**
	 * These hold the times of the first and last questions divided by 1000, not question ids.
	 */
	long top_id = 0;
	long bottom_id = 0;
	/**
	 * Stays null unless HTML caching is on, the page has questions, and some notice HTML exists.
	 */
	String notice_id = null;
	long start_index = 0;
	AskCache cache;

	/**
	 * One model per question, in timeline order; content ads are inserted into this list later in
	 * parser.
	 */
	List<AskModel> asks = new ArrayList<AskModel>();
	boolean hasHtmlCache = false;
	List<AskModel> noticeModels = new ArrayList<AskModel>();
	
	public AskTimeLineRsp(AskCache cache) {
		super();
		this.hasHtmlCache = false;
		this.cache = cache;
	}
	
	public AskTimeLineRsp(AskCache cache, String rspId) {
		super(rspId);
		this.hasHtmlCache = true;
		this.cache = cache;
	}

	public long getTopId() {
		return top_id;
	}
	
	
	public long getBottomId() {
		return bottom_id;
	}
	
	public long getStartIndex() {
		return start_index;
	}

	public int getTimeLineSize() {
		return timeline.size();
	}
	
	public List<AskModel> getNotices() {
		return noticeModels;
	}
	
	public List<Ad> getAds() {
		return ads;
	}
	
	public String getNoticeId() {
		return notice_id;
	}
	
	public String getHtml() {
		return html;
	}

	public List<Ask> getTimeLine() {
		return timeline;
	}
	
	public List<AskModel> getAskModels() {
		return asks;
	}

	@Override
	protected int parser(String response){
		if (isCanceled()) {
			return -1;
		}
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
		JsonReader reader = new JsonReader(new StringReader(response));
		// The ad interval defaults to 20 unless the reply carries "ad_step".
		long ad_step = 20;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(reader.nextString());
				} else if (name.equals("reason")){
					reason = reader.nextString();
				} else if (name.equals("asks")){
					Ask.parse(reader, timeline);
				} else if (name.equals("ads")) {
					Ad.parser(reader, ads);
				} else if (name.equals("ad_step")){
					ad_step = Long.parseLong(reader.nextString());
				} else if (name.equals("notices")) {
					Notice.parser(reader, notices);
				} else if (name.equals("start_index")){
					start_index = Long.parseLong(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		int size = timeline.size();
		if (size > 0) {
			top_id = timeline.get(0).getTime()/1000;
			bottom_id = timeline.get(size - 1).getTime()/1000;
			for (int i = 0; i < size; i++) {
				asks.add(new AskModel(timeline.get(i)));
			}
			
			if (hasHtmlCache) {
				HtmlCache htmlCache = CacheMgr.getHtmlCache();
				if (htmlCache != null) {
					htmlCache.put(rsp_id, AskListJsWrap.toHtml(timeline, this.ads, false));
					
					if (notices.size() > 0) {
						// The key is an MD5 digest of the cache name joined with the current time,
						// so each parse stores notices under a new key, which getNoticeId exposes.
						notice_id = DigestUtils.getStringMD5(cache.getName() + System.currentTimeMillis());
						// Server notices come first, followed by the local notice HTML.
						htmlCache.put(notice_id, AskListJsWrap.toHtml(notices) + AskListJsWrap.getLocalNotice());
					} else {
						String localNotice = AskListJsWrap.getLocalNotice();
						if(localNotice.length() > 0) {
							notice_id = DigestUtils.getStringMD5(cache.getName() + System.currentTimeMillis());
							htmlCache.put(notice_id, localNotice);
						}
					}
				}
			}
		}
		
		/**
		 * set content ad to timeline(per number of adsteps.).
		 */
		int count_ad = ads.size();
		int count_answer = asks.size();
		ADCache adCache = CacheMgr.getADCache();
		Iterator<AskModel> iterator = asks.iterator();
		if (ads.size() > 0) {
			adCache.putContent(ads);
		}
		// Each ad is used at most once, because the loop breaks when the ads run out. For example,
		// with 45 questions, a step of 20 and 2 ads, ads land at positions 0 and 20, and position
		// 40 gets none.
		for (int i = 0, j = 0; i < count_answer && j < count_ad && iterator.hasNext(); i++) {
			if (count_ad > 0) {
				if (i % ad_step == 0 && j < count_ad) {
					Ad ad = ads.get(j);
					j++;
					if (ad != null) {
						asks.add(i, new AskModel(ad));
					}
				}
				if (j >= count_ad) {
					break;
				}
			}
		}
		
		// The login hint is added after the notice HTML was cached, so it appears in the
		// getNotices models but not in that HTML.
		if (!PregnantApp.isLogined()) {
			notices.add(new Notice(PregnantApp.mContext.getString(R.string.login_hint_tag),
								PregnantApp.mContext.getString(R.string.login_hint_title),
								10));
		}
		
		for(Notice notice : notices) {
			noticeModels.add(new AskModel(notice));
		}

		return 0;
	}
}
