/*
 * Registers itself for the screen-on and screen-off broadcasts and forwards each one to native as
 * HandleScreenOn or HandleScreenOff; Register must come before Unregister on the same context.
 */
package uxpp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on and off to native.
 */
public class UxScreenEventListener extends BroadcastReceiver
{
    /**
     * Kept so Unregister uses the same context Register registered with, which Android needs to
     * find the receiver.
     */
    private Context m_context;

    public UxScreenEventListener(Context context)
    {
        m_context = context;
    }

    public void Register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        m_context.registerReceiver(this, filter);
    }

    public void Unregister()
    {
        m_context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Any other action is ignored.
        if (action.equals(Intent.ACTION_SCREEN_ON))
            UxJni.HandleScreenOn();
        else if (action.equals(Intent.ACTION_SCREEN_OFF))
            UxJni.HandleScreenOff();
    }
}
