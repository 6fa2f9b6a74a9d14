/*
 * Sets up a window with no title, full-screen if the config asks for it, holding a UxView, and
 * passes the lifecycle calls on to that view. Plug-ins add themselves to the static lists to
 * receive activity results and destruction. These lists are shared by every instance and are never
 * emptied here.
 */
package uxpp.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: shows a UxView and hands the activity's results and destruction to the
 * plug-ins that registered for them.
 */
public class UxActivity extends Activity
{
    public static List<UxActivityResult>  ms_activityResults   = new ArrayList<UxActivityResult>();
    public static List<UxActivityDestroy> ms_activityDestroies = new ArrayList<UxActivityDestroy>();

    protected UxView m_view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, so the title is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (UxAppConfig.GetInstace().m_fullScreenEnabled == true)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        m_view = new UxView(this);
        setContentView(m_view);
        // The view's listener is registered only after the view is the content view, and it is
        // unregistered in onDestroy.
        m_view.RegisterListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_view.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_view.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered plug-in receives every result, so each one must check the requestCode
        // itself.
        for (UxActivityResult result : ms_activityResults)
            result.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // Plug-ins are notified first; then the view is unregistered and cleaned up, and only then
        // is the activity destroyed.
        for (UxActivityDestroy destroy : ms_activityDestroies)
            destroy.OnActivityDestroy();
        m_view.UnregisterListener();
        m_view.OnCleanup();
        super.onDestroy();
    }

    public static interface UxActivityResult
    {
        void OnActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static interface UxActivityDestroy
    {
        void OnActivityDestroy();
    }
}
