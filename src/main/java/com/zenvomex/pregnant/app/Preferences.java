/*
 * Defines only string constants, each a fixed name under which one app setting or piece of user
 * state is stored and looked up elsewhere; the class has no methods and no instance state. Code
 * that reads a setting and code that writes it must use the same constant, so changing a string
 * value here leaves data stored under the old name unreachable. Keys are grouped loosely by topic:
 * current user and login, QQ tokens, refresh and check times, notification switches, address
 * parts, profile images and per-section entries for content lists.
 */
package com.zenvomex.pregnant.app;

public class Preferences {
	
	/**
	 * The current user's id and screen name are kept under two separate keys, so updating one does
	 * not update the other.
	 */
	public static final String CURRENT_USER_ID = "current_user_id";
	public static final String CURRENT_USER_SCREEN_NAME = "current_user_screenname";
	
	public static final String LAST_TWEET_REFRESH_KEY = "last_tweet_refresh";
	public static final String LAST_DM_REFRESH_KEY = "last_dm_refresh";
	public static final String LAST_FOLLOWERS_REFRESH_KEY = "last_followers_refresh";
	public static final String FORCE_SHOW_ALL_IMAGE = "force_show_all_image";
	public static final String USER_INFO_NEED_SYNC_KEY = "user_info_need_sync";

	/**
	 * The auth code and its expiry sit under paired keys, so code that checks expiry needs both
	 * written together.
	 */
	public static final String AUTHTCODE_KEY = "auth_code";
	public static final String AUTHTCODE_EXPIRE_KEY = "auth_code_expire";
	
	public static final String USERNAME_KEY = "username";
	public static final String PASSWORD_KEY = "password";
	
	public static final String EMAIL_KEY = "email";
	public static final String NICKNAME_KEY = "nickname";
	
	public static final String USERID_KEY = "user_id";
	
	/**
	 * "usertype" here and "user_type" in USER_TYPE_KEY are different strings, so they name two
	 * separate stored entries.
	 */
	public static final String USERTYPE_KEY = "usertype";
	
	public static final String TWITTER_ACTIVITY_STATE_KEY = "twitter_activity_state";
	
	/**
	 * The expiry key's string carries no qq prefix, unlike the other three QQ keys, so lookups
	 * must use this constant rather than a name built by hand from the prefix.
	 */
	public static final String QQACCESSTOKEN_KEY = "qq_access_token";
	public static final String QQACCESSTOKEN_EXPIRES = "access_token_expires";
	public static final String QQAPPID_KEY = "qq_appid";
	public static final String QQUSERINFO_KEY = "qq_user_info";
	
	public static final String LAST_CHECK_NEW_ANSWER_TIME = "last_check_new_answer_time";
	
	
	public static final String RT_PREFIX_KEY = "rt_prefix";
	public static final String RT_INSERT_APPEND= "rt_insert_append";
	public static final String USE_ENTER_SEND = "use_enter_send";
	
	public static final String REPLIES_ONLY_KEY = "replies_only";
	public static final String DM_ONLY_KEY = "dm_only";
	public static final String TIMELINE_ONLY_KEY = "timeline_only";
	
	public static final String EMMENIA_DATE = "emmenia_date";
	
	public static final String BABY_BIRTHDAY = "baby_birthday";
	
	public static final String HIGHLIGHT_BACKGROUND = "highlight_background";
	public static final String FORCE_SCREEN_ORIENTATION_PORTRAIT = "force_screen_orientation_portrait";

	public static final String CHECK_UPDATES_KEY = "check_updates";
	
	public static final String CHECK_UPDATE_INTERVAL_KEY = "check_update_interval";
	
	/**
	 * The stored string for the morning entry is spelled as shown and must stay exactly so to
	 * match entries already saved under it.
	 */
	public static final String RECORD_MORNING = "record_moring";
	public static final String RECORD_AFTERNOON = "record_afternoon";
	public static final String RECORD_EVENING = "record_evening";
	
	/**
	 * Address parts are stored as four separate keys rather than one combined value, so each part
	 * can be read or changed on its own.
	 */
	public static final String ADDRESS_PROVINCE = "province";
	public static final String ADDRESS_CITY = "city";
	public static final String ADDRESS_DISTRICT = "district";
	public static final String ADDRESS_DETAIL = "detail";
	
	public static final String LOGIN_STATUS = "login_status";
	public static final String NEED_NOTIFY_SHOPPING = "notification_shopping";
	public static final String NEED_NOTIFY_NEWREPLY = "ask_has_newreply";
	public static final String NEED_NOTIFY_NOTIFICATION = "notification_has_new";
	
	public static final String UNLOCK_BEGIN = "unlock_begin";
	public static final String APP_IS_LOCKED = "islocked";
	
	public static final String APP_VERSION = "app_version";
	public static final String APP_VERSION_CODE = "app_version_code";
	
	public static final String USER_STATUS = "status";
	
	public static final String NEW_VERSION_CODE = "new_version_code";
	public static final String NEW_VERSION_URL = "new_version_url";
	
	
	public static String RINGTONE_KEY = "ringtone";
	/**
	 * Unlike the names around it, this value is a content URI pointing to the system notification
	 * sound rather than a key name.
	 */
	public static final String RINGTONE_DEFAULT_KEY = "content://settings/system/notification_sound";
	
	public static final String PHOTO_PREVIEW = "photo_preview";
	
	public static final String USE_PROFILE_IMAGE = "use_profile_image";
	public static final String PROFILE_URI = "profile_remote_uri";
	public static final String PROFILE_LOCAL_URI = "profile_local_uri";
	public static final String BABY0_PROFILE_URI = "baby0_profile_uri";
	
	public static final String USE_GESTRUE = "use_gestrue";
	
	public static final String USE_SHAKE = "use_shake";
	
	public static final String NETWORK_TYPE = "network_type";

	public static final String SOFTWARE_UPGRADE = "software_upgrade";
	
	public static final String PROFILE_DOMAIN_URI = "profile_domain_uri";	
	
	public static final String USER_OPENQQID = "open_qqid";
	
	public static final String BOOK_LAST_RECORD = "book_last_record";
	
	public static final String USER_NATIVE_SHOP = "user_native_shop";
	
	public static final String TOP_NOTIFICATION_ID = "top_notification_id";
	
	public static final String USER_TYPE_KEY = "user_type";
	
	public static final String UI_FONT_SIZE = "ui_font_size";
	
	public static final String DEBUG = "debug";
	
	/**
	 * Knowledge, news and bean lists each get their own key per section, such as top, recommend,
	 * hot, photo and more.
	 */
	public static final String KNOWLEDGE_FIRST_MORE = "knowledge_first_more";
	public static final String NEWS_FIRST_TOP = "news_first_top";
	public static final String NEWS_FIRST_RECOMMEND = "news_first_recommend";
	public static final String NEWS_FIRST_MORE = "news_first_more";
	
	public static final String ASK_TIME_LASTREPLY = "ask_time_lastreply";
	
	public static final String BEAN_FIRST_RECOMMEND = "bean_first_recommend";
	public static final String BEAN_FIRST_HOT = "bean_first_hot";
	public static final String BEAN_FIRST_PHOTO = "bean_first_photo";
	public static final String BEAN_FIRST_MORE = "bean_first_recommend";
	
	
	public static final String VIBRATE_KEY = "vibrate";
	public static final String BASIC_AUTHTCODE_KEY = "basic_auth_code";
	public static final String PROFILE_DEVICE_UUID = "profile_device_uuid";
}
