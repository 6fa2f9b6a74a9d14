/*
 * Runs a carrier-billing payment: the device sends an SMS, then the server is polled until it
 * confirms the charge. The constructor builds the request and shows the payment dialog.
 * onAuthResult adds the msisdn and sends the billing request, whose reply carries the SMS number
 * and text. After the SMS goes out, handler messages trigger confirmation requests on growing
 * delays until the result code reports success, failure or expiry, or until the summed delay
 * reaches five minutes. The integer state decides how handleResponse, onCancel and handleBackState
 * treat each event, so each step sets it before the next event arrives.
 */
package com.jalbenex.payment.c;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.network.HttpRequest;
import com.android.network.NetworkResponse;
import com.jalbenex.payment.a.ConfirmationRequest;
import com.jalbenex.payment.a.PaymentRequest;
import com.jalbenex.payment.a.PaymentResult;
import com.jalbenex.payment.a.PaymentSettings;
import com.jalbenex.payment.a.SmsOrderInfo;
import com.jalbenex.payment.b.DialogStrings;
import com.jalbenex.payment.b.LoadingDialog;
import com.jalbenex.payment.b.PaymentDialog;
import com.jalbenex.payment.e.JsonHelper;
import com.jalbenex.payment.e.Logger;
import com.jalbenex.payment.e.PaymentSigner;
import com.jalbenex.payment.e.PaymentUtils;

import org.json.JSONObject;

/**
 * PaymentType = 4
 * 
 * States: 17 payment dialog shown, 21 carrier billing request sent, 23 SMS
 * sent, 19 confirmation request sent, 1 paid, 7 error, 9 timeout or service
 * unavailable, 18 no internet connection, 24 SMS sending failed.
 */
public final class PayToGoPayment extends BasePayment {
	private static final String waitMessage = "Please wait for your telco to confirm.";
	private static final String carrierBillingPath = "payments/carrierbilling";

	static final int MSG_SMS_SENT = 1;
	static final int MSG_SMS_FAILED = 2;
	static final int MSG_SMS_SIMULATE = 5;
	static final int MSG_RECONFIRM = 6;

	private static final int RETRY_DELAY_SHORT = 10 * 1000;
	private static final int RETRY_DELAY_MEDIUM = 20 * 1000;
	private static final int RETRY_DELAY_LONG = 30 * 1000;

	/**
	 * Cap on the summed polling delay: 5 * 60 * 1000 = 300000 ms.
	 */
	private static final int RETRY_TIMEOUT = 5 * 60 * 1000;

	private PaymentRequest paymentRequest;
	private ConfirmationRequest confirmRequest;
	private SmsOrderInfo smsInfo;
	private PaymentResult paymentResult;
	/**
	 * PayToGoHandler uses this handler's queue directly: it removes pending MSG_RECONFIRM messages
	 * and calls back into this object.
	 */
	Handler handler = new PayToGoHandler(this);

	/**
	 * Holds the milliseconds of polling delay scheduled so far, not a number of attempts.
	 * nextRetryDelay adds to it, and retryLater stops once it reaches RETRY_TIMEOUT.
	 */
	int retryCount = 0;
	LoadingDialog progressDialog;

	/**
	 * create a new payment with the given settings.
	 * 
	 * @param context
	 *            to show dialog by
	 */
	public PayToGoPayment(Context context, PaymentSettings paySetting,
			Bundle result, PaymentCallback cb) {
		super(context, cb);
		JSONObject item = JsonHelper.createObject();
		paymentRequest = new PaymentRequest(paySetting, result, item);
		paymentRequest.setDeviceInfo(PaymentUtils.getDeviceInfo(context));
		paymentRequest.writeTo(session.getBundle());
		this.paymentType = 4;
		showPaymentDialog(context);
		logDebug("start paytogo ");
	}

	/**
	 * Schedules another confirmation poll and shows the wait dialog. Once the summed delay has
	 * reached RETRY_TIMEOUT it schedules nothing and returns false, so the caller reports the
	 * final outcome instead.
	 */
	private boolean retryLater() {
		if (retryCount < RETRY_TIMEOUT) {
			handler.sendEmptyMessageDelayed(MSG_RECONFIRM, nextRetryDelay());
			showProgressDialog(mContext);
			return true;
		}
		return false;
	}

	/**
	 * Picks the next delay from the total already scheduled and adds it to that total. From 0 the
	 * delays run 10 s, 10 s, 20 s and 20 s, giving totals of 10000, 20000, 40000 and 60000. Any
	 * other total falls to 30 s, so eight more 30 s waits bring the total to 300000 and retryLater
	 * stops.
	 */
	private int nextRetryDelay() {
		int delay;
		switch (retryCount) {
		case 0:
		case RETRY_DELAY_SHORT:
			delay = RETRY_DELAY_SHORT;
			retryCount += RETRY_DELAY_SHORT;
			break;
		case RETRY_DELAY_MEDIUM:
		case 2 * RETRY_DELAY_MEDIUM:
			delay = RETRY_DELAY_MEDIUM;
			retryCount += RETRY_DELAY_MEDIUM;
			break;
		default:
			delay = RETRY_DELAY_LONG;
			retryCount += RETRY_DELAY_LONG;
			break;
		}
		return delay;
	}

	// # # SMS ###
	private boolean smsReceiverRegistered = false;
	private static String sentSmsAction = "SENT_SMS_ACTION";
	/**
	 * Reads the result code of the sent-SMS broadcast and forwards it to the handler. Only
	 * RESULT_OK counts as sent; every other code, listed or not, is treated as a failure.
	 */
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				handler.obtainMessage(MSG_SMS_SENT).sendToTarget();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			default:
				handler.obtainMessage(MSG_SMS_FAILED).sendToTarget();
				break;
			}
		}
	};

	final void unregisterSmsReceiver(Context con) {
		if (smsReceiverRegistered) {
			if (smsReceiver != null) {
				con.unregisterReceiver(smsReceiver);
			}
			smsReceiverRegistered = false;
		}
	}

	private void registerSmsReceiver(Context con) {
		logDebug("===regist SMSReceiver ==");
		if (!smsReceiverRegistered) {
			smsReceiverRegistered = true;
			// Filters on the same action string that sendSmsPayment puts in its PendingIntent, so
			// smsReceiver gets that send's report.
			con.registerReceiver(smsReceiver, new IntentFilter(sentSmsAction));
			logDebug("===regist SMSReceiver Success==");
		}
	}

	/**
	 * Final states 1, 7 and 9 return the session bundle as it stands. Cancel states 6, 20 and 25
	 * first record a user-cancel result. Retry states 18 and 24 repeat the billing request or the
	 * SMS send. Only the finished and cancelled paths drop the SMS receiver.
	 */
	@Override
	public void handleBackState() {
		super.handleBackState();
		switch (state) {
		case 1:
		case 7:
		case 9:
			callback.onBack(paymentType, session.getBundle());
			unregisterSmsReceiver(mContext);
			break;
		case 6:
		case 20:
		case 25:
			session.setResult("A10002", "User cancel the payment.");
			callback.onBack(paymentType, session.getBundle());
			unregisterSmsReceiver(mContext);
			break;
		case 18:
			sendCarrierBillingRequest();
			break;
		case 24:
			sendSmsPayment();
			break;
		default:
			break;
		}

	}

	// # # # # SHow and cancel dialog
	private void showProgressDialog(Context mContext) {
		// One LoadingDialog is created once and reused across polls. It is non-cancelable, so it
		// stays up until dismissProgress runs.
		if (progressDialog == null)
			progressDialog = new LoadingDialog(mContext, this,
					DialogStrings.LOADING);

		progressDialog.setCancelable(false);
		progressDialog.setLoadingMode();
		progressDialog.setMessageText(waitMessage);
		progressDialog.show();
	}

	private void showPaymentDialog(Context mContext) {
		PaymentDialog charge = new PaymentDialog(mContext, this, paymentRequest);
		charge.show();
		state = 17;
	}

	// # # Cancel Dialog
	@Override
	public void onCancel() {
		super.onCancel();
		switch (state) {
		case 6:
			showPaymentDialog(mContext);
			break;
		case 17:
			changeState(6);
			break;
		case 18:
			changeState(20);
			break;
		case 20:
			showMessage(18,
					"No internet connection. Please open your internet connection and try again.");
			break;
		case 24:
			changeState(25);
			break;
		case 25:
			showMessage(24,
					"SMS Messages Fail to Send，Please Retry.");
			break;
		default:
			break;
		}
	}
	// ### dialog end ###

	@Override
	public final void onCleanup() {
	}

	@Override
	public void onAuthResult(String msisdn, String countryCode) {
		super.onAuthResult(msisdn, countryCode);
		// The msisdn is set on the request before sendCarrierBillingRequest builds its post data
		// from the request's parameters.
		paymentRequest.setMsisdn(msisdn);
		sendCarrierBillingRequest();
	}

	@Override
	public boolean handleResponse(NetworkResponse response) {
		// State 21 marks the reply to the billing request; any other state treats the reply as a
		// confirmation. A reply whose signature fails to verify against the secret key ends the
		// flow with error state 7. The method always returns true.
		if (state == 21) {
			if (!super.handleResponse(response)) {
				// Parsed only when the base class leaves the response unhandled. smsInfo is kept
				// because sendSmsPayment, sendConfirmation and the success message all read it.
				smsInfo = new SmsOrderInfo(response.body);

				if (PaymentSigner.verify(smsInfo.getParams(),
						PaymentSettings.getSecretKey(), smsInfo.getSignature())) {
					if (paymentRequest.isSimulation()) {
						// In simulation no SMS is sent. MSG_SMS_SIMULATE fires after 5000 ms,
						// resets retryCount and sends the first confirmation at once.
						handler.sendEmptyMessageDelayed(MSG_SMS_SIMULATE, 5000);
						showProgressDialog(mContext);
					} else {
						sendSmsPayment();
					}
				} else {
					session.setResult("40103", "Invalid secret key.");
					showError(7,
							"Sorry,we are unable to process your request at this time.Please try again later. ");
				}
			}
		} else {
			if (!handleResponseStatus(response)) {
				paymentResult = new PaymentResult(response.body);
				if (PaymentSigner.verify(
						paymentResult.getParams(),
						PaymentSettings.getSecretKey(),
						paymentResult.getSignature())) {
					// A pending code schedules another poll inside checkResultCode and leaves the
					// state unchanged here.
					if (checkResultCode(paymentResult.getResultCode())) {
						session.setResult("A10000",
								"Congratulation! You have successful paid ");
						paymentResult.writeTo(session.getBundle());
						state = 1;
						String msg = "Thank you. You have successfully paid "
								+ paymentResult.getCurrencyCode()
								+ " "
								+ PaymentUtils.formatAmount(paymentResult.getAmount())
								+ " using your mobile account.  (OrderID: "
								+ smsInfo.getOrderId() + ")";
						showError(state, msg);
					}
				} else {
					session.setResult("40103", "Invalid secret key.");
					showError(7,
							"Sorry,we are unable to process your request at this time.Please try again later. ");
				}
			}
		}
		return true;
	}

	@Override
	public boolean checkResultCode(String code) {
		boolean ret = false;
		if (code.equals("00")) {
			ret = true;
		} else {
			if (code.equals("01")) {
				if (retryLater())
					return ret;
				session.setResult("A10005",
						"Payment has not complete or in middle of processing");
			} else if (code.equals("02")) {
				session.setResult("A10006", "Payment has been failed as expired.");
			} else {
				session.setResult("A10007",
						"Payment for the given transaction failed.  ");
			}
			showError(
					7,
					"Sorry,we are unable to process your request at this time.Please try again later. ");
		}
		return ret;
	}

	void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Returns false only for status 200, which lets the caller parse the body. Every other status
	 * is handled here and returns true. A 408 or any unlisted status polls again while time
	 * remains; 400, 401 and 404 end the flow at once after parsing the server's error message into
	 * the session.
	 */
	private boolean handleResponseStatus(NetworkResponse response) {
		switch (response.statusCode) {
		case 200:
			return false;
		case 408:
			if (!retryLater()) {
				session.setResult("A10001", "Network timeout.");
				showError(9, "Network timeout.");
			}
			return true;
		case 401:
		case 404:
		case 400:
			session.parseError(response.errorMessage);
			session.reportError();
			showError(
					7,
					"Sorry,we are unable to process your request at this time.Please try again later. ");
			return true;
		default:
			if (!retryLater()) {
				session.setResult("A10004", response.errorMessage);
				showError(9,
						"Payment service is currently unavailable. Please try again later.");
			}
			return true;
		}
	}

	// # # # Sending SMS Functions
	/**
	 * Sends the carrier billing request that starts the payment, or shows the
	 * no-connection message when the network is unavailable.
	 */
	@Override
	public void sendCarrierBillingRequest() {
		super.sendCarrierBillingRequest();
		// When offline nothing is sent; state 18 lets handleBackState send the request again.
		if (PaymentRequest.isNetworkAvailable(mContext)) {
			String url = baseUrl() + carrierBillingPath;

			String postData = PaymentSigner.buildPostData(paymentRequest.getParams(),
					paymentRequest.getKeys(), PaymentSettings.getSecretKey());

			logDebug("carrierbilling post data ===== " + postData);
			try {
				new HttpRequest(mContext, url, this, null, postData).execute(waitMessage);
			} catch (Exception e) {
				session.setResult("A10019", "The device unSupport."
						+ e.getMessage());
				showError(
						7,
						"Sorry,we are unable to process your request at this time.Please try again later. ");
				// Returning here leaves the state unchanged, so state 21 is set only after a
				// request was started.
				return;
			}
			state = 21;
		} else {
			showMessage(
					18,
					"No internet connection. Please open your internet connection and try again.");
		}
	}

	/**
	 * Sends the payment SMS and schedules the first confirmation check.
	 */
	private void sendSmsPayment() {
		// Both the number and the text from the billing reply must be non-empty; otherwise no SMS
		// is sent and the flow ends in error state 7.
		if (!TextUtils.isEmpty(smsInfo.getSmsNumber())
				&& !TextUtils.isEmpty(smsInfo.getSmsContent())) {
			state = 23;
			SmsManager smsManager = SmsManager.getDefault();
			Intent sent = new Intent(sentSmsAction);

			// The PendingIntent broadcasts sentSmsAction with the send result, which smsReceiver
			// turns into MSG_SMS_SENT or MSG_SMS_FAILED.
			PendingIntent sentIntent = PendingIntent.getBroadcast(this.mContext, 0,
					sent, 0);

			smsManager.sendTextMessage(smsInfo.getSmsNumber(), null,
					smsInfo.getSmsContent(), sentIntent, null);
			logDebug("===send SMS==" + smsInfo.getSmsNumber()
					+ "==" + smsInfo.getSmsContent());
			showProgressDialog(this.mContext);
			// Resetting the total starts the schedule at its first 10 s delay. The poll runs even
			// if no sent report has arrived, unless a failure report removes it first.
			retryCount = 0;
			handler.sendEmptyMessageDelayed(MSG_RECONFIRM, nextRetryDelay());
			registerSmsReceiver(mContext);
		} else {
			session.setResult("A10020", "MOL SDK error.(SMS con is null)");
			showError(
					7,
					"Payment service is currently unavailable. Please try again later.");
		}
	}

	static void logDebug(String str) {
		Logger.debug("PayToGoPayment", str);
	}

	@SuppressWarnings("unused")
	private static void logTrace(String str) {
		Logger.debug("PayToGoPayment", str);
	}

	public void sendConfirmation() {
		// Built from smsInfo, so a billing reply must already have been parsed.
		confirmRequest = new ConfirmationRequest(smsInfo, smsInfo.getReferenceId());
		confirmRequest.writeTo(session.getBundle());
		String postData = PaymentSigner.buildPostData(
				confirmRequest.getParams(), confirmRequest.getKeys(),
				PaymentSettings.getSecretKey());

		logDebug("doConfirmation postdata ====" + postData);
		String url;
		try {
			// Unlike the billing request, the confirmation carries its signed parameters in the
			// query string of the payments path.
			url = baseUrl() + "payments?" + postData;
			new HttpRequest(mContext, url, this).execute(waitMessage);
		} catch (Exception e) {
			session.setResult("A10019", "The device unSupport." + e.getMessage());
			showError(
					7,
					"Payment service is currently unavailable. Please try again later.");
			return;
		}
		// State 19 is not 21, so handleResponse sends the reply to its confirmation branch.
		state = 19;
	}

}
