/*
 * Receives Firebase instance-ID token refreshes, deferring to the base service with no extra
 * handling.
 */
package com.norbevik.localnotif;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class NotificationPushFirebaseInstanceId extends FirebaseInstanceIdService
{
	public NotificationPushFirebaseInstanceId()
	{
		super();
	}


	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
	}
}
