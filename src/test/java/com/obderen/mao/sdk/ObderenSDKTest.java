/*
 * Tests ObderenSDK and ObderenUserInfo in QA play mode against a PublisherWebServer: the
 * maintenance check follows the game's service flag, the banner exists only when a banner file is
 * named and its two pages swap views on clicks, and the user-info helpers read device values.
 */
package com.obderen.mao.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import uxpp.common.UxActivity;

@RunWith(RobolectricTestRunner.class)
public class ObderenSDKTest {
    UxActivity activity;
    PublisherWebServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(UxActivity.class);
        server = new PublisherWebServer();
        // QA mode picks the hosts the requests below are checked against.
        ObderenGlobal.SetGamePlayMode(CommonAppConst.GAME_PLAY_MODE_QA);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void maintenanceFollowsGameServiceAndPageClosesOnGameClose() {
        ObderenSDK sdk = new ObderenSDK(activity);
        server.gameServiceYN.put("mao", "N");
        // Service flag N means maintenance, Y means none, and an unreachable server is treated as
        // none; the check fetches the game's info XML.
        assertTrue(sdk.ObderenMainteannceCheck());
        assertEquals("GET http://qa-static.publisher.example/data/xml/mao_MobileGameInfo.xml", server.requests.get(0));
        server.gameServiceYN.put("mao", "Y");
        assertFalse(sdk.ObderenMainteannceCheck());
        server.stop();
        assertFalse(sdk.ObderenMainteannceCheck());

        // The maintenance page loads the service page for the game and finishes on the close url.
        MaintenanceActivity page = Robolectric.setupActivity(MaintenanceActivity.class);
        assertEquals("http://qa-mobile.publisher.example/service.aspx?gb=game&goto=mao",
                shadowOf(page.ObderenWebView).getLastLoadedUrl());
        shadowOf(page.ObderenWebView).getWebViewClient().shouldOverrideUrlLoading(page.ObderenWebView, "game://close");
        assertTrue(page.isFinishing());
    }

    void click(android.view.View button) {
        button.performClick();
        // Idles one second of looper time so delayed work started by the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bannerOnlyWhenNamedIsSizedAndSlides() {
        ObderenSDK sdk = new ObderenSDK(activity);
        // No banner file named for the game gives null.
        assertNull(sdk.ObderenBanner());
        server.bannerFile.put("mao", "event.png");
        AdBannerActivity banner = (AdBannerActivity) sdk.ObderenBanner();
        ViewGroup.LayoutParams size = banner.ObderenWebView.getLayoutParams();
        // The web view is given a positive size and starts on the first page with the first image
        // loaded.
        assertTrue(size.width > 0 && size.height > 0);
        assertSame(banner.slidingPage01, banner.ObderenWebView.getParent());
        assertNotNull(banner.imageview01.getDrawable());

        click(banner.imageview01);
        // The first click empties page one and shows the second image on page two; the second
        // click puts the web view back on page one and marks the page open.
        assertEquals(0, banner.slidingPage01.getChildCount());
        assertSame(banner.slidingPage02, banner.imageview02.getParent());
        click(banner.imageview02);
        assertSame(banner.slidingPage01, banner.ObderenWebView.getParent());
        assertTrue(banner.isPageOpen);
    }

    @Test
    public void userInfoHelpersReadDevice() throws Exception {
        ObderenUserInfo info = new ObderenUserInfo();
        // Device info is the OS release string.
        assertEquals(Build.VERSION.RELEASE, info.GetDeviceInfo(activity));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("0a:1b:2c:3d:4e:5f", info.GetMacAddress(activity));
        String ip = info.GetUserIpAddress();
        // The IP helper returns either an empty string or a non-loopback address.
        assertTrue(ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());
    }
}
