/*
 * Broadcast receiver, and the target of the expiry alarm that RegisterNotificationsHelper sets.
 * For any broadcast, whatever its intent, it starts push registration only when SystemHelpers
 * reports that push messages are active.
 */
package com.draritra.hdrouter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draritra.hdrouter.helpers.SystemHelpers;

public class RegisterPushBroadcastReceiver extends BroadcastReceiver {

	public RegisterPushBroadcastReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		registerOnPushServiceIfNeeded(context);
	}

	private void registerOnPushServiceIfNeeded(Context context) {
		if (SystemHelpers.isPushMessagesActive(context)) {
			RegisterNotifications registerNotifications = new RegisterNotifications();
			registerNotifications.registerOnPushNotificationServer(context);
		}
	}

}
