/*
 * Reads an upload reply from JSON and returns -1 on failure. If "data" is not an array, the single
 * file's domain, path and mime go into this object's fields. If it is an array, each entry becomes
 * a FilePostRsp added to the post tag, and the i-th entry gets the i-th local image of an ask or
 * answer tag.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.base.AnswerPostTag;
import com.zenvomex.pregnant.base.AskPostTag;
import com.zenvomex.pregnant.base.BasePostTag;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OSM upload server's answer. One file: {"ret":0,"data":{"domain","path","mime"}}. Several
 * files: "data" is an array in upload order, and each entry is added to the post tag with the
 * local image it belongs to.
 */
public class OsmUploadRsp extends BaseResponse {
	File file;
	BasePostTag tag;
	String domain = "";
	String path = "";
	String mime = "";

	public OsmUploadRsp(File file) {
		super();
		this.file = file;
	}

	public OsmUploadRsp(BasePostTag tag) {
		super();
		this.tag = tag;
	}

	public String getDomain() {
		return domain;
	}

	public String getPath() {
		return path;
	}

	public String getMime() {
		return mime;
	}

	@Override
	protected int parser(String response) {
		try {
			JSONObject ob = new JSONObject(response);
			// The default of -1 makes a reply without ret count as a failure.
			ret = ob.optLong("ret", -1);
			reason = ob.optString("reason");
			if (ret != 0) {
				return -1;
			}
			JSONArray files = ob.optJSONArray("data");
			if (files == null) {
				// getJSONObject throws when "data" is missing or not an object, which ends in the
				// -1 below.
				JSONObject data = ob.getJSONObject("data");
				domain = data.optString("domain");
				path = data.optString("path");
				mime = data.optString("mime");
			} else {
				List<String> images = null;
				if (tag instanceof AskPostTag) {
					images = ((AskPostTag) tag).images;
				} else if (tag instanceof AnswerPostTag) {
					images = ((AnswerPostTag) tag).images;
				}
				for (int i = 0; i < files.length(); i++) {
					JSONObject data = files.getJSONObject(i);
					BasePostTag.FilePostRsp rsp = new BasePostTag.FilePostRsp();
					rsp.domain = data.optString("domain");
					rsp.path = data.optString("path");
					rsp.mime = data.optString("mime");
					// Entries beyond the image count keep no local path; with 3 entries and 2
					// images, the third has none.
					if (images != null && i < images.size()) {
						rsp.local_path = images.get(i);
					}
					tag.addFileRsp(rsp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
}
