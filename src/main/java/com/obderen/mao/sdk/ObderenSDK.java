/*
 * Entry point for the game: checks maintenance through MaintenanceActivity and builds the ad
 * banner view. ObderenBanner first fetches the banner file name and builds and returns the view
 * only when that name is non-empty; otherwise it returns null. isADBannerFlag records a successful
 * build.
 */
package com.obderen.mao.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class ObderenSDK extends Activity{

	private WebView  webView = null;
	private MaintenanceActivity menteInfo = null;
	private AdBannerActivity BannerInfo = null;
	public boolean isMaintenannceFlag = false;
	public boolean isADBannerFlag = false;
	private Context appContext = null;

	public ObderenSDK(Context context) {
		appContext = context;
	}


	public boolean ObderenMainteannceCheck(){
		menteInfo = new MaintenanceActivity();
		return menteInfo.isMaintenance();
	}


	public View ObderenBanner(){
		View ObderenView = null;

		BannerInfo = new AdBannerActivity(appContext);

		BannerInfo.setGamePrefix(CommonAppConst.TARGET_GAME_PREFIX);
		String strBannerURL = BannerInfo.GetADBannerURL();
		if(strBannerURL != null  &&  !strBannerURL.equals("")){
			BannerInfo.start();
			ObderenView = BannerInfo;
			isADBannerFlag = true;
		}

		return ObderenView;
	}


		@Override
	protected void onDestroy() {
			super.onDestroy();
			webView = null;
			appContext = null;

		    if(BannerInfo != null){
		    	BannerInfo.destroy();
		    }

		}



}
