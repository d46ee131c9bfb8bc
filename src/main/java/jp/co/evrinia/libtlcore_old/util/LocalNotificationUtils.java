/*
 * Schedules one-shot alarms that send a broadcast to LocalNotificationReceiver a given number of
 * seconds from now. The ids it schedules are kept in a static list so that
 * clearAllLocalNotifications can cancel them. Each id is the sum of the message's bytes, so the
 * same message always gives the same id, and rescheduling it replaces the earlier alarm. The
 * notification text, app name and icon ids travel as extras read from ResourceIdHolder.
 */
package jp.co.evrinia.libtlcore_old.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrinia.libtlcore_old.notification.LocalNotificationReceiver;
import jp.co.evrinia.libtlcore_old.resource.ResourceIdHolder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class LocalNotificationUtils {

    /**
     * Stays null until the first notification is set and goes back to null after clearing. It
     * lives only as long as the process, and an id added twice appears twice.
     */
    private static List<Integer> pendingNotificationIds; //予約された通知のIDを保持する
    
    private static void cancelNotification(int notificationIdToCancel){
        AlarmManager alarmManager = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
        
        try {
            alarmManager.cancel(createCancelIntent(null, notificationIdToCancel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static PendingIntent buildNotificationIntent(String message, int notificationId){
        Context context = Cocos2dxHelper.getActivity().getApplicationContext();
        
        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra("notification_id", notificationId);
        notificationIntent.putExtra("message", message);
        // These extras are resource ids, not resolved strings or drawables, so the receiver gets
        // integers.
        notificationIntent.putExtra("app_name", ResourceIdHolder.getInstance().getAppNameResId());
        notificationIntent.putExtra("icon", ResourceIdHolder.getInstance().getIconResId());
        notificationIntent.putExtra("ic_stat_notify", ResourceIdHolder.getInstance().getStatusIconResId());

        // The notification id doubles as the request code. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing matching PendingIntent with this message's extras.
        return PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public static void clearAllLocalNotifications(){
        if(pendingNotificationIds == null){
            return;
        }

        Context context = Cocos2dxActivity.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        for(int notificationId : pendingNotificationIds){
            try {
                alarmManager.cancel(createCancelIntent(null, notificationId));
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        
        // Reset after cancelling, so the next set starts a fresh list.
        pendingNotificationIds = null;
    }
    
    public static void setLocalNotification(String message, int secondsFromNow)
    {
        int notificationId = 0;
        
        // Bytes are signed and use the platform default charset; for "ab" the id is 97 + 98 = 195.
        // Different messages with the same byte sum share one id.
        byte[] bytes = message.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            notificationId += bytes[i];
        }
        
        // Cancelling first keeps a single alarm per id, so setting the same message again moves
        // its fire time.
        cancelNotification(notificationId);
        
        PendingIntent pendingIntent = buildNotificationIntent(message, notificationId);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For secondsFromNow 60, the alarm fires one minute after this call; RTC_WAKEUP wakes the
        // device if it is asleep.
        calendar.add(Calendar.SECOND, secondsFromNow);
        
        AlarmManager alarmManager = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        
        if(pendingNotificationIds == null){
            pendingNotificationIds = new ArrayList<Integer>();
        }
        pendingNotificationIds.add(notificationId);
    }
    
    /**
     * The extras differ from the scheduling intent, but PendingIntent matching ignores extras, so
     * the request code and receiver class alone pick the alarm to cancel.
     */
    private static PendingIntent createCancelIntent(String message, int notificationId){
        Context context = Cocos2dxActivity.getContext();
        Intent cancelIntent = new Intent(context, LocalNotificationReceiver.class);
        cancelIntent.putExtra("message", message);
        cancelIntent.putExtra("fireDelay", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
