package uxpp.common;

import android.os.Handler;

/**
 * The handler of the thread that made the newest UxView (the UI thread). Plug-ins post their
 * work to UxView.ms_handler.
 */
public class UxHandler extends Handler
{
}
