/*
 * Sends every message to the platform log at error level under the fixed "[UX+]" tag.
 */
package uxpp.common;

import android.util.Log;

public class UxLog
{
    public static void Write(String logMsg)
    {
        Log.e("[UX+]", logMsg);
    }
}
