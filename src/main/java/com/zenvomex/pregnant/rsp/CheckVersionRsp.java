/*
 * Parses a version check reply into public fields: the offered version_code, its release_note and
 * a url, plus "ret" and "reason". No other state is touched.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class CheckVersionRsp extends BaseResponse implements Serializable {

    /**
     * Each of these fields keeps its default, 0 or null, when its key is absent from the reply.
     */
    public long version_code;
    public String release_note;
    public String url;

    public CheckVersionRsp() {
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
                } else if (key.equals("version_code")) {
                    version_code = Long.parseLong(reader.nextString());
                } else if (key.equals("release_note")) {
                    release_note = reader.nextString();
                } else if (key.equals("url")) {
                    url = reader.nextString();
                }else if (key.equals("reason")) {
                    reason = reader.nextString();
                } else {
                    reader.nextString();
                }
            }
            reader.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns 0 even after a read error, and any fields read before the error stay in place.
        return 0;
    }
}
