/*
 * Passes Bundle messages between Java listeners and the native side. AquaToNative delivers a
 * bundle synchronously, on the caller's thread, to each registered listener in registration order.
 * NativeToAqua queues the bundle for the native side on the render thread through
 * UxView.QueueEvent, which drops it until the view is inited.
 */
package uxpp.common;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UxNativeCommunicator
{
    static List<EventListener> ms_events = new ArrayList<EventListener>();

    public static void AddEventListener(EventListener event)
    {
        ms_events.add(event);
    }

    public static void RemoveEventListener(EventListener event)
    {
        ms_events.remove(event);
    }

    public static void AquaToNative(Bundle params)
    {
        Log.e("[UX+]", "UxNativeCommunicator.AquaToNative");

        // Listeners must not add or remove themselves during this loop, because changing the list
        // mid-iteration makes the iterator throw.
        for (EventListener event : ms_events)
            event.OnNativeCommunicatorMessageReceived(params);
    }

    public static void NativeToAqua(final Bundle params)
    {
        UxView.QueueEvent(new Runnable()
        {
            public void run()
            {
                UxJni.NativeToAqua(params);
            }
        });
    }

    public static interface EventListener
    {
        void OnNativeCommunicatorMessageReceived(Bundle params);
    }
}
