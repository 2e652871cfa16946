/*
 * Exposes one Doc to a WebView page: loadData returns its title or content by command name,
 * compared without regard to case, and other commands return the text author or an empty string.
 */
package com.zenvomex.pregnant.jswrap;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zenvomex.pregnant.data.Doc;

public class DocJsWrap extends BaseJsWrap {

	Doc mDoc;

	public DocJsWrap(Context cxt, Doc doc, OnLoadMoreListener loadMoreListener) {
		super(cxt, DOC, loadMoreListener);
		mDoc = doc;
	}

	@JavascriptInterface
	public String loadData(String cmd) {
		// cmd must not be null, since equalsIgnoreCase is called on it.
		if (cmd.equalsIgnoreCase("title")) {
			return mDoc.getTitle();
		} else if (cmd.equalsIgnoreCase("content")) {
			return mDoc.getContent();
		} else if (cmd.equalsIgnoreCase("author")) {
			return "author";
		} else if (cmd.equalsIgnoreCase("time")){
			
		}
		return "";
	}

	@JavascriptInterface
	public int doDelete(String type, int id) {
		return 0;
	}

	@JavascriptInterface
	public String loadNotice(String type) {
		return null;
	}

}
