/*
 * Receives the reply to an upload-token request and starts the matching upload through RequestApi,
 * passing the token and object name from the reply. The type picks the path. The avatar
 * constructor supplies a file, user and callback for a user-avatar upload. The other constructor
 * supplies a post tag for the image upload.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.base.BasePostTag;
import com.zenvomex.pregnant.data.User;

import java.io.File;

public class OsmTokenCallback extends OnResponseCallback<OsmTokenRsp> {
	User user;
	File file;
	BasePostTag tag;
	String type;
	OnResponseCallback<RetRsp> callback;
	/**
	 * With this constructor, file, user and callback stay null and are passed as such to the
	 * upload request.
	 */
	public OsmTokenCallback(BasePostTag tag, String type) {
		super(new OsmTokenRsp(type));
		this.tag = tag;
		this.type = type;
	}
	
	public OsmTokenCallback(OnResponseCallback<RetRsp> callback, File file, User user) {
		super(new OsmTokenRsp(OsmTool.userAvatar));
		this.file = file;
		this.user = user;
		this.type = OsmTool.userAvatar;
		this.callback = callback;
	}
	@Override
	public void OnSuccess(OsmTokenRsp rsp) {
		// ret is read from mode, the response handed to the superclass constructor, while the
		// token and object name come from the rsp argument.
		if (mode.ret == 0) {
			// Nothing is sent when ret is nonzero or the type matches neither constant.
			if (type.equalsIgnoreCase(OsmTool.userAvatar)) {
				RequestApi.OsmUploadUserAvatarReq(file, user, callback, rsp.uploadToken, rsp.objectName, type);
			} else if (type.equalsIgnoreCase(OsmTool.askImage)) {
				RequestApi.OsmUploadMultiImagesReq(tag, user, callback, rsp.uploadToken, rsp.objectName, type);
			}
		}
	}

	@Override
	public void OnError(BaseError error) {
	}
}
