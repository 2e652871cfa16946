/*
 * Parses an upload-token reply by reading "token" and "objectName" from its "data" object with
 * org.json. Success sets ret to 0 and returns 0; a JSON error returns -1.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseResponse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OsmTokenRsp extends BaseResponse implements Serializable {
	String objectName;
	String uploadToken;
	String type;
	
	public OsmTokenRsp(String type) {
		super();
		this.type = type;
	}
	
	@Override
	protected int parser(String response) {
		try {
			JSONObject ob = new JSONObject(response).getJSONObject("data");
			// optString returns an empty string for a missing key instead of throwing, so only a
			// missing "data" object or invalid JSON fails.
			uploadToken = ob.optString("token");
			objectName = ob.optString("objectName");
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		// ret is set only here; after a JSON error it keeps its earlier value.
		ret = 0;
		return 0;
	}
}
