/*
 * Handles the result of a user head image upload. On success it stores the full image link on the
 * user, copies that user into the app's current user and syncs it. It then asks the server to
 * change the user's head with the uploaded path, domain and mime.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.req.QiniuUptokenReq;

import java.io.File;

public class QiniuUploadCallback extends OnResponseCallback<QiniuUploadRsp> {

	File file;
	User user;
	String type;
	OnResponseCallback<RetRsp> callback;
	
	public QiniuUploadCallback(OnResponseCallback<RetRsp> callback, File file,
								User user) {
		super(new QiniuUploadRsp(file));
		this.file = file;
		this.user = user;
		type = QiniuUptokenReq.TYPE_USER_HEAD;
		this.callback = callback;
	}
	
	@Override
	public void OnSuccess(QiniuUploadRsp rsp) {
		// Checks ret on the model object given to the constructor, not on the rsp argument.
		if(mode.ret == 0) {
			if(type.equalsIgnoreCase(QiniuUptokenReq.TYPE_USER_HEAD)) {
				// The link is domain followed by path, e.g. domain "d" and path "/h.png" give
				// "d/h.png".
				user.user_head = rsp.getDomain()+rsp.getPath();
				PregnantApp.mUser.copy(user);
				PregnantApp.mInstance.syncUser();
				RequestApi.ChangeUserHead(callback, rsp.getPath(), rsp.getDomain(),rsp.getMime());
			}
		}
	}

	@Override
	public void OnError(BaseError error) {
		
	}

}
