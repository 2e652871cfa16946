/*
 * Parses with a streaming JsonReader, filling ret and reason and returning 0, or -1 when the
 * reader fails.
 */
package com.zenvomex.base.net;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

/**
 * A reply of only {"ret": n, "reason": "..."}; any other key is skipped.
 */
public class RetRsp extends BaseResponse {
    public RetRsp() {
        super();
    }

    @Override
    protected int parser(String response) {
        // Keeps the outermost braces and what lies between, dropping any text around them; with no
        // '{' substring throws, which BaseRequest turns into an error.
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(response));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("ret")) {
                    // nextString takes both 0 and "0"; a non-numeric value throws from parseLong.
                    ret = Long.parseLong(reader.nextString());
                } else if (name.equals("reason")) {
                    reason = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}
