/*
 * Holds the fixed English texts of the payment dialogs and messages; the private constructor keeps
 * the class from being instantiated.
 */
package com.jalbenex.payment.b;

/** the texts of the payment dialogs. */
public final class DialogStrings {
	public static final String TITLE = "Pay by SMS";
	public static final String PHONE_HINT = "Mobile phone number";
	public static final String PAY = "Pay";
	public static final String OK = "OK";
	public static final String CANCEL = "Cancel";
	public static final String LOADING = "Loading...";
	public static final String CANCEL_PAYMENT = "Do you want to cancel the payment?";
	public static final String ERROR = "Sorry,we are unable to process your request at this time.Please try again later. ";

	private DialogStrings() {
	}
}
