/*
 * Parses a vaccine schedule reply. The "data" value is read into Notification entries by
 * Notification.parseVaccines, ret and reason are kept, and other keys are skipped. When at least
 * one entry was read, the list is passed to Notification.appendVaccineNotification. The return
 * code reports whether entries exist, not the server status.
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

/**
 * 疫苗接种表回Response
 */
public class VaccinesRsp extends BaseResponse implements Serializable {
    static public final List<String> REQ_LITE = new ArrayList<String>();

    static {
        REQ_LITE.add( "id" );
        REQ_LITE.add( "begin_time" );
        REQ_LITE.add( "expire_time" );
        REQ_LITE.add( "frequence" );
        REQ_LITE.add( "version" );
        REQ_LITE.add( "showtype" );
        REQ_LITE.add( "text" );
    }

    protected List<Notification> list = new ArrayList< Notification >();
    Notification shownow;

    public List<Notification> getNotifications() {
        return list;
    }

    public Notification getShowNow() {
        return shownow;
    }

    @Override
    protected int parser(String response) {
        // Text before the first "{" and after the last "}" is removed, and a reply with no "{"
        // makes substring throw.
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

        JsonReader reader = new JsonReader(new StringReader(response));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (name.equals("data")) {
                    Notification.parseVaccines(reader, list);
                } else if (name.equals("reason")) {
                    reason = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // A read error is only printed, and the entries parsed before it still reach the size
            // check below.
            e.printStackTrace();
        }

        // The result depends only on the list size: a reply with ret 0 and empty data returns 1,
        // while one with a nonzero ret and two entries returns 0.
        if (list.size() > 0) {
            Notification.appendVaccineNotification( list );

            return 0;
        }
        else {
            return 1;
        }
    }
}
