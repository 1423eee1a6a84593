/*
 * Passes key codes with their Unicode characters to native code and tells it, on every
 * configuration change, whether a hardware keyboard is exposed.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Hands physical key presses and hardware keyboard changes to native code.
 */
public class PhysicalKeyboardAndroid
{
    public native boolean NativeOnKeyDown(int keyCode, int unicodeChar);
    public native boolean NativeOnKeyUp(int keyCode, int unicodeChar);
    public native void NativeOnHardwareKeyboardChanged(boolean available);

    // Returns whether native code took the key.
    public boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        // getUnicodeChar gives 0 for keys without a character, such as arrows, and native code
        // gets that 0 as it is.
        return NativeOnKeyDown(keyCode, event.getUnicodeChar());
    }

    public boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        return NativeOnKeyUp(keyCode, event.getUnicodeChar());
    }

    // A hardware keyboard is available while it is not hidden, for instance once it is slid out.
    public void onConfigurationChanged(Configuration configuration)
    {
        // Sent on every configuration change, so the same value can arrive again, for instance on
        // an orientation change.
        NativeOnHardwareKeyboardChanged(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }
}
