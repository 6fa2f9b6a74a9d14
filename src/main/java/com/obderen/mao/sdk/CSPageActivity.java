/*
 * Shows a full-screen web page in a WebView and opens it by POSTing the user's details, taken from
 * the launching intent. The page address depends on the global game play mode. Link clicks are
 * intercepted: the close link ends the activity with the web result code, plain http links go to
 * an outside app, and all other links load in place. Back steps through the page history before it
 * closes the activity.
 */
package com.obderen.mao.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class CSPageActivity extends Activity {
    private Context activityContext;
    private ObderenUserInfo userInfo;
    public WebView ObderenWebView=null;
    LinearLayout linearLayout=null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activityContext = this;
		// The intent must carry the user info under this key, because getCSPageParams reads it
		// while uIConfiguration builds the view.
		userInfo = (ObderenUserInfo)getIntent().getSerializableExtra("ObderenUserInfo");
		uIConfiguration();
	}

	public String getCSPageHTML() {
		String strURL ;
		// Dev and QA modes each have their own base address; any other mode uses the default one.
		if(ObderenGlobal.GetGamePlayMode()== CommonAppConst.GAME_PLAY_MODE_DEV.intValue())
			strURL = CommonAppConst.DEV_OBDEREN_WEB_URL + CommonAppConst.CS_HTML_NAME ;
	    else if(ObderenGlobal.GetGamePlayMode()== CommonAppConst.GAME_PLAY_MODE_QA.intValue())
	    	strURL = CommonAppConst.QA_OBDEREN_WEB_URL + CommonAppConst.CS_HTML_NAME ;
	    else
	    	strURL = CommonAppConst.OBDEREN_WEB_URL + CommonAppConst.CS_HTML_NAME ;
		return strURL ;
	}

	// The user's data as a form body.
	public byte[] getCSPageParams() {
		// LinkedHashMap keeps the fields in the order they are put in when it is iterated.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("GameShortName", userInfo.getPrefix());
		params.put("CharName", userInfo.getCharName());
		params.put("UserToken", userInfo.getUserToken());
		params.put("Direct", userInfo.getDirect());
		// getBytes uses the platform's default charset.
		return ObderenUserInfo.buildFormBody(params).getBytes();
	}

	public void close() {
		setResult(CommonAppConst.RESPONSE_WEB);
		finish();
	}

	public void uIConfiguration() {
		linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

    	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	// The view is sized once, to the display's full width and height in pixels.
    	int w = display.getWidth();
		int h = display.getHeight();

		/****************************  Create WebView ****************************/
		ObderenWebView = new WebView( this );
		ObderenWebView.setId( 1 );
		ObderenWebView.setHorizontalScrollBarEnabled(false);
        ObderenWebView.setVerticalScrollBarEnabled(false);
        ObderenWebView.setLayoutParams(new ViewGroup.LayoutParams( w, h ));
        WebSettings webSettings = ObderenWebView.getSettings();

        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        ObderenWebView.postUrl(getCSPageHTML(), getCSPageParams());
        ObderenWebView.setWebViewClient(new WebViewClient() {
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			// The close link is compared after trimming. Every branch returns true, so the
    			// WebView never follows a link on its own.
    			if(url.trim().equals("game://close")) {
    				close();
    			}else if( url.startsWith("http://") ) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// If no app can open the link, the click is ignored.
					try { activityContext.startActivity(myIntent);} catch(ActivityNotFoundException e) { }
    			}else {
    				// Any other scheme, including https, loads inside this WebView.
    				view.loadUrl(url);
    			}
    			return true;
    		}
		    public void onReceivedError ( WebView view, int errorCode, String description, String failingUrl ){}
		});
        linearLayout.addView( ObderenWebView );

        /****************************  LeadyOut ****************************/
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( w,h );
        linearLayout.setLayoutParams(layoutParams);
        setContentView(linearLayout);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			    if (ObderenWebView.canGoBack()) {
			    	ObderenWebView.goBack();
	    		} else {
	    			close();
	    		}
			}
			// Back is always consumed here, so the system never finishes the activity directly;
			// close is the only way out.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
