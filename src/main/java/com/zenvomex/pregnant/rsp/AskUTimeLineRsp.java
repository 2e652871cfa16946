/*
 * Parses a page of questions with ads, notices, server-given top and bottom times and a total
 * count. It then builds reversed display models, HTML cache entries and notice models. The read
 * loop fills the lists first. The question and ad HTML is then stored under rsp_id, notice HTML
 * goes in under a newly generated key, and a login hint notice is appended when nobody is signed
 * in. Ads appear only in the cached HTML and are never inserted into the model list.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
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
import java.util.List;

public class AskUTimeLineRsp extends BaseResponse implements Serializable {
	public static final List<String> REQ_LITE = new ArrayList<String>();
	static {
		REQ_LITE.add("ask_id");
		REQ_LITE.add("content");
		REQ_LITE.add("keywords");
		REQ_LITE.add("images");
		REQ_LITE.add("time");
		REQ_LITE.add("source");
		REQ_LITE.add("reply_count");
		REQ_LITE.add("user");
	}
	
	List<Ask> timeline = new ArrayList<Ask>();
	List<Notice> notices = new ArrayList<Notice>();
	List<Ad> ads = new ArrayList<Ad>();
	String html = "";

	/**
	 * Both values are read directly from the reply's bottom_time and top_time keys rather than
	 * derived from the questions.
	 */
	long bottom_time = 0;
	long top_time = 0;
	String notice_id = null;
	long total_count = 0;
	/**
	 * Set only by the constructor taking rspId; without it no HTML is cached and notice_id stays
	 * null.
	 */
	boolean hasHtmlCache = false;
	AskCache cache;
	
	List<AskModel> asks = new ArrayList<AskModel>();
	List<AskModel> noticeModels = new ArrayList<AskModel>();

	public AskUTimeLineRsp(AskCache cache) {
		super();
		this.hasHtmlCache = false;
		this.cache = cache;
	}
	
	public AskUTimeLineRsp(AskCache cache, String rspId) {
		super(rspId);
		this.hasHtmlCache = true;
		this.cache = cache;
	}

	public long getTopTime() {
		return top_time;
	}
	
	public long getBottomTime() {
		return bottom_time;
	}
	
	public long getTotalCount() {
		return total_count;
	}
	
	public List<AskModel> getAskModels() {
		return asks;
	}
	
	public List<AskModel> getNotices() {
		return noticeModels;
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

	@Override
	protected int parser(String response){
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
		JsonReader reader = new JsonReader(new StringReader(response));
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
				} else if (name.equals("notices")) {
					Notice.parser(reader, notices);
				} else if (name.equals("bottom_time")){
					bottom_time = Long.parseLong(reader.nextString());
				} else if (name.equals("top_time")){
					top_time = Long.parseLong(reader.nextString());
				} else if (name.equals("total_count")){
					total_count = Long.parseLong(reader.nextString());
				} else {
					reader.nextString();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			// A read failure is printed and rethrown unchecked, so nothing partial is used.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		int size = timeline.size();
		if (size > 0) {
			// Models are added in reverse, so the last question in the reply becomes the first
			// model.
			for (int i = size - 1; i >= 0; i--) {
				asks.add(new AskModel(timeline.get(i)));
			}
			
			if (hasHtmlCache) {
				HtmlCache htmlCache = CacheMgr.getHtmlCache();
				if (htmlCache != null) {
					// The last argument is true here, while the other ask timeline passes false;
					// what the flag changes is decided inside AskListJsWrap.
					htmlCache.put(rsp_id, AskListJsWrap.toHtml(timeline, this.ads, true));
					
					if (notices.size() > 0) {
						// The notice key is an MD5 digest of the cache name and the current time,
						// so it is new for every parse.
						notice_id = DigestUtils.getStringMD5(cache.getName() + System.currentTimeMillis());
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
		
		// The login hint is appended after the notice HTML was cached, so it reaches only the
		// notice models.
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
