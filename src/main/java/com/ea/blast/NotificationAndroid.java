/*
 * Cancels local notifications by rebuilding the broadcast PendingIntent that scheduled them, with
 * the same receiver, action and id as request code, so the system matches the existing one. Both
 * public methods end in the same cancel.
 */
package com.ea.blast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The schedule of local notifications: each is an alarm that fires LocalNotificationReceiver with
 * ACTION_SCHEDULE, under the notification's id as request code.
 */
public class NotificationAndroid
{
    // Cancels the alarm scheduled under this id, where there is one.
    public static void RemoveNotificationIdFromSchedule(int notification_id)
    {
        Context context = MainActivity.GetInstance();
        Intent intent = new Intent(context, LocalNotificationReceiver.class).setAction(LocalNotificationReceiver.ACTION_SCHEDULE);
        // FLAG_NO_CREATE turns this into a lookup that gives null when nothing is scheduled under
        // the id, so an unknown id does nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification_id, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null)
        {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Also cancelling the PendingIntent itself makes a later NO_CREATE lookup for this id
            // return null.
            pendingIntent.cancel();
        }
    }

    public static void RemovePendingNotificationIdFromSchedule(int notification_id)
    {
        RemoveNotificationIdFromSchedule(notification_id);
    }
}
