/*
 * Keeps the payment's current state number and the one message dialog on screen, and listens both
 * to its dialogs and to HTTP answers. Every show method sets the state and then replaces any open
 * dialog, so at most one message dialog is open at a time. The base handleBackState, onCancel,
 * onAuthResult and sendCarrierBillingRequest only close that dialog; subclasses override them to
 * act on the state. handleResponse deals with answers other than 200 itself.
 */
package com.jalbenex.payment.c;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpRequest;
import com.android.network.NetworkResponse;
import com.jalbenex.payment.a.PaymentSettings;
import com.jalbenex.payment.b.DialogStrings;
import com.jalbenex.payment.b.LoadingDialog;

/**
 * A payment's state machine. Messages it shows return to it: OK to
 * handleBackState, Cancel to onCancel, which act on the state. It ends by
 * handing the session's result bundle to the callback.
 */
public abstract class BasePayment implements HttpRequest.ResponseListener {
	private static final String liveUrl = "http://api.mobilebilling.example/v1/";
	private static final String sandboxUrl = "http://sandbox.mobilebilling.example/v1/";

	public interface PaymentCallback {
		void onBack(int paymentType, Bundle result);
	}

	protected Context mContext;
	protected PaymentCallback callback;
	/**
	 * Created with the payment, so a single PaymentSession collects the result across every step.
	 */
	final PaymentSession session = new PaymentSession();
	protected int state;
	protected int paymentType;
	private Dialog dialog;

	public BasePayment(Context context, PaymentCallback cb) {
		mContext = context;
		callback = cb;
	}

	/** the server's base URL: the sandbox in test mode. */
	protected String baseUrl() {
		// Reads the settings in force when it is called, so the settings must be made before the
		// first request.
		return PaymentSettings.isTestMode() ? sandboxUrl : liveUrl;
	}

	/** goes to the state with a message offering OK and Cancel. */
	protected void showMessage(int state, String text) {
		this.state = state;
		showDialog(text, true);
	}

	/** goes to the state with a message offering OK only. */
	protected void showError(int state, String text) {
		this.state = state;
		showDialog(text, false);
	}

	/** goes to the state, asking whether to cancel the payment. */
	protected void changeState(int state) {
		this.state = state;
		showDialog(DialogStrings.CANCEL_PAYMENT, true);
	}

	private void showDialog(String text, boolean withCancel) {
		// Closes the previous dialog first, so only one dialog is on screen at a time.
		closeDialog();
		LoadingDialog message = new LoadingDialog(mContext, this, text);
		message.setMessageMode(withCancel);
		// Not cancelable, so the user must press a button and the payment always gets a button
		// callback.
		message.setCancelable(false);
		message.show();
		dialog = message;
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Cleared even when the dialog was already hidden, so a second close does nothing.
		dialog = null;
	}

	public void handleBackState() {
		closeDialog();
	}

	public void onCancel() {
		closeDialog();
	}

	public void onAuthResult(String msisdn, String countryCode) {
		closeDialog();
	}

	public void sendCarrierBillingRequest() {
		closeDialog();
	}

	/** handles an answer other than 200 as an error; false for a 200. */
	@Override
	public boolean handleResponse(NetworkResponse response) {
		// Returning false leaves a 200 to the subclass, which parses the body itself.
		if (response.statusCode == 200)
			return false;
		// Stores the error's code and message in the session and logs them, then goes to state 7
		// with the generic error text and only an OK button.
		session.parseError(response.errorMessage);
		session.reportError();
		showError(7, DialogStrings.ERROR);
		return true;
	}

	public abstract boolean checkResultCode(String code);

	public abstract void onCleanup();
}
