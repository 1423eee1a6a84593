package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine: answers the native methods of MainView's renderer.
 */
@Implements(className = "com.ea.blast.MainView$MainRenderer")
public class ShadowMainRenderer
{
    @Implementation protected void NativeOnSurfaceCreated() { Engine.record("NativeOnSurfaceCreated"); }
    @Implementation protected void NativeOnSurfaceChanged(int width, int height) { Engine.record("NativeOnSurfaceChanged", width, height); }
    @Implementation protected void NativeOnDrawFrame() { Engine.record("NativeOnDrawFrame"); }
}
