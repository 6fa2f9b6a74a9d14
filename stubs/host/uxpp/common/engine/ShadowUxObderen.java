/*
 * Stand-in for the native engine's side of com.aldezo.obderen.UxObderen: its native callback is
 * recorded in NativeEngine instead of running engine code.
 */
package uxpp.common.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.aldezo.obderen.UxObderen;

@Implements(UxObderen.class)
public class ShadowUxObderen {
	@Implementation
	protected static void OnObderenGetUserNewsCheck(boolean result) {
		NativeEngine.record("OnObderenGetUserNewsCheck", result);
	}
}
