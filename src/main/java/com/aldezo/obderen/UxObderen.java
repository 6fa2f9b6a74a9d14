/*
 * Opens the Obderen customer-service page and checks for user news on behalf of native code.
 * Initialize stores the prefix and direct strings in static fields at once and posts the play-mode
 * choice to UxView.ms_handler. GoCsPage and GetUserNewsCheck both read those fields, so Initialize
 * must come first or they pass null. The news check answers asynchronously through the native
 * OnObderenGetUserNewsCheck, queued via UxView.QueueEvent.
 */
package com.aldezo.obderen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obderen.mao.sdk.ObderenGlobal;
import com.obderen.mao.sdk.ObderenUserInfo;
import com.obderen.mao.sdk.CSPageActivity;
import com.obderen.mao.sdk.CommonAppConst;

import uxpp.common.UxView;

public class UxObderen {

    /**
     * Values that native code passes as apiMode; in Initialize each one selects a single SDK
     * game-play mode.
     */
    static final int ApiModeDev = 0;
    static final int ApiModeQA = 1;
    static final int ApiModeRelease = 2;

    private static String m_prefix;
    private static String m_direct;

    public static void Initialize(final int apiMode, final String prefix, final String direct){

        // These are stored before the post, so calls made right after Initialize already see them,
        // even if the play mode is not yet set.
        m_prefix = prefix;
        m_direct = direct;

        UxView.ms_handler.post(new Runnable() {
            public void run() {

                // There is no default case, so an apiMode outside 0 to 2 sets no play mode at all.
                switch(apiMode) {
                    // test
                    case ApiModeDev:
                    	ObderenGlobal.SetGamePlayMode(CommonAppConst.GAME_PLAY_MODE_DEV);
                    	break;
                    	
                    // qa
                    case ApiModeQA:
                    	ObderenGlobal.SetGamePlayMode( CommonAppConst.GAME_PLAY_MODE_QA );
                    	break;
                    	
                    // release
                    case ApiModeRelease:
                    	ObderenGlobal.SetGamePlayMode( CommonAppConst.GAME_PLAY_MODE_REAL );
                    	break;
                }

            }
        });
    }

    public static void GoCsPage(final Context context, final String charName, final String userToken){

        UxView.ms_handler.post(new Runnable() {
            public void run() {
                try{
                    // The user info goes to CSPageActivity as an Intent extra, with prefix and
                    // direct taken from Initialize.
                    ObderenUserInfo userInfo = new ObderenUserInfo();
                    userInfo.setCharName(charName);
                    userInfo.setPrefix(m_prefix);
                    userInfo.setDirect(m_direct);
                    userInfo.setUserToken(userToken);

                    Intent intent = new Intent(context, CSPageActivity.class);
                    intent.putExtra( "ObderenUserInfo" , userInfo );
                    Activity activity = (Activity)context;
                    // context must be an Activity. The result of this launch comes back with
                    // request code REQUEST_WEB, and a failed cast is only printed.
                    activity.startActivityForResult( intent, CommonAppConst.REQUEST_WEB );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void GetUserNewsCheck(final Context context, final String userToken){

        // The check waits on the network, so it runs on a thread of its own, not the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try{

                    ObderenUserInfo userInfo = new ObderenUserInfo();

                    final String result = userInfo.GetUserNewsCheck(context, userToken, m_prefix );

                    // The answer is passed through QueueEvent rather than delivered from this
                    // worker thread.
                    UxView.QueueEvent(new Runnable() {
                    public void run() {

                        // Only the exact string "1" counts as news. Null, "0" or any other text
                        // gives false; for example, "1 " gives false.
                        boolean return_result = (result != null) && result.equals("1");
                        UxObderen.OnObderenGetUserNewsCheck(return_result);
                    }
                    });
                } catch (Exception e) {
                    // If GetUserNewsCheck throws, the native side is answered false.
                    e.printStackTrace();
                    UxView.QueueEvent(new Runnable() {
                    public void run() {
                        UxObderen.OnObderenGetUserNewsCheck(false);
                    }
                    });
                }
            }
        }).start();
    }

    public static native void OnObderenGetUserNewsCheck(final boolean result);

}
