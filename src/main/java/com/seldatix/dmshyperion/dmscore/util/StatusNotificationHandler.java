/*
 * Posts a status-bar notification that reopens the given activity when tapped. handleAction makes
 * sure the channel exists on Android O and later, then builds a single-top intent for the
 * activity's class. The action value serves both as the PendingIntent request code and as the
 * notification id, so a repeat of the same action replaces the earlier notification.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.seldatix.dmshyperion.R;

/**
 * Thong bao tren thanh trang thai khi co su kien luc ung dung khong hien thi; bam vao thong bao
 * thi mo lai man hinh dang lam viec.
 */
public class StatusNotificationHandler {
	private static final String CHANNEL_ID = "dms_status";
	private final Context context;

	public StatusNotificationHandler(Context context) {
		this.context = context;
	}

	public void handleAction(int action, Bundle extras, Activity activity) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one, so this can
			// run on every call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, activity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, action, intent, PendingIntent.FLAG_IMMUTABLE);
		// With no extras, or no "message" extra, the generic new-event text is shown instead.
		String message = extras == null ? null : extras.getString("message");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message == null ? context.getString(R.string.TEXT_NOTIFY_NEW_EVENT) : message)
				.setContentIntent(pending).setAutoCancel(true);
		manager.notify(action, builder.build());
	}
}
