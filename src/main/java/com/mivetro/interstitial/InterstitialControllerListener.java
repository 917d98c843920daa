/*
 * Callbacks a controller uses to tell its owner it closed or failed.
 */
package com.mivetro.interstitial;

import com.mivetro.AdError;

public interface InterstitialControllerListener {
	public void hide(InterstitialController controller);
    public void error(InterstitialController controller, AdError error);
}
