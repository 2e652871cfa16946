/*
 * Gathers shared constants: broadcast and notification action strings, integer result codes, login
 * result keys, user status values, screen density and resolution codes, and time limits. Being an
 * interface, every field is implicitly public, static and final, and any class implementing it can
 * use the names unqualified. The time values mix milliseconds, seconds and minutes, so check each
 * one's unit before comparing them.
 */
package com.zenvomex.pregnant.base;

public interface BASE {
    /**
     * Each action string must stay distinct, since two actions sharing a string could not be told
     * apart by whatever receives them.
     */
    public final static String NEW_NOTIFICATION="nofication.hasnew";
    public final static String NEW_AD_NOTIFICATION="ad.hasnew";
    public final static String NEW_VERSION_NOTIFICATION="version.hasnew";
    public final static String REMOVE_NEW_NOTIFICATION="notifcation.remove";
    public final static String NEW_ASK_REPLY="ask.hasnewreply";
    public final static String REMOVE_ASK_REPLY_NOTIFICATION="ask.removereplynotification";
    public final static String REMOVE_HOMEPAGE_NEWSTATUS="homepage.new.remove";
    /**
     * OK is zero and every other result code is negative, from ERROR at -1 down to BUSYING at -5,
     * so a sign test separates success from the rest.
     */
    public final static int OK = 0;
    public final static int ERROR = -1;
    public final static int SAME = -2;
    public final static int EXIST = -3;
    public final static int NOEXIST = -4;
    public final static int BUSYING = -5;
    
    public final static String BROADCAST_LOGIN_RESULT = "fortyweek.login.result";
    public final static String BROADCAST_Register_RESULT = "fortyweek.register.result";
    public final static String BROADCAST_BIND_RESULT = "fortyweek.bind.result";
    public final static String BROADCAST_GET_QQ_USERINFO = "fortyweek.qq.userinfo";
    public final static String LOGIN_RESULT_VALUE = "fortyweek.login_result";
    /**
     * These login results are positive and distinct from the OK and ERROR codes above; success
     * here is 2, not 0.
     */
    public final static int LOGIN_RESULT_SUCCESS = 2;
    public final static int LOGIN_RESULT_ERROR = 3;
    public static final String LOGIN_ERROR_REASON = "login_error_reason";
    
    /**
     * Held in milliseconds: 2000 ms is the two seconds the comment names.
     */
    public final static long MAX_EXIT_TIMES=2000; // 2 Seconds
    
	public final static String EXPECTED_DATE_CHANGED = "com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED";
	public final static String USERINFO_UPDATE = "com.dratatec.pregnant.forryweek.USERINFO_UPDATE";
	
	public final static String VERSION_DOWNLOADED = "com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED";
	public final static String NOTE_RECORD_DATA_CHANGED = "com.dratatec.pregnant.record.note.datachanged";
	public final static String NOTE_RECORD_DATA_SYNCED = "com.dratatec.pregnant.record.note.synced";

    public final static String PREFERENCE_FIRST_STARTUP="userinfo_edited";
    /**
     * Statuses rise by stage: STATUS_PREPARE is 0, STATUS_PREGNANT is 1 and STATUS_BABY is 2.
     */
    public final static int STATUS_PREPARE=0;
    public final static int STATUS_PREGNANT=1;
	public final static int STATUS_BABY=2;
	
	public final static String SAVE_CACHED = "cached.save";

	public final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	public final static String SYSTEM_DIALOG_REASON_KEY = "reason";
	
	public final static int MORE_NUMBER = 200;
	public final static int HOUR_LESS_NUMBER = 3;
	public final static int HOUR_MORE_VALUE = 20;
	public final static int LESS_NUMBER = 30;

    //小于hdpi，包括mdpi，lwdpi等
    public final static int SCREEN_DESITY_L=0;
    /**
     * Density codes rise with density: L is 0, M is 1 and H is 2.
     */
    public final static int SCREEN_DESITY_M = 1;
    public final static int SCREEN_DESITY_H= 2;

    ///Display_Dimentions_Definetion
    public final static int QVGA_320_240=0;
    /**
     * Codes skip 2 and do not all follow text order: SHV_7680_4320 is 49, while WHUXGA_7680_4800,
     * listed before it, is 50, so compare by constant and not by position.
     */
    public final static int WQVGA_320_480=1;
	public final static int WQVGA2_400_240=3;
    public final static int WQVGA3_432_240=4;
	public final static int HVGA_480_320=5;
	public final static int VGA_640_480=6;
	public final static int WVGA_800_480= 7;
	public final static int WVGA2_768_480=8;
    public final static int FWVGA_854_480=9;
    public final static int DVGA_960_640=10;
    public final static int PAL_576_520=11;
    public final static int NTSC_486_440=12;
    public final static int SVGA_800_600=13;
    public final static int WSVGA_1024_576=14;
    public final static int XGA_1024_768=15;
    public final static int XGAPLUS_1152_864=16;
	public final static int HD720_1280_720=17;
    public final static int WXGA_1280_768= 18;
    public final static int WXGA2_1280_800=19;
    public final static int WXGA3_1280_854=20;
    public final static int SXGA_1280_1024=21;
	public final static int WXGA4_1366_768=22;
	public final static int SXGAMINUS_1280_960= 23;
	public final static int SXGAPLUS_1400_1050=24;
	public final static int WXGAPLUS_1440_900=25;
	public final static int HD900_1600_900=26;
	public final static int WSXGA_1600_1024=27;
	public final static int WSXGAPLUS_1680_1050=28;
	public final static int UXGA_1600_1200=29;
	public final static int HD1080_1920_1080=30;
	public final static int QWXGA_2048_1152=31;
	public final static int WUXGA_1920_1200=32;
    public final static int TXGA_1920_1400=33;
    public final static int QXGA_2048_1536=34;
	public final static int WQHD_2560_1440=35;
    public final static int WQXGA_2560_1600=36;
    public final static int QSXGA_2560_2048=37;
    public final static int QSXGAPLUS_2800_2100=38;
    public final static int WQSXGA_3200_2048=39;
	public final static int QUXGA_3200_2400=40;
    public final static int QFHD_3840_2160=41;
    public final static int WQUXGA_3840_2400=42;
	public final static int HD4K_4096_2304=43;
	public final static int HXGA_4096_3072=44;
    public final static int WHXGA_5120_3200=45;
    public final static int HSXGA_5120_4096=46;
    public final static int WHSXGA_6400_4096=47;
	public final static int HUXGA_6400_4800=48;
    public final static int WHUXGA_7680_4800=50;
	public final static int SHV_7680_4320=49;
    public final static int SCR_540_960=51;
    public final static int SCR_800_1232=52;
    public final static int SCR_SUPER_BIG=53;

	// 60*60*1000*12,12小时
	public static final long micSecondIn12Hours=43200000L;

	// 6小时
    public final static long AUTO_UNLOCK_SECONDS=21600L;
	
	/**
	 * 10 * 60 * 1000 is evaluated as an int, giving 600000 ms or ten minutes, and is then widened
	 * to long; AUTO_UNLOCK_SECONDS above counts seconds instead, 6 × 3600 = 21600.
	 */
	public final static long WEEKPAGER_REMEMBER_TIME=10 * 60 * 1000;

	//////Fetal Movement/////
	public final static int FETAL_MOVEMENT_MIN_INTERVAL=120000;//2分钟
	/**
	 * Same interval in minutes: 120000 ms / 60000 = 2, so changing one means changing both.
	 */
	public final static int FETAL_MOVEMENT_MIN_INTERVAL_MINUTES=2;//2分钟

	public final static int MIN_RECORD_PERIOD=600000;//十分钟
	/**
	 * Same period in minutes as MIN_RECORD_PERIOD: 600000 ms / 60000 = 10.
	 */
	public final static int MIN_RECORD_PERIOD_MINUTES=10;//十分钟
}
