/*
 * Stand-in for the PartyTrack SDK's it.partytrack.sdk.Track (the event and payment tracking
 * service), which is not rebuilt. Each call is logged under the "Track" tag (android.util.Log) as
 * the service would receive it.
 */
package it.partytrack.sdk;

import android.util.Log;

public final class Track {
	private Track() {
	}

	public static void event(int eventId) {
		Log.i("Track", "event(" + eventId + ")");
	}

	public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
		Log.i("Track", "payment(" + itemName + ", " + itemPrice + ", " + itemPriceCurrency + ", " + itemNum + ")");
	}
}
