/*
 * Listens for connectivity broadcasts on the given context and reports the current network to the
 * native side as a single int. That int is the active network's type, or -1 when there is none.
 * Register must come before Unregister, and each Register needs its own Unregister.
 */
package uxpp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UxNetworkEventListener extends BroadcastReceiver
{
    private Context m_context;

    public UxNetworkEventListener(Context context)
    {
        m_context = context;
    }
    
    public void Register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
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
        
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // The extra defaults to false, so a broadcast without it counts as possibly connected
            // and the active network is checked.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            UxLog.Write("BroadcastReceiver.onReceive: noConnectivity: " + String.valueOf(noConnectivity));
            
            if (noConnectivity == false)
            {
                ConnectivityManager cm = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();

                if (info != null &&
                    info.isAvailable())
                {
                    UxLog.Write("BroadcastReceiver.onReceive: " + info.toString());

                    // Platform network type constants are non-negative, so the -1 used below
                    // cannot collide with a real type.
                    int type = info.getType();
                    UxJni.HandleNetworkChanged(type);
                }
                else
                {
                    // A broadcast that reports connectivity but has no available active network is
                    // reported the same way as no connectivity.
                    UxLog.Write("BroadcastReceiver.onReceive: There are no active networks.");
                    UxJni.HandleNetworkChanged(-1);
                }
            }
            else
            {
                UxLog.Write("BroadcastReceiver.onReceive: There are no active networks.");
                UxJni.HandleNetworkChanged(-1);
            }
        }
    }
}
