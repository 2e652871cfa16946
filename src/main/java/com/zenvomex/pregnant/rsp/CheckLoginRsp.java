/*
 * Parses a login check reply holding a "ret" code, a "reason", the "user" and a startup "ad". The
 * ad is put in ADCache's startup slot whenever one was parsed. The parsed user is copied into the
 * app-wide user and synced only when the whole body was read without error and ret is 0.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.User;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class CheckLoginRsp extends UserRsp implements Serializable {

    private static final String TAG = CheckLoginRsp.class.getSimpleName();

    Ad ad;

    public CheckLoginRsp() {
    }

    @Override
    public int parser(String jsonString) {
        String content = jsonString.substring(
                jsonString.indexOf("{"),
                jsonString.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(
                content));
        boolean complete = false;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (key.equals("user")) {
                    user = User.parse(reader);
                }else if(key.equals("reason")){
                    reason=reader.nextString();
                } else if (key.equals("ad")){
                    ad = Ad.parser(reader);
                } else if (key.equals("native_shop")) {
                    // The "native_shop" value is consumed with skipValue, which accepts any value
                    // type, while the values of other unknown keys are read with nextString.
                    reader.skipValue();
                } else {
                    reader.nextString();
                }
            }
            reader.endObject();
            reader.close();
            // Set only after endObject and close succeed, so a read error leaves it false and the
            // user is not copied.
            complete = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The ad is cached even when ret is not 0, or when the read failed after the ad had
        // already been parsed.
        if(null!=ad) {
            ADCache adCache = CacheMgr.getADCache();
            if(adCache!=null)adCache.putStartup(ad);
        }

        // The app user is replaced and synced only on ret 0 after a complete parse, unlike
        // CheckNoLoginRsp, which syncs whenever a user was parsed.
        if (complete && ret == 0) {
            PregnantApp.getUser_2().copy(user);
            PregnantApp.mInstance.syncUser();
        }

        return 0;
    }
}
