/*
 * Walks PayToGoPayment's dialog flow against a local payment server keyed by a secret: pay()
 * enters a phone number and confirms, the payment then calls the server, sends an SMS in live mode
 * and polls status until the last dialog, whose confirm delivers the result Bundle to the
 * callback. Tests step on the payment's state and handler messages, moving the looper's clock to
 * fire delayed work.
 */
package com.jalbenex.payment.c;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.jalbenex.payment.MolServerStandIn;
import com.jalbenex.payment.a.PaymentSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import uxpp.common.UxActivity;

@RunWith(RobolectricTestRunner.class)
public class PayToGoPaymentTest {
	/**
	 * Filled by the callback in arrival order; endResult takes the oldest.
	 */
	private final List<Bundle> results = new ArrayList<>();
	private MolServerStandIn server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Payments built with a different secret key, such as key2, fail with 40103.
		server = new MolServerStandIn("key1");
		// Cleared so sms() returns null unless this test sent a message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		activity = Robolectric.setupActivity(UxActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PayToGoPayment start(boolean testMode, String secretKey) {
		Bundle extras = new Bundle();
		// Amount is in hundredths: 150 shows as MYR 1.50.
		extras.putInt("amount", 150);
		extras.putString("currencyCode", "MYR");
		extras.putString("referenceId", "R1");
		extras.putString("description", "100 gems");
		return new PayToGoPayment(activity, new PaymentSettings("app1", secretKey, testMode),
				extras, (type, result) -> results.add(result));
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void pay() {
		((EditText) shadowOf(dialog()).getView()).setText("60123456789");
		click(BUTTON_POSITIVE);
	}

	private static void advance(int seconds) {
		// Moves the looper's clock so delayed handler messages, such as the next status request,
		// run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** idles the main looper until the HTTP answer that makes done true has been handled */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Real time is used because the HTTP answer arrives while the loop sleeps; each pass runs
		// whatever it posted.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(getMainLooper()).idle();
		}
	}

	private String endResult() {
		click(BUTTON_POSITIVE);
		return results.remove(0).getString("resultCode");
	}

	private static ShadowSmsManager.TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void livePaymentIsPaidBySms() throws Exception {
		PayToGoPayment payment = start(false, "key1");
		assertTrue(message().contains("100 gems\nMYR 1.50"));
		pay();
		await(() -> payment.state == 23);
		// In live mode the first request is a POST to the live host.
		assertTrue(server.requests.get(0).startsWith("POST http://api.mobilebilling.example/"));
		assertEquals("32200", sms().getDestinationAddress());
		assertEquals("PAY T1", sms().getText());
		// Reports the SMS as sent, which lets the payment go on to polling.
		sms().getSentIntent().send(activity, Activity.RESULT_OK, null);
		advance(10);
		await(() -> payment.handler.hasMessages(6));
		// Status 00 for T1 makes the next poll end the payment in state 1, with a dialog naming
		// amount and transaction.
		server.setStatus("T1", "00");
		advance(10);
		await(() -> payment.state == 1);
		assertTrue(message(), message().contains("MYR 1.50") && message().contains("T1"));
		assertEquals("A10000", endResult());
		assertEquals(3, server.requests.size());
	}

	@Test
	public void simulationIsConfirmedWithoutSmsUntilExpiredOrTimedOut() throws Exception {
		PayToGoPayment expired = start(true, "key1");
		pay();
		await(() -> expired.handler.hasMessages(5));
		advance(5);
		await(() -> expired.handler.hasMessages(6));
		// Test mode sends no SMS and polls the sandbox host instead.
		assertTrue(server.requests.get(1).startsWith("GET http://sandbox.mobilebilling.example/"));
		// Status 02 ends the payment with A10006.
		server.setStatus("T1", "02");
		advance(10);
		await(() -> expired.state == 7);
		assertEquals("A10006", endResult());

		PayToGoPayment late = start(true, "key1");
		pay();
		// With no status set, each 30-second advance lets another poll run until the payment gives
		// up in state 7 with A10005.
		while (late.state != 7) {
			advance(30);
			await(() -> late.state == 7 || late.handler.hasMessages(6));
		}
		assertEquals("A10005", endResult());
		assertEquals(3 + 1 + 13, server.requests.size());
		assertNull(sms());
	}

	@Test
	public void failuresEndWithTheirResult() throws Exception {
		PayToGoPayment badKey = start(false, "key2");
		pay();
		// The server rejects key2, ending in state 7 with 40103.
		await(() -> badKey.state == 7);
		assertEquals("40103", endResult());

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		PayToGoPayment payment = start(false, "key1");
		pay();
		// With no network, pay stops in state 18; confirming after the network returns carries on.
		assertEquals(18, payment.state);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(BUTTON_POSITIVE);
		await(() -> payment.state == 23);
		sms().getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(getMainLooper()).idle();
		// A failed SMS leaves state 24; confirming resends the same text.
		assertEquals(24, payment.state);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		click(BUTTON_POSITIVE);
		assertEquals("PAY T1", sms().getText());
		// Changing the server's secret makes the next poll fail with 40103.
		server.secret = "key3";
		advance(10);
		await(() -> payment.state == 7);
		assertEquals("40103", endResult());

		start(false, "key1");
		click(BUTTON_NEGATIVE);
		click(BUTTON_NEGATIVE);
		// After two cancels a dialog with the price still shows; a third cancel ends with A10002.
		assertTrue(dialog().isShowing() && message().contains("MYR 1.50"));
		click(BUTTON_NEGATIVE);
		assertEquals("A10002", endResult());
	}
}
