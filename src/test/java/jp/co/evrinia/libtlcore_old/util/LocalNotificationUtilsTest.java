/*
 * Schedules local notifications through LocalNotificationUtils, reads them back from the
 * AlarmManager shadow, and fires one with fire() to inspect the posted notification. The first
 * test covers replacement, timing, default resources and clearing. The second shows resource ids
 * set in ResourceIdHolder reaching the notification.
 */
package jp.co.evrinia.libtlcore_old.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvera.Galvera.R;

import jp.co.evrinia.libtlcore_old.resource.ResourceIdHolder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationUtilsTest {

    @Test
    public void theAlarmPostsTheNotificationAndClearingCancelsIt() throws Exception {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        LocalNotificationUtils.setLocalNotification("AB", 60);
        // The same text replaces its alarm: "AB" at 60 and then 120 seconds, plus "C" at 60, leave
        // only two alarms.
        LocalNotificationUtils.setLocalNotification("AB", 120);
        LocalNotificationUtils.setLocalNotification("C", 60);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 120 puts the trigger at least 120_000 ms after the time read
        // before scheduling.
        assertTrue(alarm.getTriggerAtMs() >= now + 120_000);
        // The request code of "AB" (131) is also the id its notification is posted under, which
        // fire() relies on.
        assertEquals(131, shadowOf(alarm.operation).getRequestCode());

        Notification posted = fire(game, alarm, 131);
        assertEquals("AB", shadowOf(posted).getContentText());
        // With no ids set in ResourceIdHolder, the title is the app name and the small icon is
        // ic_stat_notify.
        assertEquals("Galvera", shadowOf(posted).getContentTitle());
        assertEquals(R.drawable.ic_stat_notify, posted.getSmallIcon().getResId());
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent() && new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.getPackageName()).filterEquals(shadowOf(posted.contentIntent).getSavedIntent()));

        LocalNotificationUtils.clearAllLocalNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theNotificationCarriesTheNameAndIconsHandedIn() throws Exception {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ResourceIdHolder ids = ResourceIdHolder.getInstance();
        ids.setAppNameResId(android.R.string.ok);
        ids.setIconResId(android.R.drawable.star_on);
        ids.setStatusIconResId(android.R.drawable.star_off);
        try {
            LocalNotificationUtils.setLocalNotification("C", 60);
        } finally {
            // The ids are reset before the alarm fires, yet they still show on the notification,
            // so the test expects them to be taken when the alarm is set.
            ids.setAppNameResId(0);
            ids.setIconResId(0);
            ids.setStatusIconResId(0);
        }
        Notification posted = fire(game, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().get(0), 67);
        assertEquals(game.getString(android.R.string.ok), shadowOf(posted).getContentTitle());
        assertEquals(android.R.drawable.star_off, posted.getSmallIcon().getResId());
    }

    /**
     * Idling the main looper lets the broadcast from send() run before the notification is looked
     * up by id.
     */
    private static Notification fire(Context game, ShadowAlarmManager.ScheduledAlarm alarm, int id) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }
}
