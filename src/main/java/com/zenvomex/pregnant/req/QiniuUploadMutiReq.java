/*
 * Uploads the images of a question or answer post to Qiniu one after another, then sends the post
 * itself with the uploaded file data. The constructor loads distinct local image paths into a
 * queue. Each call to run takes one path and hands an UploadTask to the thread pool, and each
 * successful upload's callback records the result on the tag and calls run again. When the queue
 * is empty, OnNext builds the update request from the tag's collected file results and adds it to
 * RequestApi.
 */
package com.zenvomex.pregnant.req;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.base.AnswerPostTag;
import com.zenvomex.pregnant.base.AskPostTag;
import com.zenvomex.pregnant.base.BasePostTag;
import com.zenvomex.pregnant.base.QiniuToken;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QiniuUploadMutiReq {
	private static String TAG = QiniuUploadMutiReq.class.getSimpleName();
	UploadManager upMgr = new UploadManager();

	private QiniuToken token;
	private final static int UP_QUEUE_SIZE = 5;
	/**
	 * Holds at most UP_QUEUE_SIZE (5) paths, and put waits while it is full; the contains check
	 * drops a path listed twice.
	 */
	BlockingQueue<String> upQueue = new ArrayBlockingQueue<String>(UP_QUEUE_SIZE);
	
	private BasePostTag tag;

	public QiniuUploadMutiReq(BasePostTag tag, QiniuToken token) {
		this.token = token;
		this.tag = tag;

		if(tag instanceof AskPostTag) {
			AskPostTag ask_post = (AskPostTag)tag;
			for(String pos:ask_post.images) {
				if(!upQueue.contains(pos)) {
					try {
						upQueue.put(pos);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else if(tag instanceof AnswerPostTag) {
			AnswerPostTag answer_post = (AnswerPostTag)tag;
			for(String pos:answer_post.images) {
				if(!upQueue.contains(pos)) {
					try {
						upQueue.put(pos);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
    }

	/**
	 * Runs once the uploads are done; for a question, a logged-in user gets AskUpdateReq and a
	 * guest gets AskUpdateNoLoginReq.
	 */
	private void OnNext() {
		if(tag instanceof AskPostTag) {
			AskPostTag ask_post = (AskPostTag)tag;
			List<BasePostTag.ImagePostReq> images = BasePostTag.toImagePostReq(ask_post.getFilesRsp());
			if(PregnantApp.isLogined()) {
				RequestApi.add(new AskUpdateReq(ask_post.rsp, ask_post.source,
						ask_post.content, images));
			} else {
				RequestApi.add(new AskUpdateNoLoginReq(ask_post.rsp, ask_post.source,
						ask_post.content, images));
			}
		} else if(tag instanceof AnswerPostTag) {
			AnswerPostTag answer_post = (AnswerPostTag)tag;
			List<BasePostTag.ImagePostReq> images = BasePostTag.toImagePostReq(answer_post.getFilesRsp());
			if(PregnantApp.isLogined()) {
				RequestApi.add(new AnswerUpdateReq(answer_post.rsp, answer_post.source,
						answer_post.ask_id, answer_post.reply_id,
						answer_post.content, images));
			} else {
				RequestApi.add(new AnswerUpdateReq(answer_post.rsp, answer_post.source,
						answer_post.ask_id, answer_post.reply_id,
						answer_post.content, images));
			}
		}
	}
	
	class UploadTask implements Runnable {
		String file;
		
		UploadTask(String file) {
			this.file = file;
		}

		@Override
		public void run() {
			// The key is the token's prefix, the current time in milliseconds and the file suffix,
			// e.g. path "ask/", time 1000 and suffix "jpg" give "ask/1000.jpg"; a null path
			// becomes the text "null".
			String key = new StringBuilder(String.valueOf(token.path)).
					append(System.currentTimeMillis()).
					append(".").
					append(FileHelper.getFileSuffix(file)).
					toString();
			upload(file, key, new com.qiniu.android.storage.UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject resp) {
					// A failed upload ends the chain: the post is not sent without that image, and
					// its callback gets the error.
					if(info.isOK()) {
						String hash= resp.optString("hash","");
						String domain = token.domain;
						BasePostTag.FilePostRsp rsp = new BasePostTag.FilePostRsp();
						// The stored path gets a leading slash, so "ask/1000.jpg" becomes
						// "/ask/1000.jpg", and the mime is an image type built from the suffix.
						rsp.path = "/"+key;
						rsp.local_path = file;
						rsp.mime = "image/"+FileHelper.getFileSuffix(file);
						rsp.hash = hash;
						rsp.domain = domain;
						tag.addFileRsp(rsp);
					} else {
						BaseError error = new BaseError(info.error);
						if(tag instanceof AskPostTag) {
							((AskPostTag)tag).rsp.OnError(error);
						} else if(tag instanceof AnswerPostTag) {
							((AnswerPostTag)tag).rsp.OnError(error);
						}
						return;
					}
					try {
						// Only a successful upload reaches here, so the next queued file starts
						// after this one ends and uploads never overlap.
						QiniuUploadMutiReq.this.run();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}

		
		public void upload(String file, String key, com.qiniu.android.storage.UpCompletionHandler onCompletionCallback) {
			upMgr.put(file, key, token.uptoken, onCompletionCallback, null);			
		}
	}

	public void run() throws IOException {
		try {
			if(upQueue.size() == 0) {//上传完毕
				OnNext();
				return;
			}
			// Returns at once when a path is queued; a null result or an interrupt falls through
			// to OnNext, so the post is still sent.
			String file = upQueue.poll(60, TimeUnit.SECONDS);
			if(file != null) {
				ThreadPool.execute(new UploadTask(file));
				return;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		OnNext();
	}
}
