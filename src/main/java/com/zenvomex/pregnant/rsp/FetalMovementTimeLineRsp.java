/*
 * Reads a fetal-movement timeline reply: the status code and reason go into the inherited fields,
 * and the "datas" value is handed to FetalMovement.parser, which appends records to timeline.
 * getTimeLine returns that same ArrayList, so the caller sees records appended by parsing.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.record.FetalMovement;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class FetalMovementTimeLineRsp extends BaseResponse implements Serializable {
	ArrayList<FetalMovement> timeline = new ArrayList<FetalMovement>();
	/**
	 * Static list filled once with "id", "user_id", "start_time", "peroid", "count" and "user",
	 * shared by all instances.
	 */
	public final static List<String> REQ_LITE = new ArrayList<String>();
	static {
		REQ_LITE.add("id");
		REQ_LITE.add("user_id");
		REQ_LITE.add("start_time");
		REQ_LITE.add("peroid");
		REQ_LITE.add("count");
		REQ_LITE.add("user");
	}
	
	public ArrayList<FetalMovement> getTimeLine() {
		return timeline;
	}
	
	@Override
	protected int parser(String response) {
		// Cuts the reply down to its outermost braces before streaming it.
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
		JsonReader jr = new JsonReader(new StringReader(response));
		try {
			jr.beginObject();
			while (jr.hasNext()) {
				String name = jr.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(jr.nextString());
				} else if (name.equals("reason")) {
					reason = jr.nextString();
				} else if (name.equals("datas")) {
					FetalMovement.parser(jr, timeline);
				} else {
					jr.nextString();
				}
			}
			jr.endObject();
			jr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Always 0, even after an IOException; check ret for the server result.
		return 0;
	}
}
