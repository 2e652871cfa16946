/*
 * Parses a search reply into asks, docs, ads and notices, then builds the display models. The
 * constructor captures the source label and the ask cache. parser uses that cache to store asks
 * and to decide whether AskModels are built at all. Docs become ChannelModels under a localized
 * label, and a single "ad" value goes to the ad cache as a banner. The "ads" list is stored as
 * content and interleaved into ask_models. parser returns -1 when canceled before reading or on a
 * read error, and 0 otherwise.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.channel.ChannelModel;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.fragment.AskModel;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchRsp extends BaseResponse implements Serializable {
    List<Ask> asks = new ArrayList<Ask>();
    List<Notice> notices = new ArrayList<Notice>();

    // 广告
    List<Ad> ads = new ArrayList<Ad>();

    /**
     * Despite the names, both hold ask times divided by 1000: top_id takes the first ask's time
     * and bottom_id the last ask's. Both stay 0 when no asks arrive.
     */
    long top_id = 0;
    long bottom_id = 0;
    String notice_id = null;
    long start_index = 0;

    // 模型
    List<AskModel> ask_models = new ArrayList<AskModel>();
    // 是否加载过Html
    boolean hasHtmlCache = false;
    String source;
    /**
     * Taken once at construction, so parser uses the cache present at that time. When that cache
     * was null, parser skips both caching and AskModel building.
     */
    AskCache cache;

    List<ChannelModel> doc_models = new ArrayList<ChannelModel>();
    List<Doc> docs = new ArrayList<Doc>();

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
        return asks.size();
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public List<Ask> getTimeLine() {
        return asks;
    }

    public List<AskModel> getAskModels() {
        return ask_models;
    }

    public List<ChannelModel> getChannelModels() {
        return doc_models;
    }

    static public final List<String> REQ_LITE = new ArrayList<String>();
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

    static public final List<String> REQ_DOC_LITE = new ArrayList<String>();
    static {
        REQ_DOC_LITE.add("did");
        REQ_DOC_LITE.add("title");
        REQ_DOC_LITE.add("summary");
        REQ_DOC_LITE.add("read_count");
        REQ_DOC_LITE.add("thumbnail");
        REQ_DOC_LITE.add("time");
        REQ_DOC_LITE.add("source");
    }

    public SearchRsp(String s) {
        source = s;
        cache = CacheMgr.getAskCache();
    }

    @Override
    protected int parser(String response) {
        // Cancellation is checked only here, before any parsing starts.
        if (isCanceled()) {
            return -1;
        }

        // Text outside the outermost braces is dropped, and a reply with no "{" makes substring
        // throw.
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

        JsonReader reader = new JsonReader(new StringReader(response));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (name.equals("reason")) {
                    reason = reader.nextString();
                } else if (name.equals("asks")) {
                    Ask.parse(reader, asks);
                } else if (name.equals("docs")) {
                    Doc.parser(reader, docs);
                } else if (name.equals("ads")) {
                    Ad.parser(reader, ads);
                } else if (name.equals("ad")) {
                    // 这里可以直接解析为广告
                    Ad item = Ad.parser(reader);
                    ADCache adCache = CacheMgr.getADCache();
                    // A null banner is ignored.
                    if (item != null) {
                        adCache.putBanner(item);
                    }
                } else if (name.equals("notices")) {
                    Notice.parser(reader, notices);
                } else if (name.equals("start_index")) {
                    start_index = Long.parseLong(reader.nextString());
                } else {
                    // Unknown keys are skipped whatever their value type.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();

            int size = asks.size();
            if (size > 0) {
                top_id = asks.get(0).getTime() / 1000;
                bottom_id = asks.get(size - 1).getTime() / 1000;

                if (cache != null) {
                    for (int i = 0; i < size; ++i) {
                        cache.put(asks.get(i));
                        ask_models.add(new AskModel(asks.get(i)));
                    }
                }

            }

            if (docs.size() > 0) {
                int doc_size = docs.size();

                for (int i = 0; i < doc_size; ++i) {
                    // Every doc model gets the same label, which is read from the app context once
                    // for each doc.
                    doc_models.add(new ChannelModel(docs.get(i), PregnantApp.mContext.getString(R.string.searched_docs)));
                }
            }

            // Insert an ad model every 20 asks
            final int doc_size = this.ads.size();
            final int ask_size = asks.size();
            ADCache adCache = CacheMgr.getADCache();
            // num is a position in ask_models that counts inserted ads as well as asks. doc_size
            // here is the ad count, not the doc count.
            int num = 0;
            int doc_index = 0;

            // storage contents
            if (this.ads.size() > 0) {
                // All ads go to the content cache even when fewer are interleaved: 5 ads with 30
                // asks store all 5 but insert only 2, at num 0 and 20.
                adCache.putContent(this.ads);
            }

            // The iterator's next is never called, so hasNext only stops the loop when ask_models
            // is empty, as happens when the cache was null. The real bounds are the ask count and
            // the ad count. With 45 asks and 3 ads, the ads land at indices 0, 20 and 40, leaving
            // 19 asks between neighbouring ads.
            for (Iterator<AskModel> iter = ask_models.iterator(); iter.hasNext(); ) {
                if ( (num >= ask_size) || (doc_index >= doc_size) ) {
                    break;
                }
                if ( (doc_size > 0) && (num % 20 == 0)) {
                    if (doc_index >= doc_size) {
                        continue;
                    }
                    Ad doc = this.ads.get(doc_index++);
                    if (doc != null) {
                        ask_models.add(num, new AskModel(doc));
                    }
                }
                num++;
                continue;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught, so a non-numeric ret or start_index throws
            // NumberFormatException out of parser.
            return -1;
        }

        return 0;
    }
}
