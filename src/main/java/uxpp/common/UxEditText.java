/*
 * Makes the GL surface focusable, also in touch mode, so a tap gives it focus and key events go to
 * it.
 */
package uxpp.common;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface that takes focus, so touch can request it and key events reach the view.
 */
public class UxEditText extends GLSurfaceView
{
    public UxEditText(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
