/*
 * Records native touch and generic-motion calls through Engine.
 */
package engine;

import com.ea.blast.MotionEventAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine: answers MotionEventAndroid's native methods.
 */
@Implements(MotionEventAndroid.class)
public class ShadowMotionEventAndroid
{
    @Implementation
    protected void NativeOnTouch(int action, int pointerId, float x, float y)
    {
        Engine.record("NativeOnTouch", action, pointerId, x, y);
    }

    @Implementation
    protected void NativeOnGenericMotion(int action, float x, float y)
    {
        Engine.record("NativeOnGenericMotion", action, x, y);
    }
}
