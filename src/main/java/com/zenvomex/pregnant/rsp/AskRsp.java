/*
 * Parses a reply carrying one question into an Ask, along with ret and reason. parser returns
 * early when the request has been canceled. Otherwise it trims the text to its outer braces and
 * reads the top-level object, skipping every key other than ret, reason and ask.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.data.Ask;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class AskRsp extends BaseResponse implements Serializable {
	
	public static final List<String> REQ_LITE = new ArrayList<String>();
	static {
		REQ_LITE.add("ask_id");
		REQ_LITE.add("content");
		REQ_LITE.add("keywords");
		REQ_LITE.add("images");
		REQ_LITE.add("source");
		REQ_LITE.add("time");
		REQ_LITE.add("reply_count");
		REQ_LITE.add("user");
	}
	
	long ask_id;
	String source;
	Ask ask;
	
	public Ask getAsk() {
		return ask;
	}
	
	public AskRsp(String source, long ask_id){
		super();
		this.ask_id = ask_id;
		this.source = source;
	}

	@Override
	protected int parser(String response){
		// A canceled request returns -1 before any text is read, leaving ask null.
		if (isCanceled()) {
			return -1;
		}
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
		JsonReader reader = new JsonReader(new StringReader(response));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(reader.nextString());
				} else if (name.equals("reason")){
					reason = reader.nextString();
				} else if (name.equals("ask")){
					ask = Ask.parse(reader);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// -1 signals a read failure; fields read before the failure keep their values.
			return -1;
		}
		return 0;
	}
}
