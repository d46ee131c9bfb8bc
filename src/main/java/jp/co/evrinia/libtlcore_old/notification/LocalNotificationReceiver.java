/*
 * Reads the alarm's intent extras (app_name, icon, ic_stat_notify, message, notification_id) and
 * resolves a title and small icon with fallbacks. It then builds a launcher PendingIntent and
 * posts one auto-cancelling notification. On Android 8 and later it first makes sure a channel
 * exists, since notifications there need one.
 */
package jp.co.evrinia.libtlcore_old.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the local notification that LocalNotificationUtils scheduled, when its alarm fires. A
 * resource id of 0 falls back to the app's own label and icon. Tapping it opens the app.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		int appNameId = intent.getIntExtra("app_name", 0);
		int iconId = intent.getIntExtra("icon", 0);
		int statusIconId = intent.getIntExtra("ic_stat_notify", 0);
		CharSequence appName = appNameId != 0 ? context.getString(appNameId)
				: context.getApplicationInfo().loadLabel(context.getPackageManager());
		if (statusIconId == 0) {
			// The small icon is chosen in order: ic_stat_notify, then icon, then the app's own
			// icon. For example, a status icon of 0 with a nonzero icon gives that icon.
			statusIconId = iconId != 0 ? iconId : context.getApplicationInfo().icon;
		}

		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and apps targeting
		// Android 12 must state mutability, as FLAG_IMMUTABLE does.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not reset its settings, so this can run
			// on every alarm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(statusIconId)
				.setContentTitle(appName)
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// A missing id means 0, and posting with an id already shown replaces that notification.
		manager.notify(intent.getIntExtra("notification_id", 0), builder.build());
	}
}
