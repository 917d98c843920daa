/*
 * Checks three routes an install referrer takes into the game. The first fetches the Play Store
 * referrer on request and sends it to a Unity object. The second delivers the INSTALL_REFERRER
 * broadcast to two receivers, and the third shows how one receiver handles a bad percent escape.
 * Each test first starts a fresh game activity.
 */
package com.solbetra.referrals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cymeza.zoo.PlayStore;
import com.cymeza.zoo.UnityHost;
import com.cymeza.zooplugin.InstallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralsTest {
    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = UnityHost.startGame().get();
    }

    @Test
    public void getReferrerSendsThePlayStoreInstallReferrerToUnity() throws Exception {
        PlayStore.install(game.getApplication(), "utm_source=google&utm_medium=cpc");

        // The second argument names the callback method, so the expected message goes to
        // Referrals.MonoSingleton.OnReferrer with the raw referrer as its argument.
        ReferrerApi.getReferrer(game, "OnReferrer");

        assertEquals("Referrals.MonoSingleton.OnReferrer(utm_source=google&utm_medium=cpc)",
                UnityHost.awaitMessage("Referrals.MonoSingleton.OnReferrer"));
    }

    @Test
    public void theInstallReferrerBroadcastReachesBothReceivers() {
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dzoo"));
        // Idling the main looper delivers the broadcast before the asserts read what each receiver
        // stored.
        shadowOf(Looper.getMainLooper()).idle();

        // ReferrerReceiver is expected to keep the referrer still encoded, while InstallReceiver
        // holds it decoded, with %3D turned into =.
        assertEquals("utm_source%3Dzoo", ReferrerReceiver.getReferrer(game));
        assertEquals("utm_source=zoo", InstallReceiver.GetReferrerString());
    }

    @Test
    public void installReceiverKeepsMalformedForABadEscape() {
        // "%zz" is not a valid hex escape, so decoding fails and the receiver is expected to store
        // the word malformed.
        new InstallReceiver().onReceive(game, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%zz"));

        assertEquals("malformed", InstallReceiver.GetReferrerString());
    }
}
