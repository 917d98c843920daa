/*
 * Makes Robolectric's package manager report a Play Store package that offers an install referrer
 * service, so code that binds to that service receives a local binder. install registers the
 * package, then the service component and its bind intent filter, and finally maps binds to that
 * component onto an object that answers with the given referrer.
 */
package com.cymeza.zoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the device's Play Store under Robolectric: installs the package com.android.vending
 * with the install referrer service that InstallReferrerClient binds to, answering the given
 * install referrer.
 */
public final class PlayStore {
    private static final String PACKAGE = "com.android.vending";
    private static final ComponentName REFERRER_SERVICE =
            new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PlayStore() {
    }

    /**
     * addServiceIfNotPresent leaves an already registered component alone. The binder set here
     * answers every later bind with this installReferrer.
     */
    public static void install(Application application, final String installReferrer) throws PackageManager.NameNotFoundException {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PACKAGE;
        playStore.versionCode = 80837300;
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(REFERRER_SERVICE);
        packageManager.addIntentFilterForService(REFERRER_SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(REFERRER_SERVICE,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle getInstallReferrer(Bundle request) {
                        Bundle answer = new Bundle();
                        // The referrer is returned under the key install_referrer, and a null
                        // referrer stays null.
                        answer.putString("install_referrer", installReferrer);
                        return answer;
                    }
                });
    }
}
