/*
 * Turns a fired alarm broadcast into a status-bar notification. The notification is titled with
 * the app name, takes its text from the intent's "msg" extra, and goes away when tapped.
 */
package org.cocos2dx.lua.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.R;

/** Posts the local notification that NativeProxy.registerLocalNotification scheduled. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("msg"))
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "id" extra picks the notification slot, and a missing id gives 0. Posting with an id
        // that is already showing replaces that notification.
        nm.notify(intent.getIntExtra("id", 0), notification);
    }
}
