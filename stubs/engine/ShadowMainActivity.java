/*
 * Records each native lifecycle call through Engine; NativeGetExitCode answers with the settable
 * Engine.exitCode, which starts at zero.
 */
package engine;

import com.ea.blast.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native game engine: answers MainActivity's native methods.
 */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity
{
    @Implementation protected void NativeOnCreate() { Engine.record("NativeOnCreate"); }
    @Implementation protected void NativeOnLowMemory() { Engine.record("NativeOnLowMemory"); }
    @Implementation protected void NativeOnResume(boolean hasWindowFocus) { Engine.record("NativeOnResume", hasWindowFocus); }
    @Implementation protected void NativeOnPause() { Engine.record("NativeOnPause"); }
    @Implementation protected void NativeOnStop() { Engine.record("NativeOnStop"); }
    @Implementation protected void NativeOnOrientationChanged() { Engine.record("NativeOnOrientationChanged"); }
    @Implementation protected void NativeOnWindowFocusChanged(boolean focus) { Engine.record("NativeOnWindowFocusChanged", focus); }
    @Implementation protected void NativeOnBackPressed() { Engine.record("NativeOnBackPressed"); }
    @Implementation protected void NativeOsExit() { Engine.record("NativeOsExit"); }

    @Implementation
    protected int NativeGetExitCode()
    {
        Engine.record("NativeGetExitCode");
        return Engine.exitCode;
    }
}
