/*
 * Builds a prompt from the request's description, currency and formatted amount, with a
 * phone-number field, and passes the user's choice to the payment. The SIM country is read only
 * when Pay is pressed, not when the dialog is built.
 */
package com.jalbenex.payment.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;

import com.jalbenex.payment.a.PaymentRequest;
import com.jalbenex.payment.c.BasePayment;
import com.jalbenex.payment.e.PaymentUtils;

/**
 * Shows the item and its amount and asks for the payer's phone number. Pay
 * hands the number and the SIM's country to the payment's onAuthResult, Cancel
 * goes to its onCancel.
 */
public class PaymentDialog extends AlertDialog {
	public PaymentDialog(final Context context, final BasePayment payment,
			PaymentRequest request) {
		super(context);
		final EditText phone = new EditText(context);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		phone.setHint(DialogStrings.PHONE_HINT);
		setTitle(DialogStrings.TITLE);
		// For 150 cents the message is the description, then a new line, then the currency code
		// followed by "1.50".
		setMessage(request.getDescription() + "\n" + request.getCurrencyCode()
				+ " " + PaymentUtils.formatAmount(request.getAmount()));
		setView(phone);
		// Not cancelable, so Back cannot close it; the only ways out are Pay and Cancel.
		setCancelable(false);
		setButton(BUTTON_POSITIVE, DialogStrings.PAY, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The number is passed as typed, so an empty field gives an empty string.
				payment.onAuthResult(phone.getText().toString(),
						telephony.getSimCountryIso());
			}
		});
		setButton(BUTTON_NEGATIVE, DialogStrings.CANCEL, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				payment.onCancel();
			}
		});
	}
}
