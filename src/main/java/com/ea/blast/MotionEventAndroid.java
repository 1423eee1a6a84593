/*
 * Turns Android motion events into native calls. A touch event becomes one call per pointer,
 * carrying its id and coordinates. Generic motion becomes a single call with the masked action and
 * the first pointer's coordinates.
 */
package com.ea.blast;

import android.view.MotionEvent;

/**
 * Hands touches and generic motion (joystick or mouse) to native code.
 */
public class MotionEventAndroid
{
    public native void NativeOnTouch(int action, int pointerId, float x, float y);
    public native void NativeOnGenericMotion(int action, float x, float y);

    /**
     * Every pointer is handed over. On a pointer down or up, only the pointer at the action index
     * carries that action; the others are reported as moves.
     */
    public void onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // For example, a second finger going down at index 1 gives ACTION_POINTER_DOWN (5) for
        // that pointer and ACTION_MOVE (2) for pointer 0.
        boolean onePointer = (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP);
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            int pointerAction = (onePointer && i != event.getActionIndex()) ? MotionEvent.ACTION_MOVE : action;
            NativeOnTouch(pointerAction, event.getPointerId(i), event.getX(i), event.getY(i));
        }
    }

    public void onGenericMotionEvent(MotionEvent event)
    {
        NativeOnGenericMotion(event.getActionMasked(), event.getX(), event.getY());
    }
}
