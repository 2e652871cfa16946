/*
 * Builds HTML fragments for one question (an Ask) and its answers, and hands them to a WebView
 * page through @JavascriptInterface methods. The constructor renders the ask once into ask_html,
 * which loadAsk returns and setAskHtml can replace. toHtml joins one post-item block per Answer by
 * calling toAnswerItem. Text shown to the user is HTML-encoded, and values placed inside
 * JavaScript string literals go through jsEscape. Buttons in the markup call page functions such
 * as notifyDelete, doCompliantAnswer, doReplyAnswer and openSearch, while doDelete and doCompliant
 * send requests through RequestApi.
 */
package com.zenvomex.pregnant.jswrap;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.LoginMobileActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.BabyWeekHolder;
import com.zenvomex.pregnant.data.MyAge;
import com.zenvomex.pregnant.data.PregnantDateHelper;
import com.zenvomex.pregnant.data.User;

import java.util.List;

public class AnswerJsWrap extends BaseJsWrap {
	/**
	 * Answer blocks put an id attribute between PREFIX and SUFFIX. The ask block start at the next
	 * lines is one complete tag with a fixed margin style and no id.
	 */
	private static final String POST_ITEM_BEGIN_PREFIX = "<div class=\"post-item block\" ";
	private static final String POST_ITEM_BEGIN_SUFFIX = " >";
	private static final String POST_ITEM_ASK_BEGIN = "<div class=\"post-item block\" style=\"margin:8px 0;\" >";
	private static final String POST_ITEM_END = "</div>";// 主题结束
	private static final String POST_ITEM_ASK_END = "</div>";// 主题结束

	/**
	 * Only the ask author's avatar gets the userhead class; the answer avatar tag below has no
	 * class.
	 */
	private static final String TITLE_ASK_USER_HEAD_BEGIN = 
			"<a >  <img class=\"userhead\" src=\" ";
	
	private static final String TITLE_ASK_USER_HEAD_END =
			"\" />   </a> ";
	
	private static final String TITLE_USER_HEAD_BEGIN = 
			"<a >  <img src=\" ";
	
	private static final String TITLE_USER_HEAD_END =
			"\" />   </a> ";
	
	private static final String TITLE_USER_NAME_BEGIN = 
			"<a class=\"nick \" >  ";
	
	private static final String TITLE_USER_NAME_END =
			"</a> ";
	
	private static final String TITLE_POST_TIME_BEGIN = 
			"<a  class=\"post-time\">  ";
	
	private static final String TITLE_POST_TIME_END =
			"</a> ";
	
	
	
	private static final String TITLE_BEGIN = "<div class=\"title clearfix\"> ";
	private static final String TITLE_END = "</div>";
	
	
	private static final String STATS_DATE_BEING = "<div class=\"spec-date clearfix\"> ";
	private static final String STATS_DATE_END = "</div>";
	
	private static final String CONTENT_BEGIN = " <div class=\"content\">";
	private static final String CONTENT_END = "</div>";
	
	private static final String KEYWORDS_BEING = "<div class=\"stats clearfix\"> ";
	private static final String KEYWORDS_END = "</div>";
	
	
	
	
	private static final String STATS_BUTTON_BEGIN = " <div  class=\"stats-buttons clearfix\"> <ul class=\"clearfix\"> ";
	private static final String STATS_BUTTON_END = "</ul></div>";

	private static final String STATS_BUTTON_LEFT_BEGIN = "<li  class=\"lefthalf\" > ";
	private static final String STATS_BUTTON_LEFT_END = "</li>";

	private static final String STATS_BUTTON_RIGHT_BEGIN = "<li  class=\"righthalf\" > ";
	private static final String STATS_BUTTON_RIGHT_END = "</li>";
	
	private static final String THUMB_BEGIN = " <div class=\"thumb\">";
	private static final String THUMB_END = "</div>";
	/**
	 * Sent to answerCompliant as the complaint type in place of the source argument that
	 * doCompliant receives.
	 */
	private String type;
	/**
	 * Defaults to an empty string, so loadAsk never hands null to the page when no ask was given.
	 */
	private String ask_html = "";
	private Ask ask;
	public AnswerJsWrap(Context context,String type,Ask ask,OnLoadMoreListener onLoadMoreListener) {
		super(context, "Answer", onLoadMoreListener);
		this.type = type;
		this.ask = ask;
		// Rendered once here, so later changes to the Ask object do not reach the page unless
		// setAskHtml replaces the markup.
		if(ask != null){
			this.ask_html = toAskItemHtml(ask);
		}
	}
	@JavascriptInterface
	public String loadAsk(){
		return ask_html;
	}
	/**
	 * A null argument is ignored and the previous markup is kept.
	 */
	public void setAskHtml(String html){
		if(html!=null){
			this.ask_html = html;
		}
	}
	@Override
	@JavascriptInterface
	public String loadData(String loadkey) {
		// A cache miss returns an empty string rather than null, so page scripts always receive a
		// string.
		String json = CacheMgr.getHtmlCache().get(loadkey);
		if(json !=null )return json;
		return "";
	}
	private static String jsEscape(Object value){
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}
	/**
	 * Appends one answer block to builder. It dereferences answer.getUser() and PregnantApp.mUser,
	 * so both must be non-null. The stats line depends on answerer.status: 1 shows pregnancy info
	 * and 2 shows baby age. Any other value leaves the spec-date div empty.
	 */
	public static void toAnswerItem(StringBuilder builder,Answer answer){
		User answerer = answer.getUser();
		User owner = PregnantApp.mUser;
		PregnantDateHelper dateHelper = answerer.getPregnantDateHelper();
		BabyWeekHolder babyWeekHolder = answerer.getBabyWeekHolder();
		// 主题开始
		builder.append(POST_ITEM_BEGIN_PREFIX);
		// The element id is the HTML-encoded source, an underscore, then the numeric id. Source q
		// with id 42 gives id="q_42".
		builder.append(" id=\""+TextUtils.htmlEncode(String.valueOf(answer.getSource()))+"_"+answer.getId()+"\" ");
		builder.append(POST_ITEM_BEGIN_SUFFIX);
		
		{ // 标题
			builder.append(TITLE_BEGIN);
			{
				builder.append(TITLE_USER_HEAD_BEGIN);
				{
					String userhead = answer.getUser().getUserHead();	
					// A null or empty avatar URL falls back to the default image bundled in the
					// app's assets.
					if(userhead!=null&&userhead.length()>0){
						builder.append(TextUtils.htmlEncode(userhead));// 头像
					}else{
						builder.append("file:///android_asset/tpl/list/images/user_default.png");// 头像
					}
				}
				builder.append(TITLE_USER_HEAD_END);
				
				builder.append(TITLE_USER_NAME_BEGIN);
				{
					String nickname = answer.getUser().getNickName();
					if(nickname!=null && nickname.length()>0){
						// The name is cut to its first 12 chars before encoding, so an entity
						// produced by htmlEncode is never split. A 15-char name keeps only chars 0
						// to 11.
						if(nickname.length()>12){
							builder.append(TextUtils.htmlEncode(nickname.substring(0, 12)));
						}else{
							builder.append(TextUtils.htmlEncode(nickname));
						}
					}else{
						builder.append(PregnantApp.mContext.getString(R.string.default_nickname));
					}
				}
				builder.append(TITLE_USER_NAME_END);
				builder.append(TITLE_POST_TIME_BEGIN);
				{
					builder.append(DateTimeHelper.formatYYYYMMDDHHmmss(answer.getTime()));
				}
				builder.append(TITLE_POST_TIME_END);
			}
			builder.append(TITLE_END);
		}
		{ // 状态
			builder.append(STATS_DATE_BEING);
			{
				if(answerer.status==1){
					// A positive pregnant-day count shows the week index; zero or less shows the
					// not-set message.
					if(dateHelper.getPregnantedDays()>0){
						builder.append("<a> "+PregnantApp.mContext.getString(R.string.pragnant_weeks_prestr)+dateHelper.getShowWeekIndex()+"</a>");
					}else{
						builder.append("<a> "+PregnantApp.mContext.getString(R.string.not_set_expected)+"</a>");
					}
				}else if(answerer.status==2){
					// A birthday above zero counts as set. Under one year, zero total days shows
					// the start text; otherwise the hint is followed by the month and day parts,
					// each only when nonzero, so 0y 3m 0d shows the month part alone. At one year
					// or more, an exact whole year shows the birthday text, and any other age
					// shows years and months with the days dropped.
					if(babyWeekHolder.getBirthday()>0){
						MyAge babyAge = babyWeekHolder.getBabyAgeHelper().getBabyAge();
						builder.append("<a> ");
						if(babyAge.getYear()<1){
							if(babyAge.getTotalDays()==0){
								builder.append(PregnantApp.mContext.getString(R.string.baby_age_begin));
							}else{
								builder.append(PregnantApp.mContext.getString(R.string.baby_age_hint));
								if(babyAge.getMonth()>0){
									builder.append(PregnantApp.mContext.getString(R.string.baby_age_month_hint,babyAge.getMonth()));
								}
								if(babyAge.getDay()>0){
									builder.append(PregnantApp.mContext.getString(R.string.baby_age_day_hint,babyAge.getDay()));
								}
							}
						}else{
							if(babyAge.getMonth()==0&&babyAge.getDay()==0){
								builder.append(PregnantApp.mContext.getString(R.string.baby_birthday_hint,babyAge.getYear()));
							}else{
								builder.append(PregnantApp.mContext.getString(R.string.baby_age_hint_older,babyAge.getYear(),babyAge.getMonth()));
							}
						}
						
						builder.append("</a>");
					}else{
						builder.append("<a> "+PregnantApp.mContext.getString(R.string.not_set_babybirthday)+"</a>");
					}
				}
			}
			builder.append(STATS_DATE_END);

		}
		{ // 内容
			builder.append(CONTENT_BEGIN); 
			{
				// String.valueOf turns null content into the text null before encoding.
				builder.append(TextUtils.htmlEncode(String.valueOf(answer.getContent())));
			}
			builder.append(CONTENT_END);
		}
		
		{ // 按钮
			builder.append(STATS_BUTTON_BEGIN);
			{
				builder.append(STATS_BUTTON_LEFT_BEGIN);
				// Compares the author's id with the logged-in user's id. A match shows a delete
				// action wired to notifyDelete, and any other author shows a complaint action.
				// Both use the same complaint icon.
				if(answerer.getId()==owner.getId()){
					// The inline function stops the click from reaching handlers on enclosing
					// elements. The source is escaped because it sits inside a single-quoted JS
					// string, while the numeric id is inserted as is.
					builder.append("<a onclick=\"javascript:notifyDelete('"+jsEscape(answer.getSource())+"',"+answer.getId()+");(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" >  "+
	    					"<img class=\"fleft\"  src=\"./images/ic_complaint.png\"></img> "+
	    					"<span class=\"caption fleft \"> "+PregnantApp.mContext.getString(R.string.normal_delete)+" </span> </a>");
				}else{
					// Passes the literal 'answer' as the first argument instead of the answer's
					// source.
					builder.append("<a onclick=\"javascript:doCompliantAnswer('answer',"+answer.getId()+");(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" >  " +
    					 "<img class=\"fleft\"  src=\"./images/ic_complaint.png\"></img> "+
    					"<span class=\"caption fleft \"> "+PregnantApp.mContext.getString(R.string.ask_complaint)+" </span> </a>");
				}				
				builder.append(STATS_BUTTON_LEFT_END);
				
				
				builder.append(STATS_BUTTON_RIGHT_BEGIN);
				{
					builder.append("<a onclick=\"javascript:doReplyAnswer('"+jsEscape(answer.getSource())+"',"+answer.getId()+");(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" >" +
							"<span class=\"caption fright\">" +PregnantApp.mContext.getString(R.string.reply) + "</span>" +
							"  <img class=\"fright\"  src=\"./images/ic_reply.png\"></img> " +
							 " </a>");
				}
				builder.append(STATS_BUTTON_RIGHT_END);
			}
			builder.append(STATS_BUTTON_END);
		}
		builder.append(POST_ITEM_END);
	}
	/**
	 * Returns an empty string for a null ask. It uses the same title, stats and content layout as
	 * toAnswerItem, plus an owner badge and keyword tags, but has no id attribute and no buttons.
	 */
	public static String toAskItemHtml(Ask ask){
		StringBuilder builder = new StringBuilder("");
		if(ask==null) return "";
		User answerer = ask.getUser();
		PregnantDateHelper dateHelper =answerer.getPregnantDateHelper();
		BabyWeekHolder babyWeekHolder = answerer.getBabyWeekHolder();
		// 主题开始
		builder.append(POST_ITEM_ASK_BEGIN);
		
		
		
		{ // 标题
			builder.append(TITLE_BEGIN);
			{
				builder.append(TITLE_ASK_USER_HEAD_BEGIN);
				{
					String userhead = ask.getUser().getUserHead();	
					if(userhead!=null&&userhead.length()>0){
						builder.append(TextUtils.htmlEncode(userhead));// 头像
					}else{
						builder.append("file:///android_asset/tpl/list/images/user_default.png");// 头像
					}
				}
				builder.append(TITLE_ASK_USER_HEAD_END);
				
				builder.append(TITLE_USER_NAME_BEGIN);
				{
					String nickname = ask.getUser().getNickName();
					if(nickname!=null && nickname.length()>0){
						if(nickname.length()>12){
							builder.append(TextUtils.htmlEncode(nickname.substring(0, 12)));
						}else{
							builder.append(TextUtils.htmlEncode(nickname));
						}
					}else{
						builder.append(PregnantApp.mContext.getString(R.string.default_nickname));
					}
					// The owner badge is a nested anchor placed right after the name, inside the
					// name element.
					builder.append("<a class=\"owner\" >");
						builder.append(PregnantApp.mContext.getString(R.string.ask_onwer));
					builder.append("</a>");
				}
				builder.append(TITLE_USER_NAME_END);
				builder.append(TITLE_POST_TIME_BEGIN);
				{
					builder.append(DateTimeHelper.formatYYYYMMDDHHmmss(ask.getTime()));
				}
				builder.append(TITLE_POST_TIME_END);
			}
			builder.append(TITLE_END);
		}
		{ // 状态
			builder.append(STATS_DATE_BEING);
			{
				if(answerer.status==1){
					if(dateHelper.getPregnantedDays()>0){
						builder.append("<a> "+PregnantApp.mContext.getString(R.string.pragnant_weeks_prestr)+dateHelper.getShowWeekIndex()+"</a>");
					}else{
						builder.append("<a> "+PregnantApp.mContext.getString(R.string.not_set_expected)+"</a>");
					}
				}else if(answerer.status==2){
					if(babyWeekHolder.getBirthday()>0){
						MyAge babyAge = babyWeekHolder.getBabyAgeHelper().getBabyAge();
						builder.append("<a> ");
						if(babyAge.getYear()<1){
							if(babyAge.getTotalDays()==0){
								builder.append(PregnantApp.mContext.getString(R.string.baby_age_begin));
							}else{
								builder.append(PregnantApp.mContext.getString(R.string.baby_age_hint));
								if(babyAge.getMonth()>0){
									builder.append(PregnantApp.mContext.getString(R.string.baby_age_month_hint,babyAge.getMonth()));
								}
								if(babyAge.getDay()>0){
									builder.append(PregnantApp.mContext.getString(R.string.baby_age_day_hint,babyAge.getDay()));
								}
							}
						}else{
							if(babyAge.getMonth()==0&&babyAge.getDay()==0){
								builder.append(PregnantApp.mContext.getString(R.string.baby_birthday_hint,babyAge.getYear()));
							}else{
								builder.append(PregnantApp.mContext.getString(R.string.baby_age_hint_older,babyAge.getYear(),babyAge.getMonth()));
							}
						}
						
						builder.append("</a>");
					}else{
						builder.append("<a> "+PregnantApp.mContext.getString(R.string.not_set_babybirthday)+"</a>");
					}
				}
			}
			builder.append(STATS_DATE_END);

		}
		{ // 内容
			builder.append(CONTENT_BEGIN); 
			{
				builder.append(TextUtils.htmlEncode(String.valueOf(ask.getContent())));
			}
			builder.append(CONTENT_END);
		}
		{//关键词
			List<String> keywords = ask.keywords;
			// keywords is dereferenced, so it must be non-null. An empty list leaves out the whole
			// keyword block.
			if(keywords.size()>0){
				builder.append(KEYWORDS_BEING);
				{
					builder.append("<div class=\"stats-tags\">");
					for (String tag : keywords) {
						// Each tag is escaped twice for two different contexts: jsEscape for the
						// openSearch arguments in the javascript: URL, and htmlEncode for the
						// visible text.
						builder.append("<a  href=\"javascript:openSearch('"+jsEscape(ask.getSource())+"','"+jsEscape(tag)+"')\" > "+TextUtils.htmlEncode(String.valueOf(tag))+"&nbsp;&nbsp; </a>");
					}
					builder.append("</div>");
				}
				builder.append(KEYWORDS_END);
			}
		}
		
		builder.append(POST_ITEM_ASK_END);
		return builder.toString();
	}
	/**
	 * Appends answer blocks in list order into one builder; an empty list yields an empty string.
	 */
	public static String toHtml(List<Answer> list){
		StringBuilder builder = new StringBuilder("");
		
		for (Answer data : list) {
			toAnswerItem(builder, data);
		}
		
		
		return builder.toString();
	}
	
	public void doOpen(String source, int id) {
		
	}
	@JavascriptInterface
	public void doCompliant(String source, int id) {
		// The source argument is not used; the complaint is keyed by the type field and the id.
		RequestApi.answerCompliant(new OnCompliantCallback(), type, id);
		
	}
	@Override
	@JavascriptInterface
	public int doDelete(String source, int id) {
		// When no user is logged in, it opens the login screen, returns 0 and sends nothing.
		// Otherwise it sends the delete request and returns 1 at once, so 1 means the request was
		// sent, not that the delete succeeded.
		if(!PregnantApp.isLogined()){
			PregnantApp.mContext.startActivity(LoginMobileActivity.createIntent());
			return 0;
		}
		RequestApi.answerDelete(new OnDeleteResponseCallback(), source, id);
		
		return 1;
		
	}
	@Override
	public String loadNotice(String loadkey) {
		
		return null;
	}
	/**
	 * Completion handler for the complaint request from doCompliant. Neither outcome changes state
	 * or notifies the page.
	 */
	class OnCompliantCallback extends OnResponseCallback<RetRsp>{

		public OnCompliantCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp result) {
			
		}

		@Override
		public void OnError(BaseError error) {
			
		}
		
	}
	
	/**
	 * Completion handler for the request from doDelete. The return value of doDelete is the only
	 * result the page receives.
	 */
	private class OnDeleteResponseCallback extends OnResponseCallback<RetRsp>{

		public OnDeleteResponseCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp result) {
			
		}

		@Override
		public void OnError(BaseError error) {
			
		}
		
	}
}
