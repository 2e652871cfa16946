package com.zenvomex.pregnant.base;

/**
 * Defines integer codes grouped by hundreds: 100–123 for general actions, 300–313 for menu
 * entries, and 600–604 and 800–803 for two further groups. Because each group keeps to its own
 * range, codes from different groups never collide.
 */
public interface MSG {
	public final static int RECTRIEVE_DATA = 100;
	public final static int REFRESH_DATA = 101;
	public final static int VERSION_CHECK = 102;
	public final static int BABY_REFRESH=103;
	public final static int LOGINOUT =104;
	public final static int REFRESH =105;
	public final static int EXPECTED_DATE_CHANGED =106;
	public final static int TRANSFERRED =107;
	public final static int NOTE_RECORD_CHANGED =108;
	public final static int UPDATE_MAINMENU_FATHER_LIST =109;
	/**
	 * Numbering jumps from 109 to 120 and then 122, leaving 110–119 and 121 unused.
	 */
	public final static int NEWASK_REPLY_NOTIFICATION =120;
	public final static int CHECK_REPLYCOUNT =122;
	public final static int CHECK_DATE_CHANGE=123;
	//////////////////晒一晒///////////////////////////////////////////
	public final static int T_LATEST = 600;
	public final static int T_HOT = 601;
	public final static int T_PHOTO = 602;
	public final static int T_RECOMMEND = 603;
	public final static int T_CUSTOM = 604;
	// 代码段
	public final static int D_USERS = 800;
	public final static int D_BABY = 801;
	public final static int D_BEAN = 802;
	public final static int D_PHOTO = 803;

	////////////////Memu////////////////////
	public final static int M_PUBSQUARE = 300;
	/**
	 * Menu codes run from 300 to 313 with no gaps.
	 */
	public final static int M_PROFILE = 301;
	public final static int M_TOOLS = 302;
	public final static int M_USERS = 303;
	public final static int M_BABIES = 304;
	public final static int M_PHOTOWALL = 305;
	public final static int M_SETTING = 306;
	public final static int M_MINEDIARY = 307;
	public final static int M_LAZYBEAN = 308;
	public final static int M_BEIYUN = 309;
    public final static int M_HUAIYUN = 310;
    public final static int M_FENMIAN = 311;
    public final static int M_YUEZI = 312;
	public final static int M_FEEDLIST = 313;
}
