/*
 * Drives MainActivity through Robolectric's ActivityController and checks what each lifecycle
 * step, input event, configuration change and query hands to native code, as recorded in
 * Engine.calls. It also checks the window, view tree and storage the activity sets up. launch is
 * shared with the other test classes because the activity's statics outlive one test. expectCalls
 * compares the whole record in order and then clears it, so each check sees only the calls made
 * since the last one.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ea.game.pvzfree_cn.R;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<MainActivity> controller;
    /**
     * Taken from the controller before create, so the tests decide which lifecycle steps run.
     */
    private MainActivity activity;

    /** A fresh process as the launcher starts it: the statics that only a new process resets are reset. */
    static ActivityController<MainActivity> launch()
    {
        // Resets these so that each test's create runs as the first activity of the process; a
        // second one exits instead, as the first test shows.
        MainActivity.activityExists = false;
        MainActivity.instance = null;
        MainActivity.mPendingNFCList.clear();
        Engine.calls.clear();
        // The launcher's own intent, so the activity starts as it does from the home screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    @Before
    public void setUp()
    {
        controller = launch();
        activity = controller.get();
    }

    private void expectCalls(String... calls)
    {
        assertEquals(Arrays.asList(calls), Engine.calls);
        Engine.calls.clear();
    }

    @Test
    public void startSetsUpTheWindowStorageAndGameView()
    {
        // Runs only create; later steps would add their own calls.
        controller.create();

        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // Masked, because other window flags may be set as well.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                attributes.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Storage start-up comes before NativeOnCreate. Its arguments are whether an AssetManager
        // was passed, the data directory, the app's external files folder and the shared storage
        // root.
        expectCalls("EAIO.StartupNativeImpl(true, " + Environment.getDataDirectory().getAbsolutePath() + ", "
                + activity.getExternalFilesDir(null).getAbsolutePath() + ", "
                + Environment.getExternalStorageDirectory().getAbsolutePath() + ")", "NativeOnCreate()");

        // The content view holds the static frame layout, which holds the relative layout, which
        // holds the game view.
        assertSame(MainActivity.mFrameLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.mRelativeLayout, MainActivity.mFrameLayout.getChildAt(0));
        assertSame(activity.mGLView, activity.mRelativeLayout.getChildAt(0));
        assertTrue(activity.mGLView.isFocusableInTouchMode());
        // A receiver for media being unmounted from the sdcard was registered during create.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard"))));

        // A second activity in the same process exits through the engine instead.
        ShadowProcess.clearKilledProcesses();
        // Built without launch, so the first activity's statics still mark the process as taken.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        expectCalls("NativeOsExit()");
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The second activity never builds its game view, and GetInstance still answers the first.
        assertNull(second.mGLView);
        assertSame(activity, MainActivity.GetInstance());
    }

    @Test
    public void lifecycleReachesTheEngineAndTheGameView()
    {
        controller.create().start();
        Engine.calls.clear();
        controller.resume();
        // Resume reaches native code before the GL view's own onResume.
        expectCalls("NativeOnResume(false)", "MainView.onResume()");
        assertFalse(activity.IsActivitySuspended() || activity.IsActivityStopped());

        controller.visible();
        Engine.calls.clear();
        controller.windowFocusChanged(true);
        activity.onLowMemory();
        controller.pause();
        // The calls arrive in the order of the steps; pause reaches native code before the GL
        // view's onPause.
        expectCalls("NativeOnWindowFocusChanged(true)", "NativeOnLowMemory()", "NativeOnPause()", "MainView.onPause()");
        // After pause the activity is suspended but not yet stopped.
        assertTrue(activity.IsActivitySuspended());

        controller.stop();
        expectCalls("NativeOnStop()");
        assertTrue(activity.IsActivityStopped());

        // Restarting and resuming clear both flags again.
        controller.restart().resume();
        assertFalse(activity.IsActivitySuspended() || activity.IsActivityStopped());
    }

    @Test
    public void keysGoThroughTheKeyboardAndTheEngineAnswers()
    {
        controller.setup();
        Engine.calls.clear();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);

        // Activity itself does not take KEYCODE_A: true is the engine's answer.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        // 29 is KEYCODE_A; the Unicode values are read from the events themselves, so the expected
        // text follows whatever key map is in use.
        expectCalls("NativeOnKeyDown(29, " + down.getUnicodeChar() + ")", "NativeOnKeyUp(29, " + up.getUnicodeChar() + ")");
    }

    @Test
    public void backReachesTheEngine()
    {
        controller.setup();
        Engine.calls.clear();
        // Back goes to native code as a single call.
        activity.onBackPressed();
        expectCalls("NativeOnBackPressed()");
    }

    @Test
    public void touchesHandEveryPointerAndAreConsumed()
    {
        controller.setup();
        Engine.calls.clear();
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++)
        {
            // Pointer ids 3 and 4 sit at (0, 0) and (10, 20).
            properties[i].id = i + 3;
            coords[i].x = 10 * i;
            coords[i].y = 20 * i;
        }
        // The second pointer goes down while the first stays.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent touch = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The touch counts as consumed.
        assertTrue(activity.onTouchEvent(touch));
        // Pointer 3 at index 0 is reported as a move (2), and pointer 4 at index 1 carries the
        // pointer down (5). The raw action 5 | 1 << 8 = 261 masks back to 5.
        expectCalls("NativeOnTouch(2, 3, 0.0, 0.0)", "NativeOnTouch(5, 4, 10.0, 20.0)");

        // A hover at (7, 8); its action, ACTION_HOVER_MOVE (7), is passed on as it is.
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 7, 8, 0);
        activity.onGenericMotionEvent(hover);
        expectCalls("NativeOnGenericMotion(7, 7.0, 8.0)");
    }

    @Test
    public void configurationChangesReachTheKeyboardAndOrientationChangesTheEngineOnce()
    {
        controller.setup();
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        controller.configurationChange(configuration);
        // The first change shows the keyboard; clearing the calls leaves only the later changes to
        // be checked.
        Engine.calls.clear();

        configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        controller.configurationChange(configuration);
        expectCalls("NativeOnHardwareKeyboardChanged(false)");

        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(configuration);
        // The orientation change still sends the unchanged keyboard state and then one orientation
        // call, and GetInstance still answers the same activity object.
        expectCalls("NativeOnHardwareKeyboardChanged(false)", "NativeOnOrientationChanged()");
        assertSame(activity, MainActivity.GetInstance());
    }

    @Test
    public void nfcMessagesJoinThePendingListOnResume()
    {
        controller.setup();
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hi"));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
        // The NDEF intent arrives while the activity is paused, and the messages are taken on
        // resume.
        controller.pause().newIntent(tag).resume();
        assertEquals(Arrays.asList(message), MainActivity.mPendingNFCList);
        // The messages join the static pending list, and the intent that carried them is removed
        // from the activity.
        assertNull(activity.getIntent());

        // An intent with no messages is kept, and adds nothing.
        Intent empty = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        controller.pause().newIntent(empty).resume();
        assertEquals(1, MainActivity.mPendingNFCList.size());
        // An intent without messages stays as the activity's intent.
        assertSame(empty, activity.getIntent());
    }

    @Test
    public void withoutSharedStorageNativeStorageStartsWithAnEmptyExternalPath()
    {
        // With an unknown storage state, getExternalFilesDir gives null, as the next assert
        // confirms.
        ShadowEnvironment.setExternalStorageState("unknown");
        controller.setup();
        assertNull(activity.getExternalFilesDir(null));
        // The null folder turns into an empty field between two commas, not the text null.
        assertEquals("EAIO.StartupNativeImpl(true, " + Environment.getDataDirectory().getAbsolutePath() + ", , "
                + Environment.getExternalStorageDirectory().getAbsolutePath() + ")", Engine.calls.get(0));
    }

    @Test
    public void sdCardRemovalLeavesAnAppNotOnTheCardRunning()
    {
        controller.setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(activity.getMainLooper()).idle();
        // The app is not installed on the card, so the unmount broadcast leaves it running.
        assertFalse(activity.IsAppInstalledOnSdCard());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void engineQueriesAnswerFromTheActivity()
    {
        controller.setup();
        assertSame(activity, MainActivity.GetInstance());
        assertTrue(activity.getDisplayWidth() > 0);
        // The display size is the static frame layout's laid-out size.
        assertEquals(MainActivity.mFrameLayout.getWidth(), activity.getDisplayWidth());
        assertEquals(MainActivity.mFrameLayout.getHeight(), activity.getDisplayHeight());
        assertEquals(R.drawable.pn_icon, activity.getNotificationSmallIconId());
        assertEquals(R.drawable.pn_icon, activity.getNotificationLargeIconId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getNaturalOrientation());

        // A portrait device turned on its side still has a natural portrait orientation.
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape at rotation 90 gives a natural portrait orientation, while landscape at
        // rotation 0 gives landscape.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getNaturalOrientation());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getNaturalOrientation());
    }

    @Test
    public void theGameViewHandsSurfaceAndFramesToTheEngineUntilDestroyed()
    {
        controller.setup();
        Engine.calls.clear();
        MainView.MainRenderer renderer = activity.mGLView.mRenderer;
        // The renderer is called directly; it never reads the GL or config arguments, so nulls are
        // enough.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        expectCalls("NativeOnSurfaceCreated()", "NativeOnSurfaceChanged(320, 470)", "NativeOnDrawFrame()");

        activity.mGLView.onDestroy();
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        // After onDestroy the renderer makes no native calls at all.
        expectCalls();
    }
}
