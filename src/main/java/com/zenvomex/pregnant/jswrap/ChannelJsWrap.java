/*
 * Builds and serves HTML fragments for a channel list page in a WebView. Static helpers turn docs,
 * notices and the channel description into markup, escaping text taken from the data. loadData and
 * loadNotice look up cached HTML by the page's command string and return an empty string on a
 * miss. Clicks in the markup call page functions such as doOpenDoc, openUrl and openLogin.
 */
package com.zenvomex.pregnant.jswrap;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.resource.ResourceChannel;

import java.util.List;

public class ChannelJsWrap extends BaseJsWrap {

	private ResourceChannel mChannel;

	// HTML 模板
	private static final String POST_ITEM_BEGIN_PREFIX = "<div class=\"post-item block2 item-h72\" onclick=\"javascript:doOpenDoc('channel',";
	/**
	 * The prefix ends inside doOpenDoc('channel', so the doc id appended next becomes the second
	 * argument, and this suffix closes the call and the tag; for example, id 42 yields
	 * doOpenDoc('channel',42).
	 */
	private static final String POST_ITEM_BEGIN_SUFFIX = ")\" >";
	private static final String POST_ITEM_END = "</div>";
	private static final String TITLE_BEGIN = "<h5 class=\"item-title\"> ";
	private static final String TITLE_END = "</h5>";
	private static final String SUMMARY_BEGIN = "<p  class=\"item-content\">";
	private static final String SUMMARY_END = "</p>";
	private static final String READ_BEGIN = "<span class=\"item-stats fright\"> ";
	private static final String READ_END = "</span> ";
	private static final String ICON_BEGIN = " <img class=\"item-icon\" src=\"";
	private static final String ICON_END = "\"></img>";
	// 内容提示
	private static final String NOTICE_POST_ITEM_BEGIN_PREFIX = "<div class=\"post-item block2\" ";
	/**
	 * Notice items may put an onclick attribute between the prefix and this suffix, which is why
	 * the prefix leaves the tag open.
	 */
	private static final String NOTICE_POST_ITEM_BEGIN_SUFFIX = " >";
	private static final String NOTICE_POST_ITEM_END = "</div>";
	private static final String NOTICE_TAG_BEGIN = "<span class=\"notice-tag2 fleft\" > ";
	private static final String NOTICE_TAG_END = "</span>";
	private static final String NOTICE_TITLE_BEGIN = "<p  class=\"notice-content2 clearfix\" >";
	private static final String NOTICE_TITLE_END = "</p>";

	public ChannelJsWrap(Context cxt, ResourceChannel channel,
			OnLoadMoreListener loadMoreListener) {
		super(cxt, Channel, loadMoreListener);
		mChannel = channel;
	}

	@Override
	@JavascriptInterface
	public String loadData(String cmd) {
		// The command string is the cache key; a miss returns an empty string rather than null, so
		// the page always gets text.
		String html = CacheMgr.getChannelCache().get(cmd);
		if (html != null) {
			return html;
		} else {
			return "";
		}
	}

	/**
	 * Returns null when there is no channel or its description is empty, so callers can skip the
	 * hint; otherwise it returns one notice-style item whose click calls openLogin('ask') in the
	 * page.
	 */
	public static String loadNotice(ResourceChannel channel) {
		if (channel == null) {
			return null;
		}
		String desc = channel.getDesc();
		if (desc == null || desc.length() <= 0) {
			return null;
		}
		// The tag text comes from resources and is inserted as is, while the description is
		// escaped before it is wrapped in the anchor.
		String tag = PregnantApp.mContext.getString(R.string.channel_hint_tag);
		String url = "<a > " + escapeHtml(channel.getDesc()) + "</a>";

		// channel hint string
		StringBuilder sb = new StringBuilder();
		sb.append(NOTICE_POST_ITEM_BEGIN_PREFIX);
		sb.append(" onclick=\"javascript:openLogin('ask')\"");
		sb.append(NOTICE_POST_ITEM_BEGIN_SUFFIX);
		sb.append(NOTICE_TAG_BEGIN);
		sb.append(tag);
		sb.append(NOTICE_TAG_END);
		sb.append(NOTICE_TITLE_BEGIN);
		sb.append(url);
		sb.append(NOTICE_TITLE_END);
		sb.append(NOTICE_POST_ITEM_END);
		return sb.toString();
	}

	@Override
	@JavascriptInterface
	public String loadNotice(String cmd) {
		// Unlike loadData, this reads the general HTML cache, again returning an empty string on a
		// miss.
		String html = CacheMgr.getHtmlCache().get(cmd);
		if (html != null) {
			return html;
		} else {
			return "";
		}
	}

	@Override
	public int doDelete(String cmd, int id) {
		return 0;
	}

	/**
	 * Emits one clickable block per doc in list order: optional icon, title, summary and read
	 * count.
	 */
	public static String toHtml(List<Doc> docs, List<Ad> ads) {
		StringBuilder sb = new StringBuilder("");
		for (Doc doc : docs) {
			sb.append(POST_ITEM_BEGIN_PREFIX);
			sb.append(doc.getId());
			sb.append(POST_ITEM_BEGIN_SUFFIX);
			// icon
			String icon = doc.getThumbnail();
			// The img tag is added only for a non-empty thumbnail, so docs without one are text
			// only.
			if (icon != null && icon.length() > 0) {
				sb.append(ICON_BEGIN);
				sb.append(escapeHtml(icon));
				sb.append(ICON_END);
			}
			// title
			sb.append(TITLE_BEGIN);
			sb.append(escapeHtml(doc.getTitle()));
			sb.append(TITLE_END);
			// summary
			sb.append(SUMMARY_BEGIN);
			sb.append(escapeHtml(doc.getSummary()));
			sb.append(SUMMARY_END);
			// read count
			sb.append(READ_BEGIN);
			// The doc's read count fills the placeholder in the read_count format string.
			sb.append(PregnantApp.mContext.getString(R.string.read_count,
					doc.getReadCount()));
			sb.append(READ_END);
			sb.append(POST_ITEM_END);
		}
		return sb.toString();
	}

	/**
	 * Joins the toNoticeHtml output for each notice into one fragment; an empty list gives an
	 * empty string.
	 */
	public static String toHtml(List<Notice> notices) {
		StringBuilder sb = new StringBuilder("");
		for (Notice notice : notices) {
			toNoticeHtml(sb, notice);
		}
		return sb.toString();
	}

	/**
	 * Appends one notice block to sb; the block is clickable only when the url is non-empty.
	 */
	public static void toNoticeHtml(StringBuilder sb, Notice notice) {
		String tag = notice.getTag();
		String title = notice.getTitle();
		String url = notice.getUrl();
		sb.append(NOTICE_POST_ITEM_BEGIN_PREFIX);
		if (url != null && url.length() > 0) {
			// The url sits in a single-quoted JS string inside a double-quoted attribute. So it is
			// JS-escaped first and HTML-escaped last, since HTML entities are decoded before the
			// script runs. Example: a"b becomes a\"b, then a\&quot;b.
			sb.append(" onclick=\" javascript:openUrl('channel','" + escapeHtml(escapeJs(url)) + "')\"");
		}
		sb.append(NOTICE_POST_ITEM_BEGIN_SUFFIX);
		sb.append(NOTICE_TAG_BEGIN);
		sb.append(escapeHtml(tag));
		sb.append(NOTICE_TAG_END);
		sb.append(NOTICE_TITLE_BEGIN);
		sb.append(escapeHtml(title));
		sb.append(NOTICE_TITLE_END);
		sb.append(NOTICE_POST_ITEM_END);
	}

	private static String escapeHtml(String s) {
		// Null passes through as null; otherwise TextUtils.htmlEncode turns characters such as <,
		// >, & and quotes into entities.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Escapes one character at a time, so quotes, backslashes and line breaks in the value cannot
	 * end a single- or double-quoted JS string literal.
	 */
	private static String escapeJs(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/**
	 * Opens the doc with this id the same way openDoc in the base class does.
	 */
	public void doOpen(int id) {
		Resource.openDoc(PregnantApp.mContext, id);
	}
}
