/*
 * Stores the "referrer" extra of a received broadcast in the private "referrer" preferences file
 * under the key "referrer". getReferrer reads it back later and yields null when nothing was
 * stored.
 */
package com.solbetra.referrals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String rawreferrer = intent.getStringExtra("referrer");

		System.out.println("[ReferrerReceiver][onReceive] Refferer = " + rawreferrer);

		// writing SharedPreferences
		SharedPreferences preferences = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("referrer", rawreferrer);
		// commit writes synchronously, so the value is saved before onReceive returns.
		editor.commit();
	}

	public static String getReferrer(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
		return prefs != null ? prefs.getString("referrer", null) : null;
	}
}
