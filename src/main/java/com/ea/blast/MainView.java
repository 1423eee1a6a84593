/*
 * Gives the GL view a renderer whose callbacks on the render thread forward surface creation, size
 * changes and every frame to native methods. onDestroy, called from the activity side, sets a
 * volatile flag that the renderer shares, and from then on each callback returns without calling
 * native code.
 */
package com.ea.blast;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Its renderer hands the surface and every frame to native code, which draws.
 */
public class MainView extends GLSurfaceView
{
    /**
     * Created along with the view so the constructor can pass it to setRenderer; final, since a
     * view takes only one renderer.
     */
    final MainRenderer mRenderer = new MainRenderer();

    public MainView(Context context)
    {
        super(context);
        // Starts the render thread, so the callbacks below run off the UI thread.
        setRenderer(mRenderer);
    }

    // Called after the native exit: the engine gets no more surface or frame calls.
    public void onDestroy()
    {
        mRenderer.mDestroyed = true;
    }

    static class MainRenderer implements GLSurfaceView.Renderer
    {
        /**
         * Volatile because onDestroy writes it on the UI thread while the render thread reads it;
         * nothing shown here sets it back to false.
         */
        volatile boolean mDestroyed = false;

        public native void NativeOnSurfaceCreated();
        public native void NativeOnSurfaceChanged(int width, int height);
        public native void NativeOnDrawFrame();

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            if (!mDestroyed)
            {
                NativeOnSurfaceCreated();
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            if (!mDestroyed)
            {
                NativeOnSurfaceChanged(width, height);
            }
        }

        public void onDrawFrame(GL10 gl)
        {
            if (!mDestroyed)
            {
                NativeOnDrawFrame();
            }
        }
    }
}
