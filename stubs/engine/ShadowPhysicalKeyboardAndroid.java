/*
 * Records native keyboard calls; both key handlers return true for every key.
 */
package engine;

import com.ea.blast.PhysicalKeyboardAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine: answers PhysicalKeyboardAndroid's native methods. It takes
 * every key.
 */
@Implements(PhysicalKeyboardAndroid.class)
public class ShadowPhysicalKeyboardAndroid
{
    @Implementation
    protected boolean NativeOnKeyDown(int keyCode, int unicodeChar)
    {
        Engine.record("NativeOnKeyDown", keyCode, unicodeChar);
        return true;
    }

    @Implementation
    protected boolean NativeOnKeyUp(int keyCode, int unicodeChar)
    {
        Engine.record("NativeOnKeyUp", keyCode, unicodeChar);
        return true;
    }

    @Implementation
    protected void NativeOnHardwareKeyboardChanged(boolean available)
    {
        Engine.record("NativeOnHardwareKeyboardChanged", available);
    }
}
