/*
 * Main OpenGL view linking Android input and lifecycle to the native side. The constructor
 * publishes the instance in ms_view and sets up the GL surface. After SetInited(true), the static
 * QueueEvent and RequestRender forward to this view; before that they silently drop their work.
 * Touch, key and soft-keyboard events are captured on the UI thread and handed to native code as
 * runnables on the render thread, so native handlers see them in arrival order. onPause and
 * onResume maintain ms_activated, which UxPushReceiver reads to decide whether to call its
 * fallback hook.
 */
package uxpp.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

public class UxView extends UxEditText
{
    private     static boolean ms_inited            = false;
	public      static UxView  ms_view              = null;
	public      static UxHandler ms_handler         = null;
    /**
     * Last reported soft keyboard height; onMeasure reports a new height only when it differs from
     * this value.
     */
    public      static int     ms_softKeyboardHeight = 0;
    private     static boolean ms_activated         = false;
    static      boolean        ms_firstMeasureIgnored = false;     // 전체 화면일 때 첫 번째 측정은 무시한다.

	/**
	 * Runnables held back until HandleSurfaceWaitObjects moves them onto the GL queue. Access is
	 * guarded by locking the list itself.
	 */
	private ArrayList<Runnable> m_surfaceWaitObjects = new ArrayList<Runnable>();

    private UxNetworkEventListener m_networkEventListener;
    private UxScreenEventListener m_screenEventListener;
    
    public UxView(Context context)
	{
        super(context);
        // The newest view replaces any earlier one as the target of every static call.
        ms_view = this;
        ms_handler = new UxHandler();

        _InitOpenGL();
    }
    
    public static void SetInited(boolean inited)
    {
        ms_inited = inited;
    }
    
    public static boolean GetInited()
    {
        return ms_inited;
    }
    
    public static boolean GetActivated()
    {
        return ms_activated;
    }

	public static void RequestRender()
	{
		if (ms_view != null &&
			ms_inited)
		{
			ms_view.requestRender();
		}
	}

	public static void QueueEvent(Runnable r)
	{
		if (ms_view != null &&
			ms_inited)
		{
			ms_view.queueEvent(r);
		}
	}

	public void EnqueueSurfaceWaitObject(Runnable object)
	{
		synchronized (m_surfaceWaitObjects)
		{
			m_surfaceWaitObjects.add(object);
		}
	}

	public void HandleSurfaceWaitObjects()
	{
		// The unlocked isEmpty check only skips the lock when nothing is pending. Posting and
		// clearing happen under the lock, so an object added meanwhile waits for the next call
		// instead of being lost. The instance queueEvent is used here, so this path is not gated
		// by ms_inited.
		if (m_surfaceWaitObjects.isEmpty() == false)
		{
			synchronized (m_surfaceWaitObjects)
			{
				for (int i = 0; i < m_surfaceWaitObjects.size(); ++i)
					queueEvent(m_surfaceWaitObjects.get(i));
				m_surfaceWaitObjects.clear();
			}
		}
	}

    /**
     * System.exit ends the process, so the listeners are unregistered first and no caller code
     * runs after this.
     */
    public void Close()
    {
        UxLog.Write("UxView.Close");
        UnregisterListener();
        System.runFinalization();
        System.exit(0);
    }
	
    /**
     * Each call creates a fresh pair of listeners. It must be paired with UnregisterListener,
     * which only reaches the most recent pair.
     */
    public void RegisterListener()
    {
        m_networkEventListener = new UxNetworkEventListener(getContext());
        m_screenEventListener = new UxScreenEventListener(getContext());
        
        m_networkEventListener.Register();
        m_screenEventListener.Register();
    }
    
    public void UnregisterListener()
    {
        if (m_screenEventListener != null)
            m_screenEventListener.Unregister();
        if (m_networkEventListener != null)
            m_networkEventListener.Unregister();
    }
    
    private UxEGLConfigChooser _GetEGLConfig()
    {
        UxEGLConfigChooser  chooser;
        
        // Values 1 and 2 choose the same arguments, and any other value gets the same arguments as
        // 0.
        switch (UxAppConfig.GetInstace().m_pixelFormat)
        {
        case 0:
            chooser = new UxEGLConfigChooser(5, 6, 5, 0, 8, 8);
            break;
        case 1:
            chooser = new UxEGLConfigChooser(8, 8, 8, 8, 8, 8);
            break;
        case 2:
            chooser = new UxEGLConfigChooser(8, 8, 8, 8, 8, 8);
            break;
        default:
            chooser = new UxEGLConfigChooser(5, 6, 5, 0, 8, 8);
            break;
        }
        
        return chooser;
    }
    
    private void _InitOpenGL()
    {
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        
        // GLSurfaceView needs the context factory and config chooser set before setRenderer, which
        // starts the render thread.
        setEGLContextFactory(new UxEGLContextFactory());
        setEGLConfigChooser(_GetEGLConfig());
        setRenderer(new UxGLRenderer(this));

        // Frames are drawn only on request, which is why a soft keyboard change is followed by
        // RequestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    protected void OnStartup()
    {
    }

    protected void OnCleanup()
    {
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
        final int pointerCount = event.getPointerCount();
        // Coordinates are copied into Points now, because the MotionEvent may be reused once this
        // method returns and the runnables run later.
        final Point[] pointList = new Point[pointerCount];
        
        for (int i = 0; i < pointerCount; ++i)
        {
            int pointX = (int)event.getX(i);
            int pointY = (int)event.getY(i);
            pointList[i] = new Point(pointX, pointY);
        }

		// getAction is compared unmasked, so only down, move and up of the first pointer reach
		// native code. An extra finger's down, such as 0x0105 for the second pointer, and cancel
		// go unreported but are still consumed by returning true.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Taking focus on touch makes later key events arrive at this view.
            requestFocus();
            QueueEvent(new Runnable()
            {
                public void run()
                {
                    UxJni.HandleTouchBegan(pointList);
                }
            });
        }
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            QueueEvent(new Runnable()
            {
                public void run()
                {
                    UxJni.HandleTouchMoved(pointList);
                }
            });
        }
		else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            QueueEvent(new Runnable()
            {
                public void run()
                {
                    UxJni.HandleTouchEnded(pointList);
                }
            });
        }

        return true;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        UxLog.Write("UxView.onKeyDown: " + String.valueOf(keyCode) + ", " + event.toString());
        
        // Enter restarts the input method connection for this view, so the soft keyboard starts
        // fresh input.
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.restartInput(this);
        }

		final int localKeyCode = keyCode;
        final KeyEvent localEvent = event;
		// Every key down, hardware keys included, goes through UxKeyboard. Back, menu and volume
		// keys also get a separate hardware notification.
		QueueEvent(new Runnable()
		{
			public void run()
			{
                UxKeyboard.HandleQwertyKeyDown(localKeyCode, localEvent);
			}
		});
        
        if (keyCode == KeyEvent.KEYCODE_BACK ||
            keyCode == KeyEvent.KEYCODE_MENU ||
            keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            QueueEvent(new Runnable()
            {
                public void run()
                {
                    UxJni.HandleHardwareKeyClickedDown(localKeyCode);
                }
            });
        }
		// The super result is returned, so key downs are not consumed here.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        UxLog.Write("UxView.onKeyUp: " + String.valueOf(keyCode) + ", " + event.toString());
        
		final int localKeyCode = keyCode;
		QueueEvent(new Runnable()
		{
			public void run()
			{
				UxJni.HandleKeyClickedUp(localKeyCode);
			}
		});
        
        // Key-ups the system canceled skip the hardware notification and go to super.
        if ((event.getFlags() & KeyEvent.FLAG_CANCELED) != KeyEvent.FLAG_CANCELED)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                QueueEvent(new Runnable()
                {
                    public void run()
                    {
                        UxJni.HandleHardwareKeyClickedUp(localKeyCode);
                    }
                });
                // Returning true keeps super from handling the release of these keys.
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_MENU ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                QueueEvent(new Runnable()
                {
                    public void run()
                    {
                        UxJni.HandleHardwareKeyClickedUp(localKeyCode);
                    }
                });
                return true;
            }
        }
		return super.onKeyUp(keyCode, event);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (GetInited() == true)
        {
            if (UxAppConfig.GetInstace().m_fullScreenEnabled == false ||
                ms_firstMeasureIgnored == true)
            {
                // Example: a view height of 1920 and a visible frame height of 1200 give a rect
                // from y 1200 to 1920, so a height of 720 is reported. With the keyboard hidden
                // both heights match and 0 is reported.
                Rect displayFrameRect = new Rect();
                getWindowVisibleDisplayFrame(displayFrameRect);
                int prevSoftKeyboardheight = ms_softKeyboardHeight;
                // The rect is final so the queued runnable can capture it; a fresh one is built on
                // each measure.
                final Rect softKeyboardRect = new Rect(0, displayFrameRect.height(), getWidth(), getHeight());
            
                if (prevSoftKeyboardheight != softKeyboardRect.height())
                {
                    ms_softKeyboardHeight = softKeyboardRect.height();
                    QueueEvent(new Runnable()
                    {
                        public void run()
                        {
                            UxJni.HandleSoftKeyboardChanged(softKeyboardRect);
                            UxView.RequestRender();
                        }
                    });
                }
            }
            else
                ms_firstMeasureIgnored = true;
        }
    }
	
	@Override
	public void onPause()
	{
        super.onPause();
        // Read by UxPushReceiver; while this is false, an incoming push also goes to its
        // OnMessageReceived hook.
        ms_activated = false;
	}
	
	@Override
	public void onResume()
	{
        super.onResume();
        ms_activated = true;
	}
}
