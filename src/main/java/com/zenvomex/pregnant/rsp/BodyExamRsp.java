/*
 * Parses a reply holding a "ret" code, a "reason" and a "data" payload of notifications.
 * Notification.parseExam reads the "data" value into the list. When the list is not empty, the
 * list is passed on to Notification.appendExamNotification.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.data.Notification;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class BodyExamRsp extends BaseResponse implements Serializable {
    public static final List<String> REQ_LITE = new ArrayList<String>();

    Notification shownow;
    protected List<Notification> list = new ArrayList<Notification>();

    static {
        REQ_LITE.add("id");
        REQ_LITE.add("begin_time");
        REQ_LITE.add("expire_time");
        REQ_LITE.add("frequence");
        REQ_LITE.add("version");
        REQ_LITE.add("showtype");
        REQ_LITE.add("text");
    }

    public BodyExamRsp() {
    }

    public List<Notification> getNotifications() {
        return list;
    }

    public Notification getShowNow() {
        return shownow;
    }

    @Override
    protected int parser(String jsonString) {
        // Keeps only the text from the first "{" to the last "}", which drops any prefix or suffix
        // around the JSON object; a body with no braces makes substring throw
        // StringIndexOutOfBoundsException, which this method does not catch.
        String content = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(content));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (key.equals("data")) {
                    Notification.parseExam(reader, list);
                } else if (key.equals("reason")) {
                    reason = reader.nextString();
                } else {
                    // Unknown keys are skipped whatever their value type.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns 0 when at least one notification was parsed and 1 otherwise, so an empty "data"
        // value and a read error before "data" both give 1.
        if (list.size() > 0) {
            Notification.appendExamNotification(list);
            return 0;
        }
        return 1;
    }
}
