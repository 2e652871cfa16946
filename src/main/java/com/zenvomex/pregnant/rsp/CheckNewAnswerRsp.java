/*
 * Parses a reply carrying a "count" that getCount returns, a list of "ads", a "native_shop"
 * number, and "ret" and "reason". Each parsed ad goes to ADCache's banner slot, and the app's last
 * check time is then set to the current time.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.data.Ad;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class CheckNewAnswerRsp extends BaseResponse implements Serializable {

    /**
     * Stays 0 when the reply has no "count" key.
     */
    public long count;
    List<Ad> ads=new ArrayList<Ad>();
    long user_native_shop=0;

    public CheckNewAnswerRsp() {

    }

    public long getCount(){
        return count;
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
                } else if (key.equals("count")) {
                    count = Long.parseLong(reader.nextString());
                } else if (key.equals("reason")) {
                    reason = reader.nextString();
                } else if (key.equals("ads")) {
                    Ad.parser(reader,ads);
                } else if(key.equals("native_shop")){
                    // Read with Long.parseLong, so a value that is not an integer throws
                    // NumberFormatException, as it does for "ret" and "count".
                    user_native_shop=Long.parseLong(reader.nextString());
                }else {
                    reader.nextString();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each ad is passed to putBanner in list order, whatever ret holds.
        if(ads.size()>0){
            ADCache adCache=CacheMgr.getADCache();
            for (Ad ad : ads) {
                adCache.putBanner(ad);
            }
        }

        // Runs after every parse, including one with a read error or a non-zero ret.
        PregnantApp.setLastCheckNewAnswerTime(System.currentTimeMillis());

        return 0;
    }
}
