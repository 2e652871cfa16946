/*
 * Parses the reply to a check made without login, which holds "ret", "reason", an optional "user",
 * a startup "ad" and a list of "ads". A parsed user is copied into the app-wide user and synced.
 * Each listed ad goes to ADCache's banner slot, and the single ad goes to its startup slot.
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
import java.util.ArrayList;
import java.util.List;

public class CheckNoLoginRsp extends UserRsp implements Serializable {

    private static final String TAG = CheckNoLoginRsp.class.getSimpleName();

    /**
     * Holds the "ad" object that is cached as the startup ad; it is null when the key is absent or
     * Ad.parser returns null.
     */
    Ad ad;
    List<Ad> ads = new ArrayList<Ad>();

    public CheckNoLoginRsp() {
    }

    @Override
    public int parser(String jsonString) {
        String content = jsonString.substring(
                jsonString.indexOf("{"),
                jsonString.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(
                content));
        // UserRsp starts with an empty User; only a "user" key may replace the local one.
        user = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (key.equals("user")) {
                    user = User.parse(reader);
                } else if (key.equals("reason")) {
                    reason = reader.nextString();
                } else if (key.equals("ad")) {
                    ad = Ad.parser(reader);
                } else if (key.equals("ads")) {
                    Ad.parser(reader, ads);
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

        // The copy happens whenever a "user" key was read, whatever ret holds, and even if a later
        // read failed.
        if (user != null) {
            PregnantApp.getUser_2().copy(user);
            PregnantApp.mInstance.syncUser();
        }

        // Banner ads are cached before the startup ad, and both steps run regardless of ret.
        if (ads.size() > 0) {
            ADCache adCache = CacheMgr.getADCache();
            for (Ad ad : ads) {
                adCache.putBanner(ad);
            }
        }

        if(ad!=null){
            ADCache adCache= CacheMgr.getADCache();
            if(adCache!=null)adCache.putStartup(ad);
        }

        // Returns 0 in every case.
        return 0;
    }
}
