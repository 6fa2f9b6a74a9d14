/*
 * Passes surface and frame events from the GL thread to UxJni. The view's OnStartup runs only on
 * the first surface creation; later creations reach only UxJni.
 */
package uxpp.common;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native engine from the GL thread. The first surface creation starts the view.
 */
public class UxGLRenderer implements GLSurfaceView.Renderer
{
    private UxView  m_view;
    private boolean m_started = false;

    public UxGLRenderer(UxView view)
    {
        m_view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        UxJni.HandleSurfaceCreated();
        if (m_started == false)
        {
            m_started = true;
            m_view.OnStartup();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        UxJni.HandleSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // The view's wait objects are handled before each native frame is drawn.
        m_view.HandleSurfaceWaitObjects();
        UxJni.HandleDrawFrame();
    }
}
