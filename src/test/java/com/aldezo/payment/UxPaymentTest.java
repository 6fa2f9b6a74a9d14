/*
 * Runs each market type through start, purchase and the store's answer, then reads the native
 * callback's arguments: 1 and 2 use PlayStore and NaverStore with purchase screens, 3 uses
 * TstoreApp, and 4 covers PinPay, WalletPay and PaymentQuery. A purchase not yet finished is
 * reported again on the next purchase, so tests call Finish to consume it.
 */
package com.aldezo.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.nhn.android.appstore.iap.service.v2.NaverStore;
import com.skplanet.dodo.TstoreApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uxpp.common.UxActivity;
import uxpp.common.UxView;
import uxpp.common.engine.NativeEngine;

/**
 * The engine picks a store by MARKET_TYPE and calls UxPayment; the store stand-ins answer unpaid
 * unless the test pays, and the purchase screens answer through UxActivity.onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class UxPaymentTest {
    private UxActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UxActivity.class);
        // Every test reads native callbacks, so the native side is marked inited first.
        UxView.SetInited(true);
        NativeEngine.clear();
    }

    @After
    public void tearDown() {
        UxView.SetInited(false);
        // Static lists shared by all activities; cleared so a listener left by one test cannot
        // take the next test's results.
        UxActivity.ms_activityResults.clear();
        UxActivity.ms_activityDestroies.clear();
        NativeEngine.clear();
    }

    /**
     * A null appId or secretKey is put as a null string; the looper run lets the work Initialize
     * posted finish before the first purchase.
     */
    private void start(int marketType, String appId, String secretKey) {
        Bundle extras = new Bundle();
        extras.putInt("MARKET_TYPE", marketType);
        extras.putString("APP_ID", appId);
        extras.putString("SECRET_KEY", secretKey);
        UxPayment.Initialize(activity, extras);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the GL frame, then takes the native call's arguments. */
    private static Object[] await(String name) {
        idle();
        UxView.ms_view.HandleSurfaceWaitObjects();
        NativeEngine.Call call = NativeEngine.await(name);
        // On failure the message lists the call names that did arrive.
        assertNotNull(name + " not in " + NativeEngine.names(), call);
        // Cleared so the next await sees only newer calls, since tests expect the same name twice
        // in a row.
        NativeEngine.clear();
        return call.args;
    }

    private static void purchase(String productId, String developerPayload) {
        UxPayment.Purchase(productId, developerPayload);
        idle();
    }

    /** Hands the purchase screen's answer back with the request code it was started for. */
    private void closeScreen(ActivityResult answer) {
        // Takes the oldest screen started for result, so the preceding purchase must have started
        // one.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, answer.getResultCode(), answer.getResultData());
    }

    @Test
    public void GooglePurchaseStaysReportedUntilFinishConsumesIt() {
        // Installed before start; without it the purchase fails with 5, as the next test shows.
        PlayStore store = PlayStore.install(RuntimeEnvironment.getApplication());
        start(1, null, null);
        purchase("gem", "payload");
        // Paying before the screen closes makes the answer carry a purchase instead of a cancel.
        store.pay();
        closeScreen(store.closeScreen());
        Object[] purchased = await("OnPaymentPurchased");
        assertEquals("gem", purchased[0]);
        assertEquals("GPA.1", purchased[1]);
        // The third argument is the purchase data, carrying the developer payload given to
        // Purchase.
        assertTrue(purchased[2].toString().contains("\"developerPayload\":\"payload\""));
        assertNotNull(purchased[3]);

        // Owned: the buy intent answers 7 and the owned purchase is reported again.
        purchase("gem", "payload");
        assertArrayEquals(purchased, await("OnPaymentPurchased"));

        UxPayment.Finish("GPA.1");
        UxPayment.Uninitialize();
        idle();
        // After Finish the store holds no in-app purchase, and Uninitialize has removed the
        // activity-result listener.
        assertTrue(store.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(UxActivity.ms_activityResults.isEmpty());
    }

    @Test
    public void GoogleFailsUnboundUnsupportedAndCanceled() {
        start(1, null, null);
        purchase("gem", "");
        // No store installed: failure 5 with an empty message.
        assertArrayEquals(new Object[] { 5, "" }, await("OnPaymentFailed"));
        // Uninitialized so the next start begins afresh with the store now installed.
        UxPayment.Uninitialize();

        PlayStore store = PlayStore.install(RuntimeEnvironment.getApplication());
        start(1, null, null);
        store.setBillingAvailable(false);
        purchase("gem", "");
        // Billing off gives 6; back on, a screen closed unpaid gives 1.
        assertArrayEquals(new Object[] { 6, "" }, await("OnPaymentFailed"));

        store.setBillingAvailable(true);
        purchase("gem", "");
        closeScreen(store.closeScreen());
        assertArrayEquals(new Object[] { 1, "" }, await("OnPaymentFailed"));
    }

    @Test
    public void NaverDeliversPendingPurchasesFirstUntilFinish() {
        NaverStore store = NaverStore.install(RuntimeEnvironment.getApplication());
        start(2, null, null);
        purchase("gem", "payload");
        closeScreen(store.closeScreen());
        // A screen closed without paying gives failure 1.
        assertArrayEquals(new Object[] { 1, "" }, await("OnPaymentFailed"));

        purchase("gem", "payload");
        store.pay();
        closeScreen(store.closeScreen());
        Object[] purchased = await("OnPaymentPurchased");
        assertEquals("gem", purchased[0]);
        assertEquals("1", purchased[1]);

        // Buying another product still reports the unfinished gem purchase with the same
        // arguments.
        purchase("sword", "");
        assertArrayEquals(purchased, await("OnPaymentPurchased"));

        UxPayment.Finish("1");
        // Finish with the purchase id "1" empties the store's purchase list.
        assertTrue(store.getPurchases(activity.getPackageName()).getStringArrayList("PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void TstorePurchaseIsReported() {
        TstoreApp.install(activity);
        start(3, "app", null);
        // Paid before the purchase, so it completes without a screen being answered.
        TstoreApp.pay("gem");
        purchase("gem", "");
        Object[] purchased = await("OnPaymentPurchased");
        assertEquals("gem", purchased[0]);
        assertTrue(purchased[1].toString().startsWith("TXAPP-"));
        // The fourth argument is a JSON array of the products bought.
        assertEquals("[{\"id\":\"gem\"}]", purchased[3]);
    }

    @Test
    public void TstoreFailures() {
        // Failures in order: app not installed gives 6, installed but unpaid 1, empty product id
        // 7, no active network 2.
        start(3, "app", null);
        purchase("gem", "");
        assertArrayEquals(new Object[] { 6, "" }, await("OnPaymentFailed"));

        TstoreApp.install(activity);
        purchase("gem", "");
        assertEquals(1, await("OnPaymentFailed")[0]);

        purchase("", "");
        assertArrayEquals(new Object[] { 7, "" }, await("OnPaymentFailed"));

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        purchase("gem", "");
        assertEquals(2, await("OnPaymentFailed")[0]);
    }

    @Test
    public void MolCallsReachNativeThroughTheSdkListener() {
        start(4, "app", "secret");
        Bundle params = new Bundle();
        params.putString("referenceId", "order-1");
        params.putString("amount", "100");
        UxPayment.PinPay(params);
        Object[] pin = await("OnPaymentPinPaySuccess");
        UxPayment.WalletPay(params);
        Object[] wallet = await("OnPaymentWalletPaySuccess");
        UxPayment.PaymentQuery(params);
        Object[] query = await("OnPaymentPaymentQuerySuccess");
        // The second argument of each success is a Bundle echoing referenceId, with resultCode
        // A10005.
        for (Object[] answer : new Object[][] { pin, wallet, query }) {
            assertEquals("order-1", ((Bundle) answer[1]).getString("referenceId"));
            assertEquals("A10005", ((Bundle) answer[1]).getString("resultCode"));
        }

        // An empty secret key makes all three calls fail; only the main looper is run before they
        // are looked up.
        start(4, "app", "");
        UxPayment.PinPay(params);
        UxPayment.WalletPay(params);
        UxPayment.PaymentQuery(params);
        idle();
        for (String name : new String[] { "OnPaymentPinPayFailed", "OnPaymentWalletPayFailed", "OnPaymentPaymentQueryFailed" })
            assertNotNull(name, NativeEngine.await(name));
    }
}
