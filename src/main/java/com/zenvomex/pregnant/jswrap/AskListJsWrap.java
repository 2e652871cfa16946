/*
 * Builds the HTML for an ask timeline inside a WebView and handles the actions the page sends
 * back. The static builders append fixed markup fragments to a shared StringBuilder, one item at a
 * time, for asks, ads and notices. Every user-supplied text is HTML-encoded, and every URL passed
 * into an inline script call goes through jsArg first. The page reads finished HTML back through
 * loadData and loadNotice, which look it up in the HTML cache by key. Open, complain, reply and
 * delete turn ids from the page into activity launches or requests.
 */
package com.zenvomex.pregnant.jswrap;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.AnswerHtmlMainActivity;
import com.zenvomex.pregnant.AskEditActivity;
import com.zenvomex.pregnant.LoginMobileActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.BabyWeekHolder;
import com.zenvomex.pregnant.data.MyAge;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.data.PregnantDateHelper;
import com.zenvomex.pregnant.data.User;

import java.util.List;

public class AskListJsWrap extends BaseJsWrap {
	
	/**
	 * Each begin/end pair wraps one block of a list item, so appends must stay in matched order or
	 * the divs and lists will not close. The class names are the page stylesheet's selectors.
	 */
	private static final String POST_ITEM_BEGIN_PREFIX="<div class=\"post-item block\" ";
	private static final String POST_ITEM_BEGIN_SUFFIX=" >";
	private static final String POST_ITEM_END="</div>";
	private static final String NOTICE_POST_ITEM_BEGIN_PREFIX="<div class=\"post-item block2\" ";
	private static final String NOTICE_POST_ITEM_BEGIN_SUFFIX=" >";	
	private static final String NOTICE_POST_ITEM_END="</div>";
	private static final String CONTENT_BEGIN=" <div class=\"content\">";
	private static final String CONTENT_END="</div>";
	
	
	private static final String TITLE_BEGIN="<div class=\"title clearfix\"> ";
	private static final String TITLE_END="</div>";
   	private static final String TITLE_USER_HEAD_BEGIN="<a >  <img src=\" ";
   	private static final String TITLE_USER_HEAD_END="\" />   </a> ";
    private static final String TITLE_USER_NAME_BEGIN="<a class=\"nick \">  ";
    private static final String TITLE_USER_NAME_END="</a> ";
    private static final String TITLE_POST_TIME_BEGIN="<a  class=\"post-time\">  ";
    private static final String TITLE_POST_TIME_END="</a> ";	
	
	private static final String STATS_DATE_BEING="<div class=\"spec-date clearfix\"> ";
	private static final String STATS_DATE_END="</div>";
	
    private static final String STATS_BUTTON_BEGIN=" <div  class=\"stats-buttons clearfix\"> <ul class=\"clearfix\"> ";
    private static final String STATS_BUTTON_LEFT_BEGIN="<li  class=\"left\" > ";
    private static final String STATS_BUTTON_LEFT_END="</li>";
    private static final String STATS_BUTTON_CENTER_BEGIN="<li  class=\"center\" > ";
    private static final String STATS_BUTTON_CENTER_END="</li>";    
    private static final String STATS_BUTTON_RIGHT_BEGIN="<li  class=\"right\" > ";
    private static final String STATS_BUTTON_RIGHT_END="</li>";
	private static final String STATS_BUTTON_END="</ul></div>";


    private static final String AD_POST_ITEM_BEGIN="<div class=\"post-item block\" >";
    private static final String AD_POST_ITEM_END="</div>";
 
    private static final String AD_CONTENT_BEGIN=" <div class=\"simple clearfix\">";
    private static final String AD_CONTENT_END="</div>";

    private static final String AD_STATS_BEING="<div class=\"stats clearfix\"> ";
    private static final String AD_STATS_END="</div>";
	private static final String AD_TITLE_BEGIN="<div class=\"title clearfix\"> ";
	private static final String AD_TITLE_END="</div>";
	private static final String AD_THUMB_BEGIN=" <div class=\"thumb\">";
	private static final String AD_THUMB_END="</div>";	
    private static final String AD_STATS_BUTTON_BEGIN=" <div  class=\"stats-buttons clearfix\"> <ul class=\"clearfix\"> ";
	private static final String AD_STATS_BUTTON_END="</ul></div>";


    private static final String THUMB_BEGIN=" <div class=\"thumb\">";
    private static final String THUMB_END="</div>";


	
    //spec for Notice   
    private static final String NOTICE_TAG_BEGIN="<span class=\"notice-tag fleft\" > ";
    private static final String NOTICE_TAG_END="</span>";
    private static final String NOTICE_TITLE_BEGIN="<p  class=\"notice-content clearfix\" >";
    private static final String NOTICE_TITLE_END="</p>";
    

    
    /**
     * The second tag and title styles are used for notices whose type is anything other than 0.
     */
    private static final String NOTICE_TAG2_BEGIN="<span class=\"notice-tag2 fleft\" > ";
    private static final String NOTICE_TAG2_END="</span>";
    private static final String NOTICE_TITLE2_BEGIN="<p  class=\"notice-content2 clearfix\" >";
    private static final String NOTICE_TITLE2_END="</p>";
    
	
	private long top_id=0l;
	private long bottom_id=0l;
	
	/**
	 * Activities below are started from this application context, not from the context passed to
	 * the constructor.
	 */
	private Context mContext =PregnantApp.mContext;
	/**
	 * Holds the web view name given to the constructor. doReply uses it as the key to the ask
	 * timeline cache.
	 */
	private String source;
	
	public AskListJsWrap(Context context, String webViewName, OnLoadMoreListener loadMoreListener) {
		// The fixed name "AskList" goes to the base class, and the web view name is kept
		// separately in the source field.
		super(context, "AskList", loadMoreListener);
		source = webViewName;
	}

	

	/**
	 * Callable from page script. When the cache has no entry for the key it returns an empty
	 * string, not null, so the script always receives a string.
	 */
	@Override
	@JavascriptInterface
	public String loadData(String source) {
		String html = CacheMgr.getHtmlCache().get(source);
		if (html != null) {
			return html;
		}
		return "";
	}
	

	/**
	 * Same lookup as loadData, in the same HTML cache, so data and notice HTML are told apart only
	 * by the key the page passes.
	 */
	@Override
	@JavascriptInterface
	public String loadNotice(String source) {
		String html = CacheMgr.getHtmlCache().get(source);
		if (html != null) {
			return html;
		}
		return "";
	}

	
	
	/**
	 * Appends one ask as a complete post item. ask.getUser(), PregnantApp.mUser and the content
	 * must be non-null, because their members are used without checks. isOwned forces the delete
	 * button even when the ask belongs to another user.
	 */
	public static void  toAskItemHtml(StringBuilder builder ,Ask ask ,boolean isOwned)
	{		
		User askUser = ask.getUser();
		User mUser = PregnantApp.mUser;			
		PregnantDateHelper helper=askUser.getPregnantDateHelper();
		
		BabyWeekHolder babyHolder=askUser.getBabyWeekHolder();
		builder.append(POST_ITEM_BEGIN_PREFIX);
		// The element id joins source and id, for example "ask_42", so items from different
		// sources cannot clash in the page.
		builder.append(" id=\""+ask.getSource()+"_"+ask.getId() +"\" ");
		
		// A tap anywhere on the item opens the ask. The inner buttons stop the event from bubbling
		// so they do not also trigger this.
		builder.append(" onclick=\"javascript:doOpenAsk('"+ask.getSource()+"',"+ask.getId() +")\" ");
		builder.append(POST_ITEM_BEGIN_SUFFIX);
		
			  builder.append(TITLE_BEGIN);
			  builder.append(TITLE_USER_HEAD_BEGIN);
			     String head =ask.getUser().getUserHead();
			     // An empty or null head URL falls back to a default image bundled in the app's
			     // assets.
			     if(head!=null && head.length()>0)
			       builder.append(TextUtils.htmlEncode(head));
			     else
			    	 builder.append("file:///android_asset/tpl/list/images/user_default.png");
			  builder.append(TITLE_USER_HEAD_END);
			  
			  builder.append(TITLE_USER_NAME_BEGIN);
			     String nickName = ask.getUser().getNickName();
			     if(nickName!=null && nickName.length() > 0){
			    	 // Names are cut to 12 characters before encoding, so a 15-character name
			    	 // shows its first 12. Encoding afterwards means an entity is never split.
			    	 if(nickName.length() > 12){
			    		 builder.append(TextUtils.htmlEncode(nickName.substring(0, 12)));
			    	 }else{
			    		 builder.append(TextUtils.htmlEncode(nickName));			    		 
			    	 }
			     }else
			       builder.append(PregnantApp.mContext.getString(R.string.default_nickname));			     
			  builder.append(TITLE_USER_NAME_END);			  			  
			  builder.append(TITLE_POST_TIME_BEGIN);		  
              builder.append(DateTimeHelper.formatYYYYMMDDHHmmss(ask.getTime()));	
			  builder.append(TITLE_POST_TIME_END);
			  
			builder.append(TITLE_END);
					 
			  
				//date
				builder.append(STATS_DATE_BEING);
					// Status 1 shows the pregnancy week, and status 2 shows the baby's age. Any
					// other status leaves the date div empty.
					if(askUser.status == 1)
					{
						// A day count of zero or less is treated as no due date set.
						if(helper.getPregnantedDays()>0)
						{						  
						  builder.append("<a> "+PregnantApp.mContext.getString(R.string.pragnant_weeks_prestr)+helper.getShowWeekIndex()+"</a>");
						}
						else
						{
						  builder.append("<a> "+PregnantApp.mContext.getString(R.string.not_set_expected)+"</a>");
						}
					}
					else if(askUser.status == 2)
					{
					  if(babyHolder.getBirthday() >0)
					  {
			              MyAge mAge = babyHolder.getBabyAgeHelper().getBabyAge();
			              builder.append("<a> ");
			              // Under one year: at zero total days the start text is shown. Otherwise
			              // the hint is followed by the month part if it is above 0 and the day
			              // part if it is above 0. For example, 0 years, 3 months and 0 days shows
			              // only the month part.
			              if(mAge.getYear() < 1)
			              {
								  if(mAge.getTotalDays() == 0)
								  {
									  builder.append(PregnantApp.mContext.getString(R.string.baby_age_begin));
								  }
								  else
								  {
									  builder.append(PregnantApp.mContext.getString(R.string.baby_age_hint));
									  if(mAge.getMonth() > 0){
									     builder.append(PregnantApp.mContext.getString(R.string.baby_age_month_hint ,mAge.getMonth()));	
									  }
									  if(mAge.getDay() > 0){
										 builder.append(PregnantApp.mContext.getString(R.string.baby_age_day_hint,mAge.getDay()));									  
									  }
								  }											  
					      }else{
										// From one year on, an exact whole-year age uses the
										// birthday text, for example 2 years, 0 months and 0 days.
										// Otherwise year and month are shown and the days are
										// dropped.
										if(mAge.getMonth() == 0 && mAge.getDay() == 0)
										{
											builder.append(PregnantApp.mContext.getString(R.string.baby_birthday_hint,mAge.getYear()));
										}else
										{
				             		        builder.append(PregnantApp.mContext.getString(R.string.baby_age_hint_older ,mAge.getYear(),mAge.getMonth()));
										}
								  }
				              builder.append("</a>");
			           }
			           else
			           {
						 builder.append("<a> "+PregnantApp.mContext.getString(R.string.not_set_babybirthday)+"</a>");
					  }
					}	
				builder.append(STATS_DATE_END);
	         
			//content	
			builder.append(CONTENT_BEGIN);
			String content = ask.getContent();
			// Only the first 35 characters are shown, followed by "...". The cut comes before
			// encoding, for the same reason as the nickname.
			if(content.length()>35)
				builder.append(TextUtils.htmlEncode(content.substring(0 ,35)) + "...") ;
			else
				builder.append(TextUtils.htmlEncode(content)) ;
			builder.append(CONTENT_END);
			

			//bottom
			builder.append(STATS_BUTTON_BEGIN);
	
            //left			
			builder.append(STATS_BUTTON_LEFT_BEGIN);
              // Both branches use the same icon. Only the script call and caption differ:
              // notifyDelete for the viewer's own asks or when isOwned is set, and doCompliantAsk
              // for everyone else's.
              if(askUser.getId() == mUser.getId() || isOwned){
            	  builder.append("<a onclick=\"javascript:notifyDelete('"+ask.getSource()+"'," +ask.getId()+")" +
						  ";(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" "	 +							  							
						  ">  <img class=\"fleft\"  src=\"./images/ic_complaint.png\"></img>" +		            	  		            	  
		            	  " <span class=\"caption fleft \"> "+PregnantApp.mContext.getString(R.string.normal_delete)+" </span> </a>");
              }else{
            	  builder.append("<a onclick=\"javascript:doCompliantAsk('"+ask.getSource()+"'," +ask.getId()+")"+
						  ";(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" "	 +							  							
                          ">  <img class=\"fleft\"  src=\"./images/ic_complaint.png\"></img>" +		            	  		            	  
		            	  " <span class=\"caption fleft \"> "+PregnantApp.mContext.getString(R.string.ask_complaint)+" </span> </a>");
              }
			builder.append(STATS_BUTTON_LEFT_END);
			
            //center			
			builder.append(STATS_BUTTON_CENTER_BEGIN);
			// Shows the reply count in brackets, for example " (5)", and opens the same ask as the
			// item itself.
			builder.append("<a onclick=\"javascript:doOpenAsk('"+ask.getSource()+"'," +ask.getId()+")"+
					       ";(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" "	+								  						
					    "> <img  src=\"./images/ic_messages.png\"></img><span class=\"caption \">" +
					       " ("+ask.getReplyCount() +")"+
					    " </span> </a>");			
			builder.append(STATS_BUTTON_CENTER_END);
			
            //right			
			builder.append(STATS_BUTTON_RIGHT_BEGIN);
			builder.append("<a onclick=\"javascript:doReplyAsk('"+ask.getSource()+"'," +ask.getId()+")"+
					";(function(e){ var e = window.event || e; if (e.stopPropagation) e.stopPropagation();    else e.cancelBubble = true;})(event)\" "	+								  						
					">  <span class=\"caption fright\">" +
					       PregnantApp.mContext.getString(R.string.reply)+"</span>" +
					"<img class=\"fright\"  src=\"./images/ic_reply.png\"></img> </a>");			
			builder.append(STATS_BUTTON_RIGHT_END);
			
	    //bottom		
			builder.append(STATS_BUTTON_END);
			
				
		builder.append(POST_ITEM_END);
		
	}
	
	
	/**
	 * position must be non-null. It is matched without regard to case. NORMAL and BIG emit title,
	 * optional image and summary. SMALL omits the summary. Any other value yields an empty wrapper
	 * div.
	 */
	public static void  toAdItemHtml(StringBuilder builder ,Ad ad)
	{		
		String position =ad.getPosition();					
		builder.append(AD_POST_ITEM_BEGIN);
		
		if(position.equalsIgnoreCase("NORMAL"))
		{

			builder.append(AD_TITLE_BEGIN);
			// String.valueOf turns a null title into the text "null" rather than failing.
			builder.append( "<a >"+TextUtils.htmlEncode(String.valueOf(ad.getTitle())) +"</a> ");
			builder.append(AD_TITLE_END);
			
			String image = ad.getImage();
			// The image block is skipped entirely when there is no image URL, leaving only title
			// and summary.
			if(image!=null &&image.length() > 0)
			{
				image = TextUtils.htmlEncode(image);
				builder.append(AD_THUMB_BEGIN);
				// Mime type 0 opens the URL, 1 downloads an APK, and 2 opens the market. Any other
				// value shows the image with no action.
				if(ad.getMimeType() == 0L)
				{
					builder.append("<a href=\"javascript:openUrl('ask','"+jsArg(ad.getUrl())+"')\""+">" +
							" <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else if (ad.getMimeType() == 1L)
				{
					builder.append("<a href=\"javascript:downloadApk('ask','"+jsArg(ad.getUrl())+"')\""+">" +
									" <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else if (ad.getMimeType() == 2L)
				{
					builder.append("<a href=\"javascript:openMarket('ask','"+jsArg(ad.getUrl())+"')\""+">" +
							" <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else{
					builder.append("<a "+"> <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}
				builder.append(AD_THUMB_END); 
			}
				builder.append(AD_CONTENT_BEGIN);
				builder.append(TextUtils.htmlEncode(String.valueOf(ad.getSummary())));
				builder.append(AD_CONTENT_END);

		}
		else if(position.equalsIgnoreCase("SMALL"))
		{
			builder.append(AD_TITLE_BEGIN);
			builder.append( "<a >"+TextUtils.htmlEncode(String.valueOf(ad.getTitle())) +"</a> ");
			builder.append(AD_TITLE_END);		
			
			String image = ad.getImage();
			if(image!=null &&image.length() > 0)
			{
				image = TextUtils.htmlEncode(image);
				builder.append(AD_THUMB_BEGIN);
				if(ad.getMimeType() == 0L)
				{
					builder.append("<a href=\"javascript:openUrl('ask','"+jsArg(ad.getUrl())+"')\""+">" +
							" <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else if (ad.getMimeType() == 1L)
				{
					builder.append("<a href=\"javascript:downloadApk('ask','"+jsArg(ad.getUrl())+"')\""+">" +
									" <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else if (ad.getMimeType() == 2L)
				{
					builder.append("<a href=\"javascript:openMarket('ask','"+jsArg(ad.getUrl())+"')\""+">" +
							" <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else{
					builder.append("<a "+"> <img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}
				builder.append(AD_THUMB_END); 
			}
		}
		else if(position.equalsIgnoreCase("BIG"))
		{
			
			// Same layout as NORMAL. Only the whitespace before the img tag differs.
			builder.append(AD_TITLE_BEGIN);
			builder.append( "<a >"+TextUtils.htmlEncode(String.valueOf(ad.getTitle())) +"</a> ");
			builder.append(AD_TITLE_END);	 
			
			String image = ad.getImage();
			if(image!=null &&image.length() > 0)
			{
				image = TextUtils.htmlEncode(image);
				builder.append(AD_THUMB_BEGIN);
				if(ad.getMimeType() == 0L)
				{
					builder.append("<a href=\"javascript:openUrl('ask','"+jsArg(ad.getUrl())+"')\""+">" +
							"<img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else if (ad.getMimeType() == 1L)
				{
					builder.append("<a href=\"javascript:downloadApk('ask','"+jsArg(ad.getUrl())+"')\""+">" +
									"<img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else if (ad.getMimeType() == 2L)
				{
					builder.append("<a href=\"javascript:openMarket('ask','"+jsArg(ad.getUrl())+"')\""+">" +
							"<img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}else{
					builder.append("<a "+""+"><img class =\"subimg\" src=\""+image+"\"></img></a>");					
				}
				builder.append(AD_THUMB_END); 
			}
				
				builder.append(AD_CONTENT_BEGIN);
				builder.append(TextUtils.htmlEncode(String.valueOf(ad.getSummary())));
				builder.append(AD_CONTENT_END);
		}
				
		builder.append(AD_POST_ITEM_END);		
	}
	
	private static String jsArg(String s)
	{
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "/:.?=_-,;~@!*".indexOf(c) >= 0)
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
	
	/**
	 * The whole notice is clickable only when it has a non-empty URL. Type 0 uses the first tag
	 * and title style, and every other type uses the second.
	 */
	public static void  toNoticeHtml(StringBuilder builder , Notice notice)
	{
		String url =notice.getUrl();
		builder.append(NOTICE_POST_ITEM_BEGIN_PREFIX);

		if(url!=null && url.length()>0)
		builder.append(" onclick=\" javascript:openUrl('ask','"+jsArg(url)+"')\"");
		builder.append(NOTICE_POST_ITEM_BEGIN_SUFFIX);
		
		if(notice.getType() ==0)
		{
		    builder.append(NOTICE_TAG_BEGIN);
		    builder.append(TextUtils.htmlEncode(String.valueOf(notice.getTag())));
		    builder.append(NOTICE_TAG_END);
	
		    builder.append(NOTICE_TITLE_BEGIN);
		    builder.append(TextUtils.htmlEncode(String.valueOf(notice.getTitle())));
		    builder.append(NOTICE_TITLE_END);
		}
		else
		{
		    builder.append(NOTICE_TAG2_BEGIN);
		    builder.append(TextUtils.htmlEncode(String.valueOf(notice.getTag())));
		    builder.append(NOTICE_TAG2_END);
	
		    builder.append(NOTICE_TITLE2_BEGIN);
		    builder.append(TextUtils.htmlEncode(String.valueOf(notice.getTitle())));
		    builder.append(NOTICE_TITLE2_END);			
		}
	    builder.append(NOTICE_POST_ITEM_END);
	}
	
	/**
	 * A null ad list gives the plain ask list. Otherwise ads are spread evenly, one after every
	 * adInterval-th ask. For example, 10 asks and 3 ads give an interval of 3, with ads after asks
	 * 3, 6 and 9. With 2 asks and 3 ads the interval is 0, so no ad is placed at all.
	 */
	public static String toHtml(List<Ask> mList,List<Ad> adList,boolean isOwned)
	{
		if(adList == null)
		  return toHtmlNoAd(mList ,isOwned);
		
		StringBuilder builder= new StringBuilder("");		
	    int adSize =adList.size();
	    int size =mList.size();
	    
	    // spread the ads evenly across the ask list
	    int adInterval = 0;
	    if(adSize > 0){
	    	// Integer division drops the remainder, so spacing rounds down. The adNum check below
	    	// stops the loop from reading past the ad list.
	    	adInterval = size / adSize;
	    }
	    
	    int askNum =0;
	    int adNum =0;
		for(Ask ask:mList)
		{
			toAskItemHtml(builder ,ask ,isOwned);
			
			askNum ++;
			if(adInterval>0 && (askNum % adInterval == 0) && adNum < adSize  )
			{
				toAdItemHtml(builder ,adList.get(adNum));
				adNum ++;
			}
		}
		return builder.toString();
	}	
	
	 /**
	  * Renders every ask in order with nothing inserted between them.
	  */
	 private static String toHtmlNoAd(List<Ask> mList,boolean isOwned)
	{
		StringBuilder builder= new StringBuilder("");		
		for(Ask ask:mList)
		{
			toAskItemHtml(builder ,ask ,isOwned);
		}
		return builder.toString();
	}	
	
	
	/**
	 * Overload for notices only. It concatenates each notice item in list order.
	 */
	public static String toHtml(List<Notice> mList)
	{
		StringBuilder builder= new StringBuilder("");
		for(Notice notice:mList)
		{
			toNoticeHtml(builder ,notice);
		}
		return builder.toString();
	}	
	

	/**
	 * Returns a login prompt styled as a notice while no user is logged in. After login it returns
	 * an empty string, so callers can append it unconditionally.
	 */
	public static String getLocalNotice()
	{
		StringBuilder builder= new StringBuilder("");
		if(!PregnantApp.isLogined())
		{
			builder.append(NOTICE_POST_ITEM_BEGIN_PREFIX);
			builder.append(" onclick=\"javascript:openLogin('ask')\"");				
			builder.append(NOTICE_POST_ITEM_BEGIN_SUFFIX);
            builder.append(NOTICE_TAG_BEGIN);
            builder.append(PregnantApp.mContext.getString(R.string.login_hint_tag));
            builder.append(NOTICE_TAG_END);
            
            builder.append(NOTICE_TITLE_BEGIN);
            builder.append("<a > " + PregnantApp.mContext.getString(R.string.login_hint_title)+"</a>");
            builder.append(NOTICE_TITLE_END);						
		    builder.append(NOTICE_POST_ITEM_END);
		}
	  return builder.toString();
	}
	
	/**
	 * Success and error both leave the page unchanged, so the complaint request gives no feedback
	 * here.
	 */
	class OnCompliantCallback extends OnResponseCallback<RetRsp>{
		public OnCompliantCallback(){
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp retData) {
			
		}

		@Override
		public void OnError(BaseError error) {
			
		}
	}
	
	/**
	 * As with complaints, the delete response causes no change through this class.
	 */
	private class OnDeleteResponseCallback extends OnResponseCallback<RetRsp>{
		public OnDeleteResponseCallback(){
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp retData) {
			
		}

		@Override
		public void OnError(BaseError error) {
			
		}
	}
	


	/**
	 * source and askId come straight from the page's doOpenAsk call and are handed to the answer
	 * screen's intent.
	 */
	public void doOpen(String source, int askId){
		Intent intent = AnswerHtmlMainActivity.createIntent(source ,askId);
		mContext.startActivity(intent);
	}

	/**
	 * Sends the complaint request without checking login, unlike doDelete.
	 */
	public void doCompliant(String source, int askId){
		RequestApi.askCompliant(new OnCompliantCallback(), source, askId); 
	}
	
	public void doReply(String source, int askId){
		// The parameter source shadows the field. this.source picks the cache for this web view,
		// while source and askId pick the ask within it.
		Ask ask = CacheMgr.getAskTimeLineCache(this.source).get(source, askId);
		
        Intent intent=AskEditActivity.createReplyAskIntent(ask);	        
        mContext.startActivity(intent);
	}
	
	/**
	 * 0: 需要登录<br>
	 * 1：已提交删除请求
	 */
	@Override
	public int doDelete(String source, int askId){
		// A return of 1 means only that the request was sent. The response callback takes no
		// action, so the result of the deletion is not reported from here.
		if(PregnantApp.isLogined()){
		  RequestApi.askDelete(new OnDeleteResponseCallback(), source, askId);
		  return 1;
		}
		else{
		  PregnantApp.mContext.startActivity(LoginMobileActivity.createIntent());
		  return 0;
		}
	}
	
}
