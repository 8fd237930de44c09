/*
 * Checks that registerLocalNotification sets an RTC alarm the given number of seconds ahead, and
 * that firing its pending intent posts a notification carrying the message. It also checks that
 * each registration adds its own alarm, and that unregisterAllLocalNotifications clears both the
 * alarms and the posted notifications.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends ProxyTestBase {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertAhead(long seconds, ShadowAlarmManager.ScheduledAlarm alarm, long now) {
        assertEquals(AlarmManager.RTC, alarm.type);
        // The lower bound is the exact delay, and the extra 2000 ms covers the time between
        // reading now and the call. For 60 s, this requires 60000 ≤ ahead < 62000.
        long ahead = alarm.triggerAtTime - now;
        assertTrue(ahead >= seconds * 1000L && ahead < seconds * 1000L + 2000);
    }

    @Test
    public void notificationIsScheduledPostedAndCleared() throws Exception {
        long now = System.currentTimeMillis();
        NativeProxy.registerLocalNotification(60, "Come back");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertAhead(60, alarm, now);

        // Sending the pending intent delivers the broadcast, and idle lets the receiver run on the
        // main looper.
        alarm.operation.send();
        idle();
        ShadowNotificationManager nm = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("Come back", nm.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        NativeProxy.registerLocalNotification(60, "Again");
        // The second registration does not replace the first; both alarms are pending.
        assertEquals(2, alarms().getScheduledAlarms().size());

        NativeProxy.unregisterAllLocalNotifications();
        assertEquals(0, nm.size());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void thirtyDaysDoNotWrap() {
        long now = System.currentTimeMillis();
        // 2592000 s is 30 days, or 2,592,000,000 ms, which is past Integer.MAX_VALUE
        // (2,147,483,647). The check only passes if the seconds are multiplied as a long.
        NativeProxy.registerLocalNotification(2592000, "Later");
        assertAhead(2592000, alarms().peekNextScheduledAlarm(), now);
    }
}
