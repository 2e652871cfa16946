/*
 * Parses a reply carrying a "ret" code, a "reason" and a new "user_head" value, which getUserHead
 * returns; nothing outside this object is changed.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class ChangeUserHeadRsp extends BaseResponse implements Serializable {

    public String user_head;

    public ChangeUserHeadRsp() {

    }

    public String getUserHead() {
        return user_head;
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
                } else if (key.equals("user_head")) {
                    user_head = reader.nextString();
                } else {
                    // The value of any other key is read with nextString and discarded.
                    reader.nextString();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns 0 in every case, even after a read error, so the outcome is carried only by ret
        // and reason.
        return 0;
    }

}
