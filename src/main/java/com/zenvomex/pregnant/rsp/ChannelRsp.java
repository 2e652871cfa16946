/*
 * Parses one page of a channel's feed, which holds documents, notices, an ad list, a single banner
 * ad and paging numbers. After the read, the ads go to ADCache. The docs are rendered to HTML and
 * stored in ChannelCache under the channel's key, and a list of ChannelModel rows mixes ads in
 * among the docs. Notice HTML is stored in HtmlCache under a fresh id that getNoticeId returns.
 * The channel given to the constructor supplies the cache key, the title for each doc row and the
 * input to the notice loader.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.cache.ChannelCache;
import com.zenvomex.pregnant.cache.HtmlCache;
import com.zenvomex.pregnant.channel.ChannelModel;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.jswrap.ChannelJsWrap;
import com.zenvomex.pregnant.resource.ResourceChannel;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ChannelRsp extends BaseResponse implements Serializable {
    public static final List<String> REQ_LITE = new ArrayList<String>();
    List<Doc> docs = new ArrayList<Doc>();
    /**
     * Stays empty unless docs were parsed and a ChannelCache exists.
     */
    String html = "";
    List<Notice> notices = new ArrayList<Notice>();
    List<Ad> ads = new ArrayList<Ad>();
    /**
     * Stays null unless an HtmlCache exists and notice HTML was stored; it is then the key of that
     * HTML in HtmlCache.
     */
    String notice_id = null;

    long total_count = 0;
    long start_index = 0;

    List<ChannelModel> models = new ArrayList<ChannelModel>();
    List<ChannelModel> notice_models = new ArrayList<ChannelModel>();
    ResourceChannel channel;

    static {
        REQ_LITE.add("did");
        REQ_LITE.add("title");
        REQ_LITE.add("summary");
        REQ_LITE.add("read_count");
        REQ_LITE.add("thumbnail");
        REQ_LITE.add("time");
        REQ_LITE.add("source");
    }

    public ChannelRsp(ResourceChannel channel, String rsp) {
        super(rsp);
        this.channel = channel;
    }

    public long getTotalCount() {
        return total_count;
    }

    public long getStartIndex() {
        return start_index;
    }

    public List<ChannelModel> getNotices() {
        return notice_models;
    }

    public List<ChannelModel> getModels() {
        return models;
    }

    public String getHtml() {
        return html;
    }

    public String getNoticeId() {
        return notice_id;
    }

    public List<Doc> getDocs() {
        return docs;
    }

    @Override
    protected int parser(String jsonString) {
        String content = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(content));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (key.equals("reason")) {
                    reason = reader.nextString();
                } else if (key.equals("ads")) {
                    Ad.parser(reader, ads);
                } else if (key.equals("notices")) {
                    Notice.parser(reader, notices);
                } else if (key.equals("docs")) {
                    Doc.parser(reader, docs);
                } else if (key.equals("ad")) {
                    // A single "ad" object goes to ADCache's banner slot at once, while the "ads"
                    // array is cached only after the whole body has been read.
                    Ad ad=Ad.parser(reader);
                    ADCache adCache = CacheMgr.getADCache();
                    if(ad!=null)adCache.putBanner(ad);
                } else if (key.equals("total_count")) {
                    total_count = Long.parseLong(reader.nextString());
                } else if (key.equals("start_index")) {
                    start_index = Long.parseLong(reader.nextString());
                } else {
                    reader.nextString();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int count = docs.size();

        ADCache adCache = CacheMgr.getADCache();
        // The ad list is handed to ADCache whenever it is not empty, even when no docs came back.
        if(ads.size()>0)adCache.putContent(ads);

        ChannelCache channelCache = CacheMgr.getChannelCache();

        // With no docs, html, models and notice_models all stay empty, even if notices were
        // parsed.
        if (count > 0) {

            if (channelCache != null) {
                html = ChannelJsWrap.toHtml(docs,ads);
                channelCache.put(channel.getKey(), html);
            }

            // insert an ad after every 5 docs, cycling through the available ads
            int adCount = ads.size();
            int ad_index = 0;
            int ad_pos = 0;
            for (Doc doc : docs) {
                // With 12 docs and 1 ad, ad 0 is added before the 6th doc and again before the
                // 11th doc, because ad_pos wraps back to 0 after each use, which gives 14 rows;
                // with no ads, adCount is 0 and no ad row is added.
                if (ad_index > 0 && ad_index % 5 == 0 && adCount > 0 && ad_pos < adCount) {
                    models.add(new ChannelModel(ads.get(ad_pos)));
                    ad_pos++;
                }
                if (ad_pos >= adCount) ad_pos = 0;
                ad_index++;
                models.add(new ChannelModel(doc,channel.getTitle()));
            }

            for (Notice notice : notices) {
                notice_models.add(new ChannelModel(notice));
            }
        }
        HtmlCache htmlCache = CacheMgr.getHtmlCache();
        if(htmlCache!=null) {
            if (notices.size() > 0) {
                // The id is the result of DigestUtils.getStringMD5 over the ChannelCache name plus
                // the current time in milliseconds, so each parse stores its notice HTML under a
                // new key.
                notice_id = DigestUtils.getStringMD5(channelCache.getName() + System.currentTimeMillis());
                String html = ChannelJsWrap.toHtml(notices) + ChannelJsWrap.loadNotice(channel);
                htmlCache.put(notice_id, html);
            } else {
                // When no notices were parsed, an id is made only if loadNotice returns non-empty
                // HTML for this channel.
                String html = ChannelJsWrap.loadNotice(channel);
                if(html!=null&&html.length()>0) {
                    notice_id=DigestUtils.getStringMD5(channelCache.getName() + System.currentTimeMillis());
                    htmlCache.put(notice_id, html);
                }
            }
        }
        // Returns 0 in every case.
        return 0;
    }
}
