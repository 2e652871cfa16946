/*
 * Receives an upload token and starts the upload it was fetched for: either a user head image
 * upload or the multi-image upload of a post tag. The first constructor fixes the type to
 * TYPE_USER_HEAD, and the second takes the tag and the type.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.base.BasePostTag;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.req.QiniuUptokenReq;

import java.io.File;

public class QiniuUptokenCallback extends OnResponseCallback<QiniuUptokenRsp> {

	File file;
	User user;
	String type;
	OnResponseCallback<RetRsp> callback;

	BasePostTag tag;
	
	public QiniuUptokenCallback(OnResponseCallback<RetRsp> callback, File file,
								User user) {
		super(new QiniuUptokenRsp(QiniuUptokenReq.TYPE_USER_HEAD));
		this.file = file;
		this.user = user;
		type = QiniuUptokenReq.TYPE_USER_HEAD;
		this.callback = callback;
	}
	
	public QiniuUptokenCallback(BasePostTag tag, String type) {
		super(new QiniuUptokenRsp(type));
		this.tag = tag;
		this.type = type;
	}
	
	@Override
	public void OnSuccess(QiniuUptokenRsp rsp) {
		// The type is compared ignoring case. The head upload always passes "png" as its mime, and
		// the post upload gets the QiniuToken that the response built during parsing.
		if(mode.ret == 0) {
			if(type.equalsIgnoreCase(QiniuUptokenReq.TYPE_USER_HEAD)) {
				RequestApi.QiniuUploadUserHeadReq(file, user, callback, 
						rsp.uptoken, rsp.domain, rsp.path, "png");
			} else if(type.equalsIgnoreCase(QiniuUptokenReq.TYPE_ASK_IMGE)) {
				RequestApi.QiniuUploadMutiImagesReq(tag, rsp.token);
			}
		}
	}

	@Override
	public void OnError(BaseError error) {
		
	}

}
