/*
 * Turns SMS send results and timed confirmation triggers into payment steps on the thread that
 * owns this handler, and calls back into PayToGoPayment for every action. Each message code
 * selects one step. handleMessage holds the handler's own lock while that step runs.
 */
package com.jalbenex.payment.c;

import android.os.Handler;
import android.os.Message;

final class PayToGoHandler extends Handler {
	final PayToGoPayment payment;

	PayToGoHandler(PayToGoPayment payment) {
		this.payment = payment;
	}

	@Override
	public void handleMessage(Message msg) {
		synchronized (this) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PayToGoPayment.MSG_SMS_SENT:
				payment.logDebug("===send SMS Success==");
				payment.unregisterSmsReceiver(payment.mContext);
				break;
			case PayToGoPayment.MSG_SMS_FAILED:
				payment.logDebug("===send SMS Failed==");
				// A failed send cancels the confirmation poll that sendSmsPayment already
				// scheduled, so no check runs for an SMS that was never sent.
				payment.handler.removeMessages(PayToGoPayment.MSG_RECONFIRM);
				payment.unregisterSmsReceiver(payment.mContext);
				payment.dismissProgress();
				payment.showMessage(
						24,
						"SMS Messages Fail to Send，Please Retry.");
				break;
			case PayToGoPayment.MSG_SMS_SIMULATE:
				payment.logDebug("===receive SMS_Simulate_Sending==");
				payment.dismissProgress();
				payment.retryCount = 0;
				payment.sendConfirmation();
				break;
			case PayToGoPayment.MSG_RECONFIRM:
				payment.logDebug("===SMS_ReConfirm1==" + payment.retryCount);
				payment.dismissProgress();
				payment.sendConfirmation();
				break;
			default:
				break;
			}
		}
	}
}
