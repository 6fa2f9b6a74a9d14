/*
 * Forwards analytics events and payment records to Track, posting each call as a Runnable on
 * UxView.ms_handler so it runs on that handler's thread rather than the caller's.
 */
package com.aldezo.partytrack;

import it.partytrack.sdk.Track;

import uxpp.common.UxView;

public class UxPartyTrack {
	public static void Event(final int eventId) {
		UxView.ms_handler.post(new Runnable() { public void run() {
            Track.event(eventId);
		}});
	}
	public static void Payment(final String itemName, final float itemPrice, final String itemPriceCurrency, final int itemNum) {
		UxView.ms_handler.post(new Runnable() { public void run() {
            Track.payment(itemName, itemPrice, itemPriceCurrency, itemNum);
		}});
	}
}
