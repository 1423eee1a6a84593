/*
 * Records EAIO's native calls, logging only whether assets is non-null.
 */
package engine;

import android.content.res.AssetManager;

import com.ea.EAIO.EAIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine: answers EAIO's native storage methods.
 */
@Implements(EAIO.class)
public class ShadowEAIO
{
    @Implementation protected static void Shutdown() { Engine.record("EAIO.Shutdown"); }

    @Implementation
    protected static void StartupNativeImpl(AssetManager assets, String dataDir, String externalDir, String externalMediaDir)
    {
        Engine.record("EAIO.StartupNativeImpl", assets != null, dataDir, externalDir, externalMediaDir);
    }
}
