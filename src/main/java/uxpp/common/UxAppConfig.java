/*
 * GetInstace creates one shared config on first use. Its public fields are read when the activity
 * and its view start, so they must be set before then.
 */
package uxpp.common;

/**
 * Settings the app sets before the first UxView is made.
 */
public class UxAppConfig
{
    private static UxAppConfig ms_instance = null;

    public int     m_pixelFormat       = 0;        // 0: RGB565, 1 and 2: RGBA8888
    public boolean m_fullScreenEnabled = false;

    public static UxAppConfig GetInstace()
    {
        if (ms_instance == null)
            ms_instance = new UxAppConfig();
        return ms_instance;
    }
}
