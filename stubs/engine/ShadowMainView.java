package engine;

import com.ea.blast.MainView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the GL host: Robolectric runs no GL thread, so resuming and pausing MainView only
 * print and record the call beside the engine's.
 */
@Implements(MainView.class)
public class ShadowMainView extends ShadowGLSurfaceView
{
    /**
     * Only records; GLSurfaceView would resume its rendering thread here.
     */
    @Override @Implementation protected void onResume() { Engine.record("MainView.onResume"); }
    @Override @Implementation protected void onPause() { Engine.record("MainView.onPause"); }
}
