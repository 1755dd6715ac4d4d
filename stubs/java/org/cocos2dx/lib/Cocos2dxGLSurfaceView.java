package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.SurfaceView;

/**
 * Stand-in for the Cocos2d-x GL view: no renderer, only its GL thread, which runs queued events
 * in order, and its key handling, which hands back and menu to the native side.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView
{
    private static Cocos2dxGLSurfaceView mInstance;
    private final Handler mGLThread;

    public Cocos2dxGLSurfaceView(Context context)
    {
        super(context);
        HandlerThread thread = new HandlerThread("GLThread");
        thread.start();
        mGLThread = new Handler(thread.getLooper());
        mInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance()
    {
        return mInstance;
    }

    public void queueEvent(Runnable runnable)
    {
        mGLThread.post(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                nativeKeyDown(keyCode);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private static native boolean nativeKeyDown(int keyCode);
}
