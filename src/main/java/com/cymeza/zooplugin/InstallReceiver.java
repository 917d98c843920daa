/*
 * Handles a broadcast carrying a "referrer" extra: it URL-decodes the value as UTF-8, passes it to
 * the Adjust SDK, and keeps it in a static field that GetReferrerString returns.
 */
package com.cymeza.zooplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver {
	
	/**
	 * Stays empty until a broadcast with a referrer arrives.
	 */
	static String receivedReferrer = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");		   
        if (referrer != null) {
            // If decoding throws, this placeholder is what gets sent and stored.
            String decodedReferrer = "malformed";
            try {
                decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) { }
            Adjust.getDefaultInstance().sendReferrer(decodedReferrer);
            receivedReferrer = decodedReferrer;            
        }
    }
	
	public static String GetReferrerString() {
		return receivedReferrer;
	}
      
}
