/*
 * Sends ACTION_SCHEDULE broadcasts to LocalNotificationReceiver in three states: no activity yet,
 * activity stopped, and activity running. It checks which notifications appear in the bar under
 * the startup or background tag and what reaches native code, as recorded in Engine.calls. It also
 * checks which queued messages the Notify methods hand over later. Every test begins from a fresh
 * launch controller and emptied receiver queues, because the queues outlive a test within one JVM.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.ea.game.pvzfree_cn.R;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest
{
    /**
     * The tag together with the id keys a posted notification, so the same id under the two tags
     * gives two notifications.
     */
    private static final String STARTUP = LocalNotificationReceiver.LOCAL_NOTIFICATION_STARTUP_TAG;
    private static final String BACKGROUND = LocalNotificationReceiver.LOCAL_NOTIFICATION_BACKGROUND_TAG;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Built by launch but not created; a test that needs an activity calls setup itself.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp()
    {
        // launch clears the activity statics and the recorded calls, so no activity exists until a
        // test creates one.
        controller = MainActivityTest.launch();
        // The receiver's queues and counts are static: empty what an earlier test left.
        LocalNotificationReceiver receiver = new LocalNotificationReceiver();
        receiver.ClearPendingStartupMessages();
        receiver.ClearPendingBackgroundMessages();
        receiver.ClearOSNotificationBarStartup(app);
        receiver.ClearOSNotificationBarBackground(app);
    }

    private Intent schedule()
    {
        return new Intent(app, LocalNotificationReceiver.class).setAction(LocalNotificationReceiver.ACTION_SCHEDULE);
    }

    /** Delivers as the system does; a negative id is left out of the intent. */
    private void deliver(int id, String body)
    {
        Intent intent = schedule().putExtra("alert_body", body);
        // A negative id leaves the extra out. Before the activity exists, such a message is posted
        // under id -1, yet from the background queue it reaches native code as id 0.
        if (id >= 0)
        {
            intent.putExtra("notification_id", id);
        }
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs onReceive now, so the
        // asserts see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beforeTheActivityExistsNotificationsArePostedForStartupAndCountUpPerId()
    {
        // Two messages share id 9 and one has no id, all sent before any activity exists.
        deliver(9, "first");
        deliver(-1, "no id");
        deliver(9, "second");

        // With no activity, nothing goes to native code yet.
        assertTrue(Engine.calls.isEmpty());
        // The message without an id gets a notification of its own under -1, with its body as the
        // only inbox line.
        assertArrayEquals(new CharSequence[] { "no id" },
                shadowOf(notifications).getNotification(STARTUP, -1).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // The second message for id 9 replaces the first one's notification. It shows the latest
        // text and number 2, and its inbox lists newest first: "second" and then "first".
        Notification n = shadowOf(notifications).getNotification(STARTUP, 9);
        assertEquals("Game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, n.number);
        assertEquals("2 new messages", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertArrayEquals(new CharSequence[] { "second", "first" }, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(R.drawable.pn_icon, n.getSmallIcon().getResId());
        // A tap on the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void whileStoppedOnlyNotificationsWithAnIdArePosted()
    {
        // Pause and stop leave the activity existing but stopped.
        controller.setup().pause().stop();
        Engine.calls.clear();
        deliver(6, "with id");
        deliver(-1, "no id");

        assertTrue(Engine.calls.isEmpty());
        // Only the message with an id shows in the bar, under the background tag; the one without
        // an id is queued but not posted.
        assertEquals(1, notifications.getActiveNotifications().length);
        assertNotNull(shadowOf(notifications).getNotification(BACKGROUND, 6));

        // Both were queued, and the engine's call delivers them.
        LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
        // String extras that were not sent come out as null and int extras as 0, including the
        // missing id.
        assertEquals(Arrays.asList("NativeOnLocalNotification(with id, null, null, null, 0, 0, null, 6)",
                "NativeOnLocalNotification(no id, null, null, null, 0, 0, null, 0)"), Engine.calls);
    }

    @Test
    public void whileRunningTheEngineGetsTheNotificationAndItsAlarmIsCancelled()
    {
        // setup leaves the activity resumed, which is the running case.
        controller.setup();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Two alarms use the schedule intent with request codes 7 and 8, the same way the receiver
        // looks them up.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 7, schedule(), PendingIntent.FLAG_IMMUTABLE));
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 8, schedule(), PendingIntent.FLAG_IMMUTABLE));
        Engine.calls.clear();

        app.sendBroadcast(schedule().putExtra("notification_id", 7).putExtra("alert_body", "body")
                .putExtra("alert_action", "open").putExtra("sound_name", "ding").putExtra("channel_id", "game")
                .putExtra("badge_number", 3).putExtra("notification_reward_type", 2).putExtra("notification_reward", "gems"));
        shadowOf(Looper.getMainLooper()).idle();

        // The extras map to the native arguments in order: body, action, sound, channel, badge,
        // reward type, reward and id.
        assertEquals(Arrays.asList("NativeOnLocalNotification(body, open, ding, game, 3, 2, gems, 7)"), Engine.calls);
        // While the activity is running, nothing is posted to the bar.
        assertEquals(0, notifications.getActiveNotifications().length);
        // Only the alarm for the delivered id 7 is gone; id 8's alarm stays, and no PendingIntent
        // under 7 is left.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertNull(PendingIntent.getBroadcast(app, 7, schedule(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    @Test
    public void pendingStartupNotificationsReachTheEngineUntilClearedAndClearingKeepsOtherTags()
    {
        // "early" arrives before the activity exists and goes to the startup side; "late" arrives
        // after stop and goes to the background side.
        deliver(5, "early");
        controller.setup().pause().stop();
        deliver(6, "late");
        Engine.calls.clear();

        LocalNotificationReceiver receiver = LocalNotificationReceiver.instance;
        // Only the startup queue is handed over, with the two ints passed through after the id;
        // "late" is not among the calls.
        receiver.NotifyPendingStartupLocalNotifications(100, 2);
        assertEquals(Arrays.asList("NativeOnPendingLocalNotification(early, null, null, null, 0, 0, null, 5, 100, 2)"), Engine.calls);

        receiver.ClearPendingStartupMessages();
        receiver.ClearOSNotificationBarStartup(app);
        Engine.calls.clear();
        receiver.NotifyPendingStartupLocalNotifications(100, 2);
        // Once cleared, the startup queue gives nothing, and the startup notification for 5 is
        // gone from the bar. The background notification for 6 stays.
        assertTrue(Engine.calls.isEmpty());
        assertNull(shadowOf(notifications).getNotification(STARTUP, 5));
        assertNotNull(shadowOf(notifications).getNotification(BACKGROUND, 6));
    }

    @Test
    public void anotherActionIsNeitherQueuedNorPosted()
    {
        // An intent with another action is handed straight to onReceive before any activity
        // exists.
        new LocalNotificationReceiver().onReceive(app, new Intent("other").putExtra("notification_id", 4));
        assertEquals(0, notifications.getActiveNotifications().length);

        controller.setup();
        Engine.calls.clear();
        // That intent was not queued for startup either.
        LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(0, 0);
        assertTrue(Engine.calls.isEmpty());
    }
}
