/*
 * Turns hardware key-down events into committed text and key notifications for the native side,
 * and keeps sticky Shift and Alt state in static fields across calls. A single Shift or Alt press
 * applies that modifier to the next key only. Pressing the same modifier twice in a row latches it
 * until it is pressed once more. UxView calls HandleQwertyKeyDown from a runnable queued on the
 * render thread, so calls arrive in key order.
 */
package uxpp.common;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class UxKeyboard
{
    /**
     * Set by a double press of Shift and cleared by the next Shift press.
     */
    static boolean  ms_metaShiftHold    = false;
    static boolean  ms_metaAltHold      = false;
    /**
     * Last key handled, with right Shift and Alt stored under the left codes; reset to 0 when a
     * latch is released.
     */
    static int      ms_prevKeyCode      = 0;
    
    public static void HandleQwertyKeyDown(int keyCode, KeyEvent event)
    {
        int unicode     = 0;
        int metaState   = 0;
        
        if (ms_metaShiftHold == true ||
            ms_prevKeyCode == KeyEvent.KEYCODE_SHIFT_LEFT ||
            ms_prevKeyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
            metaState |= KeyEvent.META_SHIFT_ON;
        if (ms_metaAltHold == true ||
            ms_prevKeyCode == KeyEvent.KEYCODE_ALT_LEFT ||
            ms_prevKeyCode == KeyEvent.KEYCODE_ALT_RIGHT)
            metaState |= KeyEvent.META_ALT_ON;
        metaState |= event.getMetaState();
        unicode = event.getUnicodeChar(metaState);
        // For a dead key, getUnicodeChar sets the combining-accent bit; masking it off leaves the
        // accent character itself to commit.
        if ((unicode & KeyCharacterMap.COMBINING_ACCENT) == KeyCharacterMap.COMBINING_ACCENT)
            unicode &= KeyCharacterMap.COMBINING_ACCENT_MASK;
            
        if (KeyEvent.isModifierKey(keyCode) == false)
            UxJni.HandleTextComposingFinished();
        // Digits commit their character without a key-down notification. Shift and Alt themselves
        // send nothing.
        if (KeyEvent.KEYCODE_0 <= keyCode &&
            KeyEvent.KEYCODE_9 >= keyCode)
            UxJni.HandleTextCommitted(String.valueOf((char)unicode));
        else if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT &&
            keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT &&
            keyCode != KeyEvent.KEYCODE_ALT_LEFT &&
            keyCode != KeyEvent.KEYCODE_ALT_RIGHT)
        {
            UxJni.HandleKeyClickedDown(keyCode);
            UxJni.HandleTextCommitted(String.valueOf((char)unicode));
        }
        
        // Right-hand modifiers are folded into the left codes, so the latch logic below compares
        // only one code per modifier.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
            keyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
        else if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
            keyCode = KeyEvent.KEYCODE_ALT_LEFT;
        
        // Example: Shift, Shift, A, Shift. The first press stores Shift, the second latches it, A
        // is typed shifted and stored while the latch stays on, and the last Shift releases the
        // latch.
        if (ms_metaShiftHold == true &&
            keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
        {
            ms_metaShiftHold = false;
            ms_prevKeyCode = 0;
        }
        else if (ms_prevKeyCode == KeyEvent.KEYCODE_SHIFT_LEFT &&
            keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
        {
            ms_metaShiftHold = true;
            ms_prevKeyCode = keyCode;
        }
        else if (ms_metaAltHold == true &&
            keyCode == KeyEvent.KEYCODE_ALT_LEFT)
        {
            ms_metaAltHold = false;
            ms_prevKeyCode = 0;
        }
        else if (ms_prevKeyCode == KeyEvent.KEYCODE_ALT_LEFT &&
            keyCode == KeyEvent.KEYCODE_ALT_LEFT)
        {
            ms_metaAltHold = true;
            ms_prevKeyCode = keyCode;
        }
        else
            ms_prevKeyCode = keyCode;
    }
}
