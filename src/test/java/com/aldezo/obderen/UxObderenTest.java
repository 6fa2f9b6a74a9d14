/*
 * Tests UxObderen against a PublisherWebServer that records each request: how Initialize's api
 * mode picks a play mode, how the unread-news check reuses a false answer, and how the
 * customer-service page posts the user and closes.
 */
package com.aldezo.obderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obderen.mao.sdk.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import uxpp.common.UxActivity;
import uxpp.common.UxView;
import uxpp.common.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class UxObderenTest {
    UxActivity activity;
    PublisherWebServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(UxActivity.class);
        server = new PublisherWebServer();
        // Cleared so a check time left by another test cannot serve a reused answer.
        ObderenGlobal.SetNewsCheckTime("");
        NativeEngine.clear();
    }

    @After
    public void tearDown() {
        server.close();
        UxView.SetInited(false);
    }

    void initialize(int apiMode, Integer playMode) {
        UxObderen.Initialize(apiMode, "mao", "faq");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playMode.intValue(), ObderenGlobal.GetGamePlayMode());
    }

    @Test
    public void initializeMapsApiModes() {
        // Modes 0, 2 and 1 pick dev, real and QA; an unlisted mode such as 7 also gets QA.
        initialize(0, CommonAppConst.GAME_PLAY_MODE_DEV);
        initialize(2, CommonAppConst.GAME_PLAY_MODE_REAL);
        initialize(1, CommonAppConst.GAME_PLAY_MODE_QA);
        initialize(7, CommonAppConst.GAME_PLAY_MODE_QA);
    }

    boolean newsCheck(String token) {
        NativeEngine.clear();
        // The main looper is not run: the check must answer off the UI thread.
        UxObderen.GetUserNewsCheck(activity, token);
        return (Boolean) NativeEngine.await("OnObderenGetUserNewsCheck").arg(0);
    }

    @Test
    public void newsCheckGivesOneAsTrueAndReusesZeroForFiveMinutes() {
        UxView.SetInited(true);
        initialize(2, CommonAppConst.GAME_PLAY_MODE_REAL);
        server.unreadNews.add("T1/mao");
        // Trace: T1 has unread news, so true; T2 has none, so false; after T2 gets news the check
        // still answers false with no new request, leaving two requests.
        assertTrue(newsCheck("T1"));
        assertFalse(newsCheck("T2"));
        server.unreadNews.add("T2/mao");
        assertFalse(newsCheck("T2"));
        assertEquals(2, server.requests.size());
        // Moving the check time back past the reuse window makes the next check ask the server
        // again, now true, as a third request.
        ObderenGlobal.SetNewsCheckTime("2000-01-01 00:00:00");
        assertTrue(newsCheck("T2"));
        assertEquals("POST http://mobile.games.example/news_support/newsReadCheck.aspx", server.requests.get(2));
    }

    @Test
    public void csPageOpensForResultPostsUserAndCloses() {
        initialize(1, CommonAppConst.GAME_PLAY_MODE_QA);
        UxObderen.GoCsPage(activity, "Hero", "T1");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The page is started for result so its RESPONSE_WEB answer returns to the activity.
        assertEquals(CommonAppConst.REQUEST_WEB, started.requestCode);
        assertEquals(CSPageActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the started intent so the page sees what UxObderen started it with.
        CSPageActivity page = Robolectric.buildActivity(CSPageActivity.class, started.intent).setup().get();
        ShadowFormWebView web = (ShadowFormWebView) shadowOf(page.ObderenWebView);
        assertEquals("http://qa-mobile.games.example/support/cs.aspx", web.getLastLoadedUrl());
        // The form joins the game name, character name, token and the direct value given to
        // Initialize.
        assertEquals("GameShortName=mao&CharName=Hero&UserToken=T1&Direct=faq", new String(web.getLastPostData()));
        // The close url makes the page finish with RESPONSE_WEB.
        web.getWebViewClient().shouldOverrideUrlLoading(page.ObderenWebView, "game://close");
        assertTrue(page.isFinishing());
        assertEquals(CommonAppConst.RESPONSE_WEB, shadowOf(page).getResultCode());
    }
}
