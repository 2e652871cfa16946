/*
 * Parses a bind reply into the user field inherited from UserRsp, plus ret, reason and an auth
 * code. After the text is trimmed to its outer braces, the top-level object is read key by key and
 * any other key is skipped.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.zenvomex.pregnant.data.User;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class BindRsp extends UserRsp implements Serializable {
	private static final String TAG = BindRsp.class.getSimpleName();
	
	String authcode;
	public String getAuthcode() {
		return authcode;
	}
	
	@Override
	public int parser(String response) {
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
		JsonReader reader = new JsonReader(new StringReader(response));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("ret")) {
					ret = Long.parseLong(reader.nextString());
				} else if (name.equals("user")){
					user = User.parse(reader);
				} else if (name.equals("reason")) {
					reason = reader.nextString();
				} else if (name.equals("authcode")) {
					authcode = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns 0 even when reading failed, and the fields read up to that point keep their
		// values.
		return 0;
	}

}
