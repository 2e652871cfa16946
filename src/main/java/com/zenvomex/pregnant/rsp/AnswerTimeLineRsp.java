/*
 * Parses a page of answers, with an optional question, ads, banners and notices, then spreads the
 * results across the caches. Answers go into AnswerCache and display models, banners and content
 * ads go into ADCache, the question goes into AskCache, and the answer list goes as HTML into
 * HtmlCache under rsp_id. Every step after the read loop works on the lists that loop fills, so
 * reading must finish first. Content ads are then spliced into the model list every 20 positions.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.cache.AnswerCache;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.HtmlCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.fragment.AnswerModel;
import com.zenvomex.pregnant.jswrap.AnswerJsWrap;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class AnswerTimeLineRsp extends BaseResponse implements Serializable {
	public static final List<String> REQ_LITE = new ArrayList<String>();
	public static final List<String> REQ_WITH_ASK = new ArrayList<String>();
	
	static {
		REQ_LITE.add("answer_id");
		REQ_LITE.add("ask_id");
		REQ_LITE.add("content");
		REQ_LITE.add("images");
		REQ_LITE.add("time");
		REQ_LITE.add("source");
		REQ_LITE.add("user");
		
		REQ_WITH_ASK.add("answer_id");
		REQ_WITH_ASK.add("ask_id");
		REQ_WITH_ASK.add("content");
		REQ_WITH_ASK.add("images");
		REQ_WITH_ASK.add("time");
		REQ_WITH_ASK.add("ask");
		REQ_WITH_ASK.add("source");
		REQ_WITH_ASK.add("user");
	}
	
	List<Answer> timeline = new ArrayList<Answer>();
	List<Notice> notices = new ArrayList<Notice>();
	List<Ad> ads = new ArrayList<Ad>();
	List<Ad> banners = new ArrayList<Ad>();
	List<AnswerModel> models = new ArrayList<AnswerModel>();
	String html = "";
	String source = "";
	long bottom_time = 0;
	long top_time = 0;
	long total_count = 0;
	String askHtml = "";
	Ask ask;
	/**
	 * True only when the constructor taking rspId is used; it controls whether the question HTML
	 * is built and whether the page HTML is stored under rsp_id.
	 */
	boolean hasHtmlCache = false;
	
	public AnswerTimeLineRsp(String source) {
		super();
		this.hasHtmlCache = false;
	}
	
	public AnswerTimeLineRsp(String source, String rspId) {
		super(rspId);
		this.source = source;
		this.hasHtmlCache = true;
	}

	public String getHtml() {
		return html;
	}
	
	public String getAskHtml() {
		return askHtml;
	}

	public List<Answer> getTimeLine() {
		return timeline;
	}
	
	public List<AnswerModel> getAnswerModels() {
		return models;
	}
	
	public long getTotalCount() {
		return total_count;
	}
	
	public long getBottomTime() {
		return bottom_time;
	}
	
	public long getTopTime() {
		return top_time;
	}
	
	public Ask getAsk() {
		return ask;
	}

	@Override
	protected int parser(String response) {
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
				} else if (name.equals("answers")){
					Answer.parse(reader, timeline);
				} else if (name.equals("ask")){
					ask = Ask.parse(reader);
				} else if (name.equals("ads")) {
					Ad.parser(reader, ads);
				} else if (name.equals("banners")) {
					Ad.parser(reader, banners);
				} else if (name.equals("notices")) {
					Notice.parser(reader, notices);
				} else if (name.equals("total_count")){
					total_count = Long.parseLong(reader.nextString());
				} else {
					reader.nextString();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		// bottom_time comes from the first answer and top_time from the last, each being getTime
		// divided by 1000; an empty answer list leaves both at 0.
		int size = timeline.size();
		if (size > 0) {
			bottom_time = timeline.get(0).getTime()/1000;
			top_time = timeline.get(size - 1).getTime()/1000;
		}
		
		/**
		 * put to cache.
		 */
		AnswerCache answerCache = CacheMgr.getAnswerCache();
		AskCache askCache = CacheMgr.getAskCache();
		// Models are built in reverse, so the last answer in the reply becomes the first model.
		// When no AnswerCache is available, the model list stays empty.
		if (answerCache != null) {
			for (int i = size - 1; i >= 0; i--) {
				models.add(new AnswerModel(timeline.get(i)));
				answerCache.put(timeline.get(i));
			}
		}
		
		if (banners.size() > 0) {
			ADCache adCache = CacheMgr.getADCache();
			for (Ad ad : banners) {
				adCache.putBanner(ad);
			}
		}
		
		/**
		 * set content ad to content(per 20 answers.).
		 */
		int count_ad = ads.size();
		int count_model = timeline.size();
		ADCache adCache = CacheMgr.getADCache();
		if (ads.size() > 0) {
			adCache.putContent(ads);
		}
		// Ads go in at model positions 0, 20, 40 and so on, and the loop cycles back to the first
		// ad once all ads are used. For example, with 45 answers and 2 ads, ad 0 lands at 0, ad 1
		// at 20, and ad 0 again at 40. An empty model list stops the loop before any insert.
		for (int i = 0, j = 0; i < count_model && j < count_ad && models.iterator().hasNext(); i++) {
			if (count_ad > 0) {
				if (i % 20 == 0 && j < count_ad) {
					Ad ad = ads.get(j);
					j++;
					if (ad != null) {
						models.add(i, new AnswerModel(ad));
					}
				}
				if (j >= count_ad) {
					j = 0;
				}
			}
		}
		
		// The question HTML is built only when the reply carried an ask and an AskCache exists, so
		// askHtml otherwise stays empty.
		if (ask != null && askCache != null) {
			askCache.put(ask);
			if (hasHtmlCache) {
				askHtml = AnswerJsWrap.toAskItemHtml(ask);
			}
		}
		
		if (hasHtmlCache) {
			HtmlCache htmlCache = CacheMgr.getHtmlCache();
			if (htmlCache != null) {
				// The cached HTML follows the timeline's order and holds no ads, unlike the
				// reversed model list with ads spliced in.
				htmlCache.put(rsp_id, AnswerJsWrap.toHtml(timeline));
			}
		}

		return 0;
	}
}
