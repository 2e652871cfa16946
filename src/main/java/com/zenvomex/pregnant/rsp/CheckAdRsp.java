/*
 * Parses the ads for the position named by pos. When ret is 0, each ad is stored in ADCache under
 * pos with its index appended, and the number of ads is stored for pos. getCount reports how many
 * ads were parsed.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.data.Ad;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class CheckAdRsp extends BaseResponse implements Serializable{

    List<Ad> ads=new ArrayList<Ad>();
    String pos;

    public CheckAdRsp(String pos) {
        this.pos=pos;
    }

    public int getCount(){
        return ads.size();
    }

    public String getPos(){
        return pos;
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
                } else if (key.equals("ads")) {
                    Ad.parser(reader,ads);
                }else if(key.equals("reason")){
                    reason=reader.nextString();
                }else {
                    reader.nextString();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            ads.clear();
            // A read error empties ads and is rethrown as IllegalStateException, so no ad from a
            // partial read reaches the cache.
            throw new IllegalStateException(e);
        }

        if(ret == 0){
            ADCache adCache= CacheMgr.getADCache();
            // For pos "x" and three ads, the keys are "x_0", "x_1" and "x_2", and the count stored
            // for "x" is 3; with no ads, putCount is not called at all.
            long index=ads.size();
            int i=0;
            for (Ad ad : ads) {
                adCache.put(pos+"_"+i, ad);
                i++;
            }
            if(index>0)adCache.putCount(pos, index);
        }

        return 0;
    }
}
