/*
 * Fetches the install referrer string through the Play Install Referrer client and sends it to the
 * Unity object "Referrals.MonoSingleton", calling the method named by the caller. getReferrer
 * saves that name and the client in static fields and starts the connection. On an OK setup
 * result, getReferrerData reads and stores the referrer and closes the connection before the
 * message is sent.
 */
package com.solbetra.referrals;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

public class ReferrerApi
{
	static InstallReferrerClient referrerClient;
	static String referrerUrl;
	static String callbackName;

	private static void getReferrerData() throws RemoteException
	{
		ReferrerDetails response = referrerClient.getInstallReferrer();
		if (response != null)
		{
			referrerUrl = response.getInstallReferrer();
			Log.d("ReferrerApi ", referrerUrl);
		}
		referrerClient.endConnection();
	}

	public static void getReferrer(Context context, String cbName)
	{
		callbackName = cbName;
		referrerClient = InstallReferrerClient.newBuilder(context).build();
		referrerClient.startConnection(new InstallReferrerStateListener()
		{

			@Override
			public void onInstallReferrerSetupFinished(int responseCode)
			{
				// Other setup codes, and a service disconnect, send nothing to Unity.
				if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
				{
					try
					{
						getReferrerData();
						UnityPlayer.UnitySendMessage("Referrals.MonoSingleton", callbackName, referrerUrl);
					}
					catch (RemoteException e)
					{
						referrerClient.endConnection();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected()
			{
			}
		});
	}
}
