/*
 * Shows a full-screen web page in its own activity and offers a check that reads a remote XML file
 * to tell whether the game service is down. The XML address and the page address are both chosen
 * from the same three play modes returned by ObderenGlobal.GetGamePlayMode. onCreate builds the
 * layout and loads the page. Links in the page can close the activity, open in an external app, or
 * load inside the view.
 */
package com.obderen.mao.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("unused")
public class MaintenanceActivity extends Activity {
    /**
     * Kept so the WebViewClient can start external activities from this activity.
     */
    private Context activityContext;
    /**
     * Null until uIConfiguration runs from onCreate; onKeyDown relies on onCreate having run.
     */
    public WebView ObderenWebView=null;
    LinearLayout linearLayout=null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activityContext = this;
		uIConfiguration();
	}
	
	/**
	 * Returns true only when the GameServiceYN element holds exactly "N". A missing element keeps
	 * the default "Y". Any failure to fetch or parse returns false, so an unreachable file reads
	 * as no maintenance.
	 */
	public boolean isMaintenance() {
	    boolean blMaintenance = false;
	    InputStream in = null;

		try {
		    String strURL ;
            if(ObderenGlobal.GetGamePlayMode()== CommonAppConst.GAME_PLAY_MODE_DEV.intValue()) 
            	strURL = "http://alpha-static.studio.example/data/xml/mao_MobileGameInfo.xml" ;
		    else if(ObderenGlobal.GetGamePlayMode()== CommonAppConst.GAME_PLAY_MODE_QA.intValue()) 
		    	strURL = "http://qa-static.publisher.example/data/xml/mao_MobileGameInfo.xml" ;
		    else 
		    	strURL = "http://static.publisher.example/data/xml/mao_MobileGameInfo.xml" ;
			
			XmlPullParser parser = Xml.newPullParser();
			URL url = new URL(strURL);
			in = url.openStream();
			parser.setInput(in, "UTF-8");

			// strTagName keeps the most recent start tag, so each non-blank text event is credited
			// to the element opened last. Blank text is skipped, and if GameServiceYN appears more
			// than once its last value wins.
			String strTagName = "" ;
			String strGameServiceYN = "Y";
			for (int nEvent=parser.getEventType() ; nEvent != XmlPullParser.END_DOCUMENT ; nEvent=parser.next()) {
				switch(nEvent){
					case XmlPullParser.START_TAG:
						strTagName = parser.getName() ;
						break;
					case XmlPullParser.TEXT:
						String strText = parser.getText();
						if(!(strText.trim().length()==0)) {
							if(strTagName.equals("GameServiceYN")) strGameServiceYN = strText;
						}
						break;
				}
			}
			if (strGameServiceYN.equals("N"))	blMaintenance = true; 
			
		} catch (Exception e) {return blMaintenance;}
		finally { if (in != null) try { in.close(); } catch (IOException e) { } }
		return blMaintenance;
	}
	
	/**
	 * Returns the address of the maintenance page, not HTML, chosen by the same play-mode test as
	 * isMaintenance.
	 */
	public String getMaintenanceHTML() {	    
		String strURL ;	
		if(ObderenGlobal.GetGamePlayMode()== CommonAppConst.GAME_PLAY_MODE_DEV.intValue()) 
			strURL = "http://alpha-mobile.studio.example/service.aspx?gb=game&goto=mao" ;
	    else if(ObderenGlobal.GetGamePlayMode()== CommonAppConst.GAME_PLAY_MODE_QA.intValue()) 
	    	strURL = "http://qa-mobile.publisher.example/service.aspx?gb=game&goto=mao" ;
	    else 
	    	strURL = "http://mobile.publisher.example/service.aspx?gb=game&goto=mao" ;
		return strURL ;
	}
	
	public void uIConfiguration() {
		linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
    	// The view and the layout are both sized to the display's full pixel width and height.
    	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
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
        ObderenWebView.loadUrl(getMaintenanceHTML());
        ObderenWebView.setWebViewClient(new WebViewClient() {
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			if(url.trim().equals("game://close")) {
    				finish();
    			}else if( url.startsWith("http://") ) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if ( myIntent != null ) { try { activityContext.startActivity(myIntent);} catch(ActivityNotFoundException e) { } }
    			}else {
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

	/**
	 * Back steps through the page history first and closes the activity once none is left. It
	 * returns true for both the down and up events of Back, so the default Back handling never
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			    if (ObderenWebView.canGoBack()) {
			    	ObderenWebView.goBack();
	    		} else {
	    			finish();
	    		}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()  {
		super.onDestroy();
	}
	
}
