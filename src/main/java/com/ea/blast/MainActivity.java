package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ea.game.pvzfree_cn.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The single game activity. It hosts the GL view, forwards lifecycle, input and configuration
 * events to native code, and publishes its lifecycle state for other classes such as
 * LocalNotificationReceiver.
 */
public class MainActivity extends Activity 
{
    public static volatile FrameLayout mFrameLayout;
    public MainView mGLView;
    public RelativeLayout mRelativeLayout;
    private PhysicalKeyboardAndroid mPhysicalKeyboard;
    private MotionEventAndroid mMotionEvent;

    // Element for singleton
    public static MainActivity instance;

    private static final boolean DEBUG_LOG_ENABLED = false;
    private static final String DEBUG_LOG_TAG = "EAMCore/MainActivity";

    private static enum LifeCycleState {
        Running,
        Suspended,
        Stopped
    }

    // Lifecycle state used by modules that needs to know when the process has been suspended, stopped or resumed
    protected static boolean activityExists = false;
    /**
     * Running after onResume, Suspended after onPause, Stopped after onStop.
     * LocalNotificationReceiver reads it to decide whether to queue notifications.
     */
    protected static LifeCycleState activityState = LifeCycleState.Running;

    // Pending NFC messages, public so they can be read from outside the activity
    public static List<Object> mPendingNFCList = new ArrayList<Object>();

    public native void NativeOnCreate();
    public native void NativeOnLowMemory();
    public native void NativeOnResume(boolean hasWindowFocus);
    public native void NativeOnPause();
    public native void NativeOnStop();
    public native void NativeOnOrientationChanged();
    public native void NativeOnWindowFocusChanged(boolean focus);
    public native void NativeOnBackPressed();
    public native void NativeOsExit();
    public native int NativeGetExitCode();

    // load GNU stdc++ when it is enabled in the build
    static {
        // Only the presence of the marker class decides whether the library is loaded. A missing
        // class is caught and just logged.
        try {
            Class.forName ("com.ea.blast.LibGnuStlSharedEnabled");
            Log.d(DEBUG_LOG_TAG, "Loading the GNU stdc++ library.");
            System.loadLibrary("c++_shared");
        } catch(Exception e) {
            Log.d(DEBUG_LOG_TAG, "The GNU stdc++ library is not enabled in the build.");
        }
    }

    public boolean IsActivitySuspended() {
        return activityState == LifeCycleState.Suspended;
    }

    public boolean IsActivityStopped() {
        return activityState == LifeCycleState.Stopped;
    }

    /**
     * A second onCreate in the same process exits through native code and kills the process.
     * activityExists is never reset, since onDestroy always ends the process.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        Log("onCreate...");

        // If the activity already exists in this process, exit natively and kill the process
        if(activityExists)
        {
            NativeOsExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            // Set common preferences. Note that any settings in an activity overrides settings from the parent activity.
            SetCommonPreferences();

            // Set instance
            instance = this;

            // Use the device natural orientation when none is specified for this activity
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            {
               // Orientation is fixed before the native framework starts.
               setRequestedOrientation(getNaturalOrientation());
            }

            // Initialize EAThread
            initEAThread();

            // Initialize EAIO
            initEAIO();

            // Initialize EAMIO
            initEAMIO();

            // Copy the bundled ad configs on the first start
            com.ea.Advertisement.AdController.initAdConfig(this);

            // Initialize framework
            NativeOnCreate();

            // Create the GL view
            mGLView = new MainView(this);
            // Focus is required for the view to receive key events.
            mGLView.setFocusable(true);
            mGLView.setFocusableInTouchMode(true);

            // Create a relative layout and add the game view
            mRelativeLayout = new RelativeLayout (this);
            mRelativeLayout.addView(mGLView);

            // Wrap the relative layout in a frame layout
            mFrameLayout = new FrameLayout(this);
            mFrameLayout.addView(mRelativeLayout);

            // Add the main view to the activity
            setContentView(mFrameLayout);

            // Register for micro SD card removal and insertion
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media broadcasts carry a file URI, so the filter matches only with this scheme and
            // authority.
            intentFilter.addDataScheme("file");
            intentFilter.addDataAuthority("*", null);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            registerReceiver(mBroadcastReceiver, intentFilter);

            // Enable keyboard input
            mPhysicalKeyboard = new PhysicalKeyboardAndroid();
            mMotionEvent = new MotionEventAndroid();

            // Register the fact that the activity has been created
            activityExists = true;
        }

        Log("...onCreate");
    }

    /**
     * The stored intent is read by ProcessNearFieldCommunicationIntent on the next onResume.
     */
    public void onNewIntent(Intent intent)
    {
        setIntent(intent);
    }

    /**
     * Collects NDEF messages from the current intent. Only intents that carried messages are
     * cleared, so the same messages are not added again on a later resume.
     */
    protected void ProcessNearFieldCommunicationIntent()
    {
        // Process near field communication
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            if (getIntent() != null)
            {
                String action = getIntent().getAction();
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
                {
                    Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    if (rawMsgs != null)
                    {
                        NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                        for (int i = 0; i < rawMsgs.length; i++)
                        {
                            msgs[i] = (NdefMessage) rawMsgs[i];
                            mPendingNFCList.add(msgs[i]);
                        }

                        // Make sure the intent is not handled more than once
                        setIntent(null);
                    }
                }
            }
        }
    }

    
    protected void onResume()
    {
        Log("onResume...");

        System.out.println("........... PVZ mainactivity onResume() ........ ");

        super.onResume();

        ProcessNearFieldCommunicationIntent();

        // Set before the native resume, so state queries during it see Running.
        activityState = LifeCycleState.Running;
        NativeOnResume( hasWindowFocus() );
        mGLView.onResume();
        
        Log("...onResume");
    }
    
    
    protected void onPause()
    {
        Log("onPause...");

        System.out.println("........... PVZ mainactivity onPause() ........ ");

        // Set before the native pause, so the receiver no longer treats the activity as stopped.
        activityState = LifeCycleState.Suspended;

        // Hide the virtual keyboard
        ForceHideVirtualKeyboard();

        NativeOnPause();
        mGLView.onPause();

        super.onPause();
        Log("...onPause");
    }

    // called when activity is not visible by user.
    public void onStop() {
        Log("onStop...");

        // From here on, LocalNotificationReceiver queues intents in its background list.
        activityState = LifeCycleState.Stopped;
        
        super.onStop();
        NativeOnStop();

        Log("...onStop");
    }

    /**
     * Teardown runs in this order: unregister, native exit, EAMIO shutdown, EAIO shutdown, GL
     * view, then System.exit with the native exit code. The process never outlives this method.
     */
    protected void onDestroy()
    {
        Log("onDestroy...");

        // Unregister the broadcast receiver
        unregisterReceiver(mBroadcastReceiver);

        // Shutdown framework
        NativeOsExit();

        //shutdown EAMIO
        shutdownEAMIO();

        //shutdown EAIO
        shutdownEAIO();

        // Destroy OpenGL view after the NativeOsExit call
        mGLView.onDestroy();

        // Shutdown EAThread
        shutdownEAThread();

        super.onDestroy();
        Log("...onDestroy");
        // Exit the process with the native exit code
        System.exit(NativeGetExitCode());
    }

    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        Log("onWindowFocusChanged");
        NativeOnWindowFocusChanged(hasFocus);
    }

    public void onLowMemory()
    {
        Log("onLowMemory");
        NativeOnLowMemory();
    }
    
    private void ForceHideVirtualKeyboard()
    {
        // Hide the virtual keyboard of the focused view, if any
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Make sure that the keyboard will always be hidden for the main activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // returns whether the app is installed on the SD card or not
    public boolean IsAppInstalledOnSdCard()
    {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai;

        try 
        {
            ai = pm.getApplicationInfo(getPackageName(), 0);
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }

        return (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
    }
    
    /**
     * The result of super is ignored, and the keyboard's result is returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        return mPhysicalKeyboard.OnKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        super.onKeyUp(keyCode, event);
        return mPhysicalKeyboard.OnKeyUp(keyCode, event);
    }

    public void onBackPressed()
    {
        NativeOnBackPressed();
    }

    /**
     * Touches are always consumed and never reach super.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        this.mMotionEvent.onTouchEvent(event);

        // Return true to indicate we have consumed the event
        return true;
    }

    public boolean onGenericMotionEvent(MotionEvent event)
    {
        this.mMotionEvent.onGenericMotionEvent(event);

        return super.onGenericMotionEvent(event);
    }
    
    /** Called to retrieve per-instance state from an activity before being killed so that the state can be restored in onCreate or onRestoreInstanceState (the Bundle populated by this method will be passed to both). */
    protected void onSaveInstanceState(Bundle outState)
    {
        // super is not called, so the Bundle stays empty.
        Log("onSaveInstanceState");
    }

    /**
     * It starts as UNDEFINED, so the first configuration change always reaches native code.
     */
    private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;

    /** Called when the device changes configuration, for instance, when a hardware keyboard is slided. */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Log("onConfigurationChanged");

        mPhysicalKeyboard.onConfigurationChanged(configuration);

        // Forward the event to the native layer if the orientation has changed
        if (this.mConfigurationOrientation != configuration.orientation)
        {
            this.mConfigurationOrientation = configuration.orientation;
            NativeOnOrientationChanged();
        }
    }
    
    // Gets the width of the game
    public int getDisplayWidth() {
        int width = 0;
        // Returns 0 before the layout exists or has been measured.
        if(mFrameLayout != null) {
            width = mFrameLayout.getWidth();
        }

        Log("Current display width = " + width);
        return width;
    }

    // Gets the height of the game
    public int getDisplayHeight() {
        int height = 0;
        // On the SM-N915, the height is read from the display metrics instead of mFrameLayout
        if (Build.MODEL.toUpperCase().contains("SM-N915"))
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels;
        }
        else if(mFrameLayout != null)
        {
            height = mFrameLayout.getHeight();
        }
        Log("Current display height= " +height);
        return height;
    }

    // Gets the natural orientation of the device
    public int getNaturalOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Example: a portrait-natural phone rotated 90 degrees reports width greater than height,
        // so naturalPortrait is false and landscape is true, giving portrait.
        boolean landscape = (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270);
        boolean naturalPortrait = (metrics.heightPixels >= metrics.widthPixels);
        
        if ((naturalPortrait == true && landscape == false)
            || (naturalPortrait == false && landscape == true))
        {
            // Portrait
            Log("The device natural orientation is portrait.");
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            Log("The device natural orientation is landscape.");
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }
    
    // Get notification small icon resource w.r.t current API version
    public int getNotificationSmallIconId()
    {
        boolean isLollipopOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return isLollipopOrAbove ? R.drawable.pn_icon : R.drawable.icon;
    }

    // Get notification large icon resource w.r.t current API version
    public int getNotificationLargeIconId()
    {
        boolean isLollipopOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return isLollipopOrAbove ? R.drawable.pn_icon : R.drawable.icon;
    }

    /**
     * Must run before setContentView, because requestWindowFeature throws once content has been
     * set.
     */
    private void SetCommonPreferences()
    {
        // Turn fullscreen on.       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This is needed to tell the OS that this activity should handle volume changes
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Do not display any virtual keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        public void onReceive( Context context, Intent intent ) 
        {
            String intent_action = intent.getAction();

            // Micro SD card removal - Exit the application when it is installed on the SD card
            if (intent_action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
            {
                // The process exits with code 1 only when the app is installed on the SD card.
                if (IsAppInstalledOnSdCard())
                {
                    System.exit(1);
                }
            }
        }
    };
    
    private void Log(String message)
    {
        if (DEBUG_LOG_ENABLED)
        {
            android.util.Log.d(DEBUG_LOG_TAG, message);
        }
    }

    /** Static methods **/
    // Gets the pointer to the singleton instance
    public static MainActivity GetInstance()
    {
        return instance;
    }

    /**
     * A missing class or method is only logged, and startup continues.
     */
    private void initEAThread()
    {
        try {
            Class<?> ReflectionEntryPoint = Class.forName("com.ea.EAThread.EAThread");
            Method method = ReflectionEntryPoint.getMethod("Init");
            method.invoke(null);
        } catch (Exception e) {
            Log("Unable to initialize EAThread using reflexion.");
            e.printStackTrace();
        }
    }

    private void initEAIO()
    {
        try
        {
            Class<?> eaio = Class.forName("com.ea.EAIO.EAIO");
            Method initMethod = eaio.getMethod("Startup", Activity.class);
            initMethod.invoke(null, this);
        }
        catch(Exception e)
        {
            Log("Unable to initialize EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAIO()
    {
        try
        {
            Class<?> eaio = Class.forName("com.ea.EAIO.EAIO");
            Method shutdownMethod = eaio.getMethod("Shutdown");
            shutdownMethod.invoke(null);
        }
        catch( Exception e )
        {
            Log("Exception: Unable to shutdown EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void initEAMIO()
    {
        try
        {
            Class<?> eamio = Class.forName("com.ea.EAMIO.StorageDirectory");
            Method initMethod = eamio.getMethod("Startup", Activity.class );
            initMethod.invoke(null, this);
        }
        catch(Exception e)
        {
            Log("Exception: Unable to initialize EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAMIO()
    {
        try
        {
            Class<?> eamio = Class.forName("com.ea.EAMIO.StorageDirectory");
            Method shutdownMethod = eamio.getMethod("Shutdown");
            shutdownMethod.invoke(null);  // no args here
        }
        catch( Exception e )
        {
            Log("Exception: Unable to shutdown EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    /**
     * Intentionally empty; EAThread has no shutdown call here.
     */
    private void shutdownEAThread()
    {
    }
}
