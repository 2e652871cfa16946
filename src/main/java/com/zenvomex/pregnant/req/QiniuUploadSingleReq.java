/*
 * Uploads one file to Qiniu on the thread pool and reports the outcome to a callback whose model
 * object is a QiniuUploadRsp. The constructor fixes the key prefix, and run starts the upload. On
 * success the completion handler fills in the model's hash, path, mime and domain before calling
 * OnSuccess; on failure it calls OnError.
 */
package com.zenvomex.pregnant.req;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.rsp.QiniuUploadRsp;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class QiniuUploadSingleReq {
	private static String TAG = QiniuUploadSingleReq.class.getSimpleName();
	private String uptoken = "";
	private String path = "";
	private String domain = "";
	private String mime = "";
	UploadManager upMgr = new UploadManager();
	OnResponseCallback<QiniuUploadRsp> rsp;
	protected final Gson gson = new Gson();
	private File file;

	public QiniuUploadSingleReq(OnResponseCallback<QiniuUploadRsp> rsp,
			String uptoken, File file, String path, String domain, String mime) {
		this.uptoken = uptoken;
		this.rsp = rsp;
		this.file = file;
		/**
		 * 图片 mime  
		 * 视频
		 * 音频
		 * 文档
		 */
		this.path = new StringBuilder(String.valueOf(path)).append('.').
					append(mime).toString();
		this.domain = domain;
		this.mime = mime;
	}

	public void run() throws IOException {
		ThreadPool.execute(new UploadTask(file));
	}

	class UploadTask implements Runnable {
		File file;

		UploadTask(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			String key = new StringBuilder(path).
							append(".").append(FileHelper.getFileSuffix(file.toString())).toString();
			upload(file, key, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info,
						JSONObject resp) {
					if(info.isOK()) {
						String hash= resp.optString("hash","");
						String domain = QiniuUploadSingleReq.this.domain;
						// Fills the callback's own model object rather than a new one, and sets
						// ret to 0 so a callback that checks mode.ret sees success.
						QiniuUploadRsp rsp_user = (QiniuUploadRsp)QiniuUploadSingleReq.this.rsp.mode;
						rsp_user.setHash(hash);
						rsp_user.setRet(0L);
						rsp_user.setPath("/" + key);
						rsp_user.setMime("image/"+FileHelper.getFileSuffix(file.toString()));
						rsp_user.setDomain(domain);
						QiniuUploadSingleReq.this.rsp.OnSuccess(rsp_user);
					} else {
						QiniuUploadSingleReq.this.rsp.OnError(new BaseError());
					}
				}
			});
		}

		
		public void upload(File file, String key, com.qiniu.android.storage.UpCompletionHandler onCompletionCallback) {
			upMgr.put(file, key, uptoken, onCompletionCallback, null);
		}
	}
}
