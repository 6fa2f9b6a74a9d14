/*
 * Process-wide static state shared by the SDK: the play mode that selects dev, QA or production
 * servers, and the last news-check result with the time it was taken, which ObderenUserInfo uses
 * as a five-minute cache.
 */
package com.obderen.mao.sdk;

public class ObderenGlobal {
	private static int GAME_PLAY_MODE = 0;
	private static String NEWS_CHECK_FLAG = "0";
	private static String NEWS_CHECK_TIME = "";


    public static void SetGamePlayMode(int mode){
    	GAME_PLAY_MODE = mode;
    }

    public static int GetGamePlayMode(){
    	return GAME_PLAY_MODE;
    }

    public static void SetNewsCheckFlag(String mode){
    	NEWS_CHECK_FLAG = mode;
    }

    public static String GetNewsCheckFlag(){
    	return NEWS_CHECK_FLAG;
    }

    public static void SetNewsCheckTime(String CheckDate){
    	NEWS_CHECK_TIME = CheckDate;
    }

    public static String GetNewsCheckTime(){
    	return NEWS_CHECK_TIME;
    }

}
