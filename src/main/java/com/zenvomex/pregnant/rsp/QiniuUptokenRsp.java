/*
 * Parses the upload-token reply and registers the resulting QiniuToken in the shared QiniuToken
 * map under the requested type, so later uploads can look it up.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.base.QiniuToken;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class QiniuUptokenRsp extends BaseResponse implements Serializable {
	String type;
	String uptoken;
	QiniuToken token;
	String domain;
	String path;
	
	public QiniuUptokenRsp(String type) {
		this.type = type;
	}
	
	@Override
	protected int parser(String json) {
		// Keeps only the text from the first "{" to the last "}", dropping anything around the
		// JSON object.
		String jdata = json.substring(json.indexOf("{"),
				json.lastIndexOf("}") + 1);
		JsonReader reader = new JsonReader(new StringReader(jdata));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("ret")) {
					ret = Long.parseLong(reader.nextString());
				} else if (tagName.equals("reason")) {
					reason = reader.nextString();
				} else if (tagName.equals("uptoken")) {
					uptoken = reader.nextString();
				} else if (tagName.equals("domain")) {
					domain = reader.nextString();
				} else if (tagName.equals("path")) {
					path = reader.nextString();
				}  else {
					// Any other field is read as a string and discarded.
					reader.nextString();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns -1 before any token is built or stored.
			return -1;
		}
		token = new QiniuToken(type, uptoken, domain, path);
		// Replaces any token stored earlier for the same type.
		QiniuToken.put(type, token);
		return 0;
	}
}
