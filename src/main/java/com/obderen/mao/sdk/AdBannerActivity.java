/*
 * Builds a collapsible ad banner view. The first page holds a WebView showing a per-game banner
 * page with a toggle image beneath it. It is stacked in a FrameLayout over a second page that
 * holds only the toggle image. GetADBannerURL fetches an XML file for the game prefix and returns
 * its FileName text, which the caller uses to decide whether to show the banner at all; start then
 * builds the views and wires the slide animations. setGamePrefix must be called before either,
 * since both URLs embed the prefix. isPageOpen is shared by the click handlers and the animation
 * listener and tracks which page is showing.
 */
package com.obderen.mao.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class AdBannerActivity extends LinearLayout  {
    ImageView imageview01, imageview02;
    FrameLayout framelayout;
    TranslateAnimation tAnimationDown,tAnimationUp;
    RelativeLayout slidingPage01,slidingPage02;
    /**
     * True while the web page is expanded; it is flipped only in SlidingPageAnimationListener when
     * a slide ends, so it tells that listener whether the ending slide was the collapse or the
     * expand.
     */
    boolean isPageOpen = true;

    private String  GamePrefix;

    private String androidVersion = null;
    private String local = null;
    private String displayInfo = null;
    private String packageName = null;
    private String packageVersion = null;

    /**
     * Screen size in pixels and the view sizes derived from it, all set by uIConfiguration;
     * bannerAnimate reads webViewHeight and imgButtonHeight, so it must run after uIConfiguration.
     */
    private double width = 0;
    private double height = 0;
    private double webViewHeight = 0;
    private double webViewWidth = 0;
    private double imgButtonHeight = 0;
    private double imgButtonWidth = 0;
    private double webImageHeight = 0;
    private double webImageWidth = 0;
    WebView  ObderenWebView = null;


	/**
	 * Pixels per density-independent pixel, read when the view is constructed; used to convert the
	 * web view size to dp.
	 */
	float DPSCALE = getResources().getDisplayMetrics().density;
	private Context bannerContext = null;

	public AdBannerActivity(Context context) {
		super(context);
		bannerContext = context;
	}

    public void setGamePrefix(String pGamePrefix){
    	GamePrefix = pGamePrefix;
    }

	public void start(){
    	uIConfiguration();
        bannerAnimate();
	}

	/**
	 * Returns the text of the last non-blank FileName element in this game's ad XML, or an empty
	 * string when the element is absent or any step (URL, network, parsing) throws, since every
	 * exception is swallowed.
	 */
	public String GetADBannerURL(){
		String strADBannerURL = "";
		InputStream in = null;

		try{
			String strXMLURL = "";
			// Mode 9 picks the dev server, 1 the QA server and anything else production;
			// GamePrefix is spliced between the base and the file suffix, so a null prefix puts
			// the text null into the URL.
			if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_DEV){
				strXMLURL = CommonAppConst.DEV_XML_SERVER_URL + GamePrefix + CommonAppConst.GAME_AD_XML_FILE;
			} else if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_QA){
				strXMLURL = CommonAppConst.QA_XML_SERVER_URL + GamePrefix + CommonAppConst.GAME_AD_XML_FILE;
			} else {
				strXMLURL = CommonAppConst.XML_SERVER_URL + GamePrefix + CommonAppConst.GAME_AD_XML_FILE;
			}

			// XML Parsing
	        XmlPullParser xpp = Xml.newPullParser();
	        String element = "";
	        URL cUrl = new URL(strXMLURL);
	        in = cUrl.openStream();
	        xpp.setInput(in,"UTF-8");
	        String strFileName = "";
	        int eventType = xpp.getEventType();

	        // START_TAG remembers the element name and the following TEXT is taken as that
	        // element's content; because whitespace text after a closing tag still carries the old
	        // name, blank text is skipped so it cannot overwrite the file name.
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	                case XmlPullParser.START_TAG:
	                    element = xpp.getName();  // Remember the current element name
	                    break;
	                case XmlPullParser.TEXT:

	                	String str = xpp.getText();  // Text content of the current element
		            	if(str.trim().length() == 0){
	                		break;
	                	}

	                    // A later FileName element replaces an earlier one, so the last one wins.
	                    if (element.equals("FileName")) { // Element name comparison
	                        strFileName = str; // Keep the banner file name
	                    }
	                default:
	                	break;
	            }
	            eventType = xpp.next();  // Move to the next event
	        }

	        strADBannerURL = strFileName;
	    } catch (Exception e1) {
	    } finally {
	        // The stream is closed whether parsing succeeded or failed; a failure to close is
	        // ignored.
	        if (in != null) {
	            try {
					in.close();
				} catch (IOException e) {
				}
	        }
	    }

		return strADBannerURL;
	}

    /**
     * Sizes every piece from the screen, builds both pages and adds them, both hidden, to this
     * layout; the first page becomes visible only when its web page finishes loading.
     */
    private void uIConfiguration() {

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
    	setGravity(Gravity.CENTER_HORIZONTAL);
        framelayout = new FrameLayout(this.getContext());

        // Portrait: the web view spans the full width at about 3.55:1 and the button is width/4.15
        // wide at about 3.08:1, so a 1080 px wide screen gives a 1080x304 web view and a 260x84
        // button after truncation. Landscape uses width minus width/2.3, so 1920 px gives 1085x304
        // after the -1.
        if(width < height){
	        webViewWidth = width;
	        webViewHeight = width / 3.55;
	        imgButtonWidth = width / 4.15;
	        imgButtonHeight = imgButtonWidth / 3.08;

        } else {
	        webViewWidth = width - width / 2.3;
	        webViewHeight = webViewWidth / 3.55 - 1;
	        imgButtonWidth = webViewWidth / 4.15;
	        imgButtonHeight = imgButtonWidth / 3.08;

        }

        slidingPage01 = new RelativeLayout(getContext());
        // The first page is tall enough for the web view with the button stacked under it; the
        // second page holds only the button.
        RelativeLayout.LayoutParams relative1Layout = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                 (int)(webViewHeight+imgButtonHeight));

        RelativeLayout.LayoutParams relative2Layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int)imgButtonHeight);



        slidingPage01.setLayoutParams(relative1Layout);
        slidingPage01.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams((int)webViewWidth, (int)webViewHeight);
        RelativeLayout.LayoutParams Img01Layout = new RelativeLayout.LayoutParams((int)imgButtonWidth, (int)imgButtonHeight);
        RelativeLayout.LayoutParams Img02Layout = new RelativeLayout.LayoutParams((int)imgButtonWidth, (int)imgButtonHeight);



		ObderenWebView = new WebView(getContext());
        // Id 1 is what Img01Layout's BELOW rule refers to, which places the first button under the
        // web view.
        ObderenWebView.setId(1);
        ObderenWebView.setHorizontalScrollBarEnabled(false);
        ObderenWebView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = ObderenWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);



        webImageWidth = (int)(webViewWidth / DPSCALE);

		if(androidVersion != null && androidVersion.startsWith("2.")){
			webImageHeight = (int)((webViewHeight + 2) / DPSCALE);
		} else {
			webImageHeight = (int)(webViewHeight / DPSCALE);
		}


	    // The banner page URL is chosen by play mode in the same way as the XML URL.
	    String strWebURL = "";
		if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_DEV){
			strWebURL =  CommonAppConst.DEV_OBDEREN_WEB_URL + "/banner/" + GamePrefix + CommonAppConst.BANNER_HTML_NAME;
		} else if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_QA){
			strWebURL =  CommonAppConst.QA_OBDEREN_WEB_URL + "/banner/" + GamePrefix + CommonAppConst.BANNER_HTML_NAME;
		} else {
			strWebURL =  CommonAppConst.OBDEREN_WEB_URL + "/banner/" + GamePrefix + CommonAppConst.BANNER_HTML_NAME;
		}


		ObderenWebView.loadUrl(strWebURL);
		ObderenWebView.setWebViewClient(new WebViewClient() {
			 @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 if (url.startsWith("http://")) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if ( myIntent != null) {
						try
						{
							bannerContext.startActivity(myIntent);
						}
						catch ( ActivityNotFoundException e)
						{
						}
					}
				 } else {
		         // Other URLs are opened locally inside the WebView
		            	view.loadUrl(url);
		         }

				 return true;

		      }

			 @Override
			 public void onPageStarted(WebView view, String url, Bitmap favicon) {
				 // The first page is hidden while any page loads, including in-WebView navigation,
				 // and shown again when loading finishes, so a half-loaded banner is not
				 // displayed.
				 slidingPage01.setVisibility(View.GONE);
			 }

			 //ページの読み込みが終了した際のコールバック処理
			 @Override
			 public void onPageFinished(WebView view, String url) {
				 slidingPage01.setVisibility(View.VISIBLE);
			 }

			 @Override
			 public void onReceivedError(WebView view, int errorCode,
					 String description, String failingUrl) {

			 }



		});


        webViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ObderenWebView.setLayoutParams(webViewLayout);
        slidingPage01.addView(ObderenWebView);

        imageview01 = new ImageView(this.getContext());
        Img01Layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Img01Layout.addRule(RelativeLayout.BELOW,1);
        imageview01.setLayoutParams(Img01Layout);
        slidingPage01.addView(imageview01);

        // Both pages start hidden; onPageFinished reveals the first one, and the second is shown
        // only after the first has collapsed.
        slidingPage01.setVisibility(View.GONE);
        framelayout.addView(slidingPage01);
        slidingPage02 = new RelativeLayout(this.getContext());
        slidingPage02.setBackgroundColor(Color.TRANSPARENT);
        slidingPage02.setLayoutParams(relative2Layout);

        imageview02 = new ImageView(this.getContext());
        Img02Layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageview02.setLayoutParams(Img02Layout);
        // Both buttons get the same bitmap; imageview02 is not added to slidingPage02 here, only
        // when the first collapse ends.
        imageViewLoad();
        slidingPage02.setVisibility(View.GONE);
        framelayout.addView(slidingPage02);
        addView(framelayout);

    }

    /**
     * Prepares two 200 ms slides and the click handlers. Tapping the button under the web view
     * slides the first page up by the web view's height, and setFillAfter keeps it at that end
     * position. Tapping the second page's button slides the first page back down from fully above.
     */
    private void bannerAnimate() {
        //新規メニュー用のアニメーションをあらかじめ作っておきます
        tAnimationDown = new TranslateAnimation(0, 0, (int)(-(webViewHeight + imgButtonHeight)), 0);
        tAnimationDown.setFillAfter(true);
        tAnimationDown.setDuration(200);

        tAnimationUp = new TranslateAnimation(0, 0, 0, (int)(-webViewHeight));
        tAnimationUp.setFillAfter(true);
        tAnimationUp.setDuration(200);

        SlidingPageAnimationListener animListener = new SlidingPageAnimationListener();
        tAnimationDown.setAnimationListener(animListener);
        tAnimationUp.setAnimationListener(animListener);

        imageview02.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A view can have only one parent, so imageview02 is detached from the second
                    // page, and the two views removed from the first page at collapse are re-added
                    // before it slides down.
                    slidingPage02.removeAllViews();
                    slidingPage01.addView(ObderenWebView);
                    slidingPage01.addView(imageview01);
                    slidingPage01.startAnimation(tAnimationDown);
                }
        });

        imageview01.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	slidingPage01.startAnimation(tAnimationUp);
                }
        });


    }

    /**
     * Loads the button image from the app's assets; if it cannot be opened the error is printed
     * and both buttons stay empty.
     */
    private void imageViewLoad() {
        InputStream in = null;
		try {
			in = getResources().getAssets().open("bt_154x50.png");
	        Bitmap bit = BitmapFactory.decodeStream(in);
	        imageview01.setImageBitmap(bit);
	        imageview02.setImageBitmap(bit);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	        if (in != null) {
	            try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}

    }

	/**
	 * Destroys the WebView and drops the view references; the handlers set up in bannerAnimate
	 * read these fields, so the banner must not be used after this call.
	 */
	public void destroy(){
		if (ObderenWebView != null) {
			ObderenWebView.destroy();
		}
		ObderenWebView = null;
		imageview01 = null;
		imageview02 = null;
        slidingPage01 = null;
        slidingPage02 = null;

	}

    /**
     * Runs when either slide ends. After a collapse (isPageOpen true) the first page is emptied
     * and its button is replaced by the second page's. After an expand the first page is made
     * visible and marked open.
     */
    private class SlidingPageAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (isPageOpen) {
                slidingPage01.removeAllViews();
                slidingPage02.addView(imageview02);
                slidingPage02.setVisibility(View.VISIBLE);
                isPageOpen = false;
            }else {
            	slidingPage01.setVisibility(View.VISIBLE);
                isPageOpen = true;
            }
        }

        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

}
