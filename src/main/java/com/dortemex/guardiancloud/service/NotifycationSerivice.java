/*
 * Declares a notification listener service for API 18 and up whose posted and removed callbacks
 * are empty, so it ignores every notification it receives.
 */
package com.dortemex.guardiancloud.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * 通知监听服务，收到的通知不做处理。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotifycationSerivice extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

}
