/*
 * Shared constants for the SDK: request and response codes, per-mode base URLs for the XML and web
 * servers, the page and file-name suffixes joined to them, the game prefix and the play-mode
 * values.
 */
package com.obderen.mao.sdk;

public class CommonAppConst {
	public static final int REQUEST_LOGIN = 1001;
	public static final int RESPONSE_LOGIN = 1002;

	public static final int REQUEST_LOGOUT = 2001;
	public static final int RESPONSE_LOGOUT = 2002;

	public static final int REQUEST_WEB = 3001;
	public static final int RESPONSE_WEB = 3002;

	//MaintenannceCheck URL

    public static final String XML_SERVER_URL = "http://static.games.example/data/xml/";
    public static final String DEV_XML_SERVER_URL = "http://alpha-static.games.example/data/xml/";
    public static final String QA_XML_SERVER_URL = "http://qa-static.games.example/data/xml/";
    public static final String OBDEREN_WEB_URL = "http://mobile.games.example/";
    public static final String DEV_OBDEREN_WEB_URL = "http://alpha-mobile.games.example/";
    public static final String QA_OBDEREN_WEB_URL = "http://qa-mobile.games.example/";
    /**
     * Appended after the game prefix; the prefix mao gives mao_game_ad_BannerInfo.xml.
     */
    public static final String GAME_AD_XML_FILE = "_game_ad_BannerInfo.xml";
    public static final String GAME_MAINTE_XML_FILE = "_MobileGameInfo.xml";

    public static final String LOGIN_HTML_NAME = "member/login.aspx";
    public static final String LOGOUT_HTML_NAME = "member/logout.aspx";
    public static final String GAME_MAINTENANCE_HTML_NAME = "service.aspx?gb=game&goto=";
    public static final String BANNER_HTML_NAME = "_banner.aspx";
    public static final String CS_HTML_NAME = "support/cs.aspx";

    //game info value
    public static final String TARGET_GAME_PREFIX = "mao";
    public static final String METPPS_SECNARIO = "MAO01";


    // GamePlay Mode
	public static final Integer GAME_PLAY_MODE_DEV = 9;
	public static final Integer GAME_PLAY_MODE_QA = 1;
	public static final Integer GAME_PLAY_MODE_REAL = 0;




}
