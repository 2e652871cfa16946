/*
 * Parses a user reply with a streaming reader, taking ret, reason and a user object and skipping
 * any other key. A parsed User replaces the default one, which getUser returns otherwise. REQ_LITE
 * is a public list of user field names.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.data.User;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class UserRsp extends BaseResponse implements Serializable {
    static public final List<String> REQ_LITE = new ArrayList<String>();

    static {
        REQ_LITE.add("user_id");
        REQ_LITE.add("user_name");
        REQ_LITE.add("nick_name");
        REQ_LITE.add("user_email");
        REQ_LITE.add("user_mobile");
        REQ_LITE.add("isadmin");
        REQ_LITE.add("user_head");
        REQ_LITE.add("baby_birthday");
        REQ_LITE.add("device_uuid");
        REQ_LITE.add("mmenia_time");
        REQ_LITE.add("user_type");
        REQ_LITE.add("status");
    }

    /**
     * Starts as an empty User and is replaced only by a non-null parse result, so getUser never
     * returns null.
     */
    protected User user = new User();

    public User getUser() {
        return user;
    }

    @Override
    protected int parser(String response) {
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
                } else if (name.equals("user")) {
                    User p = User.parse(reader);
                    // A null user aborts with -1, leaving any later keys unread and the previous
                    // user in place.
                    if (p == null) return -1;
                    this.user = p;
                } else if (name.equals("reason")) {
                    reason = reader.nextString();
                } else {
                    // Unknown keys are skipped whatever their value type.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is only printed, so 0 comes back even after a partial read, and callers
        // have to go by ret.
        return 0;
    }
}
