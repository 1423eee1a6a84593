/*
 * Receives scheduled local-notification broadcasts and routes each one by the state of
 * MainActivity. Before the activity exists, the intent is queued as a startup message and an OS
 * notification is posted. While the activity is stopped, the intent is queued as a background
 * message and posted only for a non-negative id. Otherwise its extras go straight to native code.
 * Queued intents are replayed later through the NotifyPending methods and dropped through the
 * Clear methods. Two static maps keep the accumulated texts, count and tag for each notification
 * id, so repeated posts update one inbox-style notification that can be cancelled by tag.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.ea.game.pvzfree_cn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "EAMCore/LocalNotificationReceiver";

    /**
     * Both flags are false, so LogInfo and LogError do nothing.
     */
    private static final boolean LOG_INFO_ENABLED = false;
    private static final boolean LOG_ERROR_ENABLED = false;

    /**
     * Overwritten by each construction, so it holds the most recently created receiver.
     */
    public static LocalNotificationReceiver instance = null;

    // Intent action and notification tags
    public static final String ACTION_SCHEDULE = "com.google.android.local.intent.SCHEDULE";
    public static final String LOCAL_NOTIFICATION_STARTUP_TAG = "local-notification-startup-tag";
    public static final String LOCAL_NOTIFICATION_BACKGROUND_TAG = "local-notification-background-tag";

    /**
     * Intents queued by handleLocalNotification; they are emptied only by
     * ClearPendingStartupMessages and ClearPendingBackgroundMessages, so a replay without a clear
     * sends them again.
     */
    private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
    private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

    // messages accumulation, key = notification id
    private static HashMap<Integer, Vector<String>> messageMap = new HashMap<Integer, Vector<String>>();
    // key = notification id
    // value = pair (<message count> , <notification tag>)
    private static HashMap<Integer, Pair<Integer, String>> notificationMap = new HashMap<Integer, Pair<Integer, String>>();

    /**
     * The system instantiates a manifest-declared receiver by reflection, which is why a
     * no-argument constructor is required.
     */
    public LocalNotificationReceiver() {
        // Must have a 0-parameter constructor
        LogInfo("LocalNotificationReceiver Constructor");
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogInfo("onReceive() - " + intent.getAction());
        String action = intent.getAction();
        if (action.equals(ACTION_SCHEDULE)) {
            handleLocalNotification(context, intent);
        } else {
            LogError("Unexpected action: " + action);
        }
    }

    protected void handleLocalNotification(Context context, Intent intent) {
        // Becomes -1 when the extra is missing; the startup branch posts a notification even for
        // -1, the background branch does not.
        int notification_id = intent.getIntExtra("notification_id", -1);

        // hold the notification till we are launched into main activity
        if (MainActivity.instance == null) {
            sUnhandledStartupMessages.add(intent);
            GenerateNotification(context, intent, notification_id, LOCAL_NOTIFICATION_STARTUP_TAG);
        } else if (MainActivity.instance.IsActivityStopped()) {
            // Background intents are queued whatever their id, even when no OS notification is
            // posted.
            sUnhandledBackgroundMessages.add(intent);
            if (notification_id >= 0) {
                GenerateNotification(context, intent, notification_id, LOCAL_NOTIFICATION_BACKGROUND_TAG);
            }
        } else
            SendNotification(intent);
    }

    /**
     * Reads every field from the extras, where a missing int becomes 0 and a missing string null.
     * It passes them to the native handler after calling
     * NotificationAndroid.RemoveNotificationIdFromSchedule with the id.
     */
    protected void SendNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        String alert_body = extras.getString("alert_body");
        String alert_action = extras.getString("alert_action");
        String sound_name = extras.getString("sound_name");
        String channel_id = extras.getString("channel_id");
        int badge_number = extras.getInt("badge_number");

        int notification_id = extras.getInt("notification_id");
        int reward_type = extras.getInt("notification_reward_type");
        String reward_args = extras.getString("notification_reward");

        // Cleanup schedule
        NotificationAndroid.RemoveNotificationIdFromSchedule(notification_id);

        NativeOnLocalNotification(alert_body, alert_action, sound_name, channel_id, badge_number, reward_type,
                reward_args, notification_id);
    }

    /**
     * Same extraction as SendNotification, but uses the pending-schedule removal and native entry
     * point, and forwards currentExpiry and indexToPurge unchanged.
     */
    protected void SendPendingNotification(Intent intent, int currentExpiry, int indexToPurge) {
        Bundle extras = intent.getExtras();
        String alert_body = extras.getString("alert_body");
        String alert_action = extras.getString("alert_action");
        String sound_name = extras.getString("sound_name");
        String channel_id = extras.getString("channel_id");
        int badge_number = extras.getInt("badge_number");

        int notification_id = extras.getInt("notification_id");
        int reward_type = extras.getInt("notification_reward_type");
        String reward_args = extras.getString("notification_reward");

        // Cleanup schedule
        NotificationAndroid.RemovePendingNotificationIdFromSchedule(notification_id);

        NativeOnPendingLocalNotification(alert_body, alert_action, sound_name, channel_id, badge_number, reward_type,
                reward_args, notification_id, currentExpiry, indexToPurge);
    }

    /**
     * Takes the title from the application label and the tap target from the package launch
     * intent, then delegates to the overload below. Any failure, such as an empty activity list
     * for the icon lookup, is caught and only passed to LogError.
     */
    protected void GenerateNotification(Context context, Intent intent, int notification_id,
            String notification_tag) {
        try {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

            /* create the main activity intent */
            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Uses the icon resource of the first activity that resolves the launch intent.
            int icon = context.getPackageManager().queryIntentActivities(mainIntent, 0).get(0).getIconResource();

            String message = intent.getExtras().getString("alert_body");
            String channel_id = intent.getExtras().getString("channel_id");
            GenerateNotification(context, icon, title, message, channel_id, mainIntent, notification_id, notification_tag);
        } catch (Exception e) {
            LogError("Failed to generate OS notification: " + e.toString());
        }
    }

    protected void GenerateNotification(Context context, int iconId, String title, String message, String channel_id,
                                        Intent intent, int notification_id, String notification_tag) {

        LogInfo("GenerateNotification iconId=" + iconId + " title=" + title + " message=" + message + " intent="
                + intent.toString() + " notificationId=" + notification_id + " notificationTag=" + notification_tag);

        // The small icon is chosen by API level through getNotificationSmallIconId.
        int icon = getNotificationSmallIconId();
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The count and the message list accumulate per id, and the list is restarted whenever an
        // id has no count yet. Example: three posts with id 5 give count 3, "3 new messages", and
        // three inbox lines.
        int count = 0;
        if (notificationMap.containsKey(notification_id)) {
            count = notificationMap.get(notification_id).first;
        }

        // count is 0 only for an id absent from notificationMap, including one removed by
        // ClearOSNotificationBar, so a cleared id starts a fresh message list instead of reusing
        // the old one.
        if (count == 0) {
            messageMap.put(notification_id, new Vector<String>());
        }
        Vector<String> allMessages = messageMap.get(notification_id);
        allMessages.add(message);
        count++;
        // The tag of the latest post wins, so an id posted first at startup and then in background
        // is cleared only with the background tag.
        notificationMap.put(notification_id, new Pair<Integer, String>(count, notification_tag));

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(count + " new messages");
        // Walks the list from the end, so the newest message is the first line: messages A, B, C
        // give lines C, B, A.
        for (int msgIndex = allMessages.size(); msgIndex > 0; --msgIndex) {
            inboxStyle.addLine(allMessages.get(msgIndex - 1));
        }

        PendingIntent appIntent;
        // Android 12 and later require an explicit mutability flag on a PendingIntent; older
        // versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            appIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel_id)
            .setContentTitle(title)
            .setContentText(message)
            .setNumber(count)
            .setSmallIcon(icon)
            .setWhen(when)
            .setContentIntent(appIntent)
            .setDefaults(
                Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
            .setAutoCancel(true).setStyle(inboxStyle);
        Notification n = notificationBuilder.build();

        // Posting again with the same tag and id replaces the earlier notification, which is how
        // the growing count and inbox lines appear as one entry.
        notificationManager.notify(notification_tag, notification_id, n);
    }

    public int getNotificationSmallIconId() {
        boolean isLollipopOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return isLollipopOrAbove ? R.drawable.pn_icon : R.drawable.icon;
    }

    /**
     * Replays each queued startup intent through SendPendingNotification with the same
     * currentExpiry and indexToPurge. An UnsatisfiedLinkError stops the loop at the first failing
     * intent, leaving later ones unsent. The queue itself is left for ClearPendingStartupMessages.
     */
    public void NotifyPendingStartupLocalNotifications(int currentExpiry, int indexToPurge) {
        LogInfo("NotifyPendingStartupLocalNotifications");
        try {
            for (Intent i : sUnhandledStartupMessages) {
                SendPendingNotification(i, currentExpiry, indexToPurge);
            }
        } catch (UnsatisfiedLinkError e) {
            // Native library not available; skip.
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }
    }

    /**
     * Replays queued background intents through SendNotification, with the same error handling and
     * the queue again left intact.
     */
    public void NotifyPendingBackgroundLocalNotifications() {
        LogInfo("NotifyPendingBackgroundLocalNotifications");
        try {
            for (Intent i : sUnhandledBackgroundMessages) {
                SendNotification(i);
            }
        } catch (UnsatisfiedLinkError e) {
            // Native library not available; skip.
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }
    }

    public void ClearPendingStartupMessages() {
        sUnhandledStartupMessages.clear();
    }

    public void ClearPendingBackgroundMessages() {
        sUnhandledBackgroundMessages.clear();
    }

    public void ClearOSNotificationBarStartup(Context context) {
        ClearOSNotificationBar(context, LOCAL_NOTIFICATION_STARTUP_TAG);
    }

    public void ClearOSNotificationBarBackground(Context context) {
        ClearOSNotificationBar(context, LOCAL_NOTIFICATION_BACKGROUND_TAG);
    }

    /**
     * Cancels each notification posted under tag, both in the system tray and in notificationMap.
     * Removal goes through the iterator so the map can change during the walk. messageMap entries
     * stay, but are replaced on the id's next post.
     */
    private void ClearOSNotificationBar(Context context, String tag) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Map.Entry<Integer, Pair<Integer, String>>> entries = notificationMap.entrySet();
        Iterator<Map.Entry<Integer, Pair<Integer, String>>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Pair<Integer, String>> notificationEntry = it.next();
            Integer notificationId = notificationEntry.getKey();
            String notificationTag = notificationEntry.getValue().second;
            // Compares references; handleLocalNotification stores the same two tag constants that
            // the public clear methods pass.
            if (tag == notificationTag) {
                notificationManager.cancel(tag, notificationId);
                it.remove();
            }
        }
    }

    // ** Native methods **
    private static native void NativeOnLocalNotification(String alert_body, String alert_action, String sound_name,
            String channel_id, int badge_number, int reward_type, String reward_args, int notification_id);

    private static native void NativeOnPendingLocalNotification(String alert_body, String alert_action,
            String sound_name, String channel_id, int badge_number, int reward_type, String reward_args,
            int notification_id, int currentExpiry, int indexToPurge);

    private static void LogInfo(String msg) {
        if (LOG_INFO_ENABLED) {
            Log.i(LOG_TAG, msg);
        }
    }

    private static void LogError(String msg) {
        if (LOG_ERROR_ENABLED) {
            Log.e(LOG_TAG, msg);
        }
    }
}
