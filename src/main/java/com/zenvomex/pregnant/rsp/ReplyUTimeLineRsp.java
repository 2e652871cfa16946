/*
 * Parses a reply-timeline JSON reply with a streaming reader, filling ret, reason, the reply list,
 * the ask, ads, notices and total_count from top-level keys. After the read, the first and last
 * replies give top_time and bottom_time in seconds. Each reply is stored in the reply cache and
 * gets a ReplyModel, and the ask, when present, goes to the ask cache. The getters return these
 * results once parser has run.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.ReplyCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.data.Reply;
import com.zenvomex.pregnant.fragment.ReplyModel;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ReplyUTimeLineRsp extends BaseResponse implements Serializable {
    Ask ask;
    List<Reply> timeline = new ArrayList<Reply>();
    List<Notice> notices = new ArrayList<Notice>();
    List<Ad> ads = new ArrayList<Ad>();
    /**
     * Filled only when CacheMgr has a reply cache, so it can be empty while timeline holds
     * replies.
     */
    List<ReplyModel> models = new ArrayList<ReplyModel>();

    /**
     * Both times are reply times divided by 1000, and they stay 0 when no replies arrive.
     */
    long top_time = 0;
    long bottom_time = 0;
    long total_count = 0;

    public List<Reply> getTimeLine() {
        return timeline;
    }

    public List<ReplyModel> getModels() {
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

    static public final List<String> REQ_LITE = new ArrayList<String>();
    /**
     * Holds the same names as REQ_LITE, with "ask" added before "source".
     */
    static public final List<String> REQ_WITH_ASK = new ArrayList<String>();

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

    @Override
    protected int parser(String response) {
        // Drops anything before the first "{" and after the last "}", so "x{...}y" becomes
        // "{...}". A reply with no "{" makes indexOf return -1, and substring then throws.
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

        JsonReader reader = new JsonReader(new StringReader(response));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("ret")) {
                    // nextString also returns numeric tokens as text, so ret may arrive as a JSON
                    // number or as a quoted number. A non-numeric value throws
                    // NumberFormatException, which is not caught here.
                    ret = Long.parseLong(reader.nextString());
                } else if (name.equals("reason")) {
                    reason = reader.nextString();
                } else if (name.equals("replys")) {
                    Reply.parse(reader, timeline);
                } else if (name.equals("ask")) {
                    ask = Ask.parse(reader);
                } else if (name.equals("ads")) {
                    Ad.parser(reader, ads);
                } else if (name.equals("notices")) {
                    Notice.parser(reader, notices);
                } else if (name.equals("total_count")) {
                    total_count = Long.parseLong(reader.nextString());
                } else {
                    // Unknown keys are consumed with nextString, which accepts only strings and
                    // numbers. An object, array, boolean or null under an unknown key makes the
                    // reader throw.
                    reader.nextString();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            // Read failures come out as an unchecked exception rather than as a return code.
            throw new IllegalStateException("Unable to parse reply timeline", e);
        }
        {
            int size = timeline.size();
            if (size > 0) {
                // For example, a first reply time of 12345678 gives a top_time of 12345.
                top_time = timeline.get(0).getTime() / 1000;
                bottom_time = timeline.get(size - 1).getTime() / 1000;
            }

            ReplyCache cache = CacheMgr.getReplyCache();
            AskCache askCache = CacheMgr.getAskCache();
            if ( (cache != null) && size > 0) {
                for (int i = 0; i < size; ++i) {
                    cache.put(timeline.get(i));
                    models.add(new ReplyModel(timeline.get(i)));
                }
                // The cache is saved once after all the puts rather than after each reply.
                cache.save();
            }

            if ( (ask != null) && (askCache != null) ) {
                askCache.put( ask );
            }
        }
        // Reaching this point always returns 0, so the server's outcome is found only in ret.
        return 0;
    }
}
