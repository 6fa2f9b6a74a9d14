/*
 * Uses one AlertDialog with a spinner view and two buttons, and switches between waiting and
 * showing a message by changing their visibility. The mode fields can be set before the dialog is
 * created, and onCreate applies them once the buttons exist.
 */
package com.jalbenex.payment.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalbenex.payment.c.BasePayment;

/**
 * A payment's message dialog. In loading mode it shows a spinner with its
 * message and no buttons; in message mode it shows the message with OK, which
 * goes back to the payment's handleBackState, and, if asked for, Cancel, which
 * goes to its onCancel.
 */
public class LoadingDialog extends AlertDialog {
	private final ProgressBar spinner;
	/**
	 * Starts true, so a new dialog appears as a spinner unless a mode is set before it is shown.
	 */
	private boolean loading = true;
	private boolean withCancel;

	public LoadingDialog(Context context, final BasePayment payment, String message) {
		super(context);
		spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		setView(spinner);
		setMessage(message);
		setButton(BUTTON_POSITIVE, DialogStrings.OK, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The AlertDialog closes itself after the button click, whatever the payment then
				// does.
				payment.handleBackState();
			}
		});
		setButton(BUTTON_NEGATIVE, DialogStrings.CANCEL, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				payment.onCancel();
			}
		});
	}

	public void setLoadingMode() {
		loading = true;
		showMode();
	}

	public void setMessageMode(boolean withCancel) {
		loading = false;
		this.withCancel = withCancel;
		showMode();
	}

	public void setMessageText(String text) {
		setMessage(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMode();
	}

	// the buttons exist once the dialog is created
	private void showMode() {
		// In loading mode the spinner shows and both buttons are hidden; in message mode the
		// spinner is hidden, OK shows, and Cancel shows only when withCancel is true.
		spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
		Button ok = getButton(BUTTON_POSITIVE);
		// getButton returns null before the dialog is created, so a mode set earlier updates only
		// the spinner here; the buttons follow when onCreate calls showMode again.
		if (ok != null) {
			ok.setVisibility(loading ? View.GONE : View.VISIBLE);
			getButton(BUTTON_NEGATIVE).setVisibility(
					loading || !withCancel ? View.GONE : View.VISIBLE);
		}
	}
}
