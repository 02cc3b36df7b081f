/*
 * Stand-in for Umeng push's message handler (a plain stand-in of the push service): a notification
 * message is posted as a notification holding its text.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	/**
	 * Posts a notification with only msg.text and the app icon and no title, whereas Umeng's
	 * handler also shows the message title.
	 */
	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Notification n = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentText(msg.text)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(String.valueOf(msg.text).hashCode(), n);
	}
}
