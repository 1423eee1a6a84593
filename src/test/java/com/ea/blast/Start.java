/*
 * Runs MainActivity with the launcher intent through create, start, resume and visible, and prints
 * the launch intent and whether this activity is the running one. It then walks the content view
 * depth-first and prints one line per view, indented two spaces deeper per level.
 */
package com.ea.blast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MainActivity under Robolectric as the launcher does, with the engine's
 * stand-in, and prints the content view's hierarchy. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launch intent: " + launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).create().start().resume().visible().get();
        // True only when GetInstance returns this activity and it is neither suspended nor
        // stopped.
        System.out.println("MainActivity running: " + (MainActivity.GetInstance() == activity && !activity.IsActivitySuspended()
                && !activity.IsActivityStopped()));
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent)
    {
        // Each line holds the class name and then width x height as laid out; a view not yet
        // measured shows 0x0.
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Recurses one level deeper for each child, in child order.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
