/*
 * Posts a status-bar notification whose tap opens NotificationDetailsActivity, carrying the
 * notification's id, key, title, message and URI as extras. The constructor records this app's
 * package and SuningTabActivity in the storage_preferences file for the details screen to return
 * to. It also caches the NotificationManager that every notify call uses. Each call draws a fresh
 * random id that serves both as the PendingIntent request code and as the notification id.
 */
package com.mivaro.mobile.storage.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;

import java.util.Random;

/**
 * 通知栏提示，点击打开 NotificationDetailsActivity
 */
public class Notifier {
	private static final String CHANNEL_ID = "storage_notify";

	private static final Random random = new Random(System.currentTimeMillis());

	private final Context context;

	private final NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 详情页"保存"时回到的主界面
		context.getSharedPreferences("storage_preferences", Context.MODE_PRIVATE).edit()
				.putString("CALLBACK_ACTIVITY_PACKAGE_NAME", context.getPackageName())
				.putString("CALLBACK_ACTIVITY_CLASS_NAME", SuningTabActivity.class.getName()).apply();
	}

	public void notify(String notificationId, String apiKey, String title, String message, String uri) {
		Intent intent = new Intent(context, NotificationDetailsActivity.class);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		intent.putExtra("NOTIFICATION_API_KEY", apiKey);
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_URI", uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// id 0 is the "running" notification that every screen cancels in onResume
		int id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
		// Using the random id as the request code keeps each PendingIntent distinct, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still in
		// the tray. The id falls in 1 to Integer.MAX_VALUE - 1; for example, nextInt returning 0
		// gives 1.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		// From API 26 a notification must belong to a channel. Creating the channel again with the
		// same CHANNEL_ID on every call is allowed by NotificationManager, so this needs no
		// first-time check.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			// Builders before API 26 have no channel, so sound, vibration and lights come from
			// DEFAULT_ALL rather than from channel importance.
			builder = new Notification.Builder(context).setDefaults(Notification.DEFAULT_ALL);
		}
		builder.setSmallIcon(R.drawable.icon_36).setTicker(message).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setContentIntent(contentIntent);
		notificationManager.notify(id, builder.build());
	}
}
