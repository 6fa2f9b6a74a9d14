/*
 * Asks EGL for every config that supports OpenGL ES 2 and returns the first one whose colour sizes
 * match exactly and whose depth and stencil sizes reach the requested minimums. The list is
 * fetched in two calls: the first gets the count, the second fills an array of that size. Both
 * failure cases throw rather than return null.
 */
package uxpp.common;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with exactly the given colour sizes and at least the given depth
 * and stencil sizes.
 */
public class UxEGLConfigChooser implements GLSurfaceView.EGLConfigChooser
{
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private int m_redSize;
    private int m_greenSize;
    private int m_blueSize;
    private int m_alphaSize;
    private int m_depthSize;
    private int m_stencilSize;

    public UxEGLConfigChooser(int r, int g, int b, int a, int depth, int stencil)
    {
        m_redSize = r;
        m_greenSize = g;
        m_blueSize = b;
        m_alphaSize = a;
        m_depthSize = depth;
        m_stencilSize = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int[] attribList = { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
        int[] numConfigs = new int[1];
        // With a null array and a size of 0, this call only reports the number of matching configs
        // in numConfigs[0].
        egl.eglChooseConfig(display, attribList, null, 0, numConfigs);
        if (numConfigs[0] <= 0)
            throw new IllegalArgumentException("No OpenGL ES 2 configs");

        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        egl.eglChooseConfig(display, attribList, configs, numConfigs[0], numConfigs);

        for (EGLConfig config : configs)
        {
            // Depth and stencil may be larger than requested, e.g. a 24-bit depth passes a request
            // for 16. Colour sizes must be equal, so a request for 5, 6, 5, 0 skips 8, 8, 8, 8
            // configs.
            if (_GetAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= m_depthSize &&
                _GetAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= m_stencilSize &&
                _GetAttrib(egl, display, config, EGL10.EGL_RED_SIZE) == m_redSize &&
                _GetAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == m_greenSize &&
                _GetAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == m_blueSize &&
                _GetAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == m_alphaSize)
                return config;
        }
        // Reached when no config in the list meets all six conditions.
        throw new IllegalArgumentException("No matching EGL config");
    }

    private int _GetAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
    {
        int[] value = new int[1];
        // An attribute that cannot be read counts as 0, which passes a zero minimum or a zero size
        // but fails any larger request.
        if (egl.eglGetConfigAttrib(display, config, attribute, value))
            return value[0];
        return 0;
    }
}
