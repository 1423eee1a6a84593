/*
 * Records both native notification callbacks with all their arguments through Engine, and does
 * nothing else.
 */
package engine;

import com.ea.blast.LocalNotificationReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Stand-in for the native game engine: answers LocalNotificationReceiver's native methods.
 */
@Implements(LocalNotificationReceiver.class)
public class ShadowLocalNotificationReceiver extends ShadowBroadcastReceiver
{
    @Implementation
    protected static void NativeOnLocalNotification(String alert_body, String alert_action, String sound_name,
            String channel_id, int badge_number, int reward_type, String reward_args, int notification_id)
    {
        Engine.record("NativeOnLocalNotification", alert_body, alert_action, sound_name, channel_id, badge_number,
                reward_type, reward_args, notification_id);
    }

    @Implementation
    protected static void NativeOnPendingLocalNotification(String alert_body, String alert_action,
            String sound_name, String channel_id, int badge_number, int reward_type, String reward_args,
            int notification_id, int currentExpiry, int indexToPurge)
    {
        Engine.record("NativeOnPendingLocalNotification", alert_body, alert_action, sound_name, channel_id,
                badge_number, reward_type, reward_args, notification_id, currentExpiry, indexToPurge);
    }
}
