/*
 * Keeps one InterstitialController per placement id in a concurrent map, creating it on the first
 * show or cache call for that id and registering itself as the controller's listener. Controllers
 * report back through hide and error, which detach the listener and drop the map entry, so the
 * next call for that placement builds a fresh controller. The public methods catch exceptions,
 * send them to Profiling and print the stack trace instead of rethrowing. error is the exception:
 * it is not wrapped and also forwards a load failure to the invoker.
 */
package com.mivetro;

import com.mivetro.interstitial.InterstitialController;
import com.mivetro.interstitial.InterstitialControllerListener;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

import java.util.concurrent.ConcurrentHashMap;

public class InterstitialManager implements InterstitialControllerListener {

    /**
     * Map keyed by placement id; entries are added only in showInterstitial and cacheInterstitial
     * and removed only in hide and error.
     */
    private ConcurrentHashMap<String, InterstitialController> controllers = new ConcurrentHashMap<String, InterstitialController>();

	public void showInterstitial(String placementId) {
        try {
            // A null or empty id is logged and ignored, so no controller is created for it.
            if (placementId == null || placementId.length() == 0) {
                Log.log("[MiveTro][showInterstitial] Error! PlacementId is nil or empty.");
                return;
            }

            InterstitialController controller = controllers.get(placementId);

            // Reuses the live controller for the placement so repeated calls act on one state
            // machine instead of starting parallel loads.
            if (controller == null) {
                controller = new InterstitialController();
                controller.setPlacementId(placementId);
                controller.setListener(this);

                controllers.put(placementId, controller);
            }

            controller.show();

        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error","InterstitialManager","showInterstitial",e.getMessage());
            e.printStackTrace();
        }
 	}

	/**
	 * Returns false when no controller exists, for example after the ad closed and its entry was
	 * removed.
	 */
	public boolean isReadyInterstital(String placementId) {
        InterstitialController controller = controllers.get(placementId);

        if (controller == null)
            return false;
        else
            return controller.isReady();
 	}

    /**
     * True when at least one controller still has a pending or active show request; a controller
     * clears that flag when it closes or the server returns an error.
     */
    public boolean isRequestShow() {
        for (InterstitialController controller : controllers.values()) {
            if (controller.isRequestShow())
                return true;
        }

        return false;
    }

    /**
     * Same lookup-or-create path as showInterstitial, but asks the controller only to load, not to
     * display.
     */
    public void cacheInterstitial(String placementId) {
        try {
            if (placementId == null || placementId.length() == 0) {
                Log.log("[MiveTro][cacheInterstitial] Error! PlacementId is nil or empty.");
                return;
            }

            InterstitialController controller = controllers.get(placementId);

            if (controller == null) {
                controller = new InterstitialController();
                controller.setPlacementId(placementId);
                controller.setListener(this);

                controllers.put(placementId, controller);
            }

            controller.cache();

        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error","InterstitialManager","cacheInterstitial",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void hide(InterstitialController controller) {
        try
        {
            String placementId = controller.getPlacementId();

            // Without an id there is no map key to remove, so the controller is left as is.
            if (placementId == null)
                return;

            // Listener is cleared before removal so any later callback from this controller no
            // longer reaches the manager.
            controller.setListener(null);
            controllers.remove(placementId);

        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error","InterstitialManager","hide",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void error(InterstitialController controller, AdError error)
    {
        // Same removal as hide, then the failure is reported to the invoker as a load failure for
        // this placement.
        String placementId = controller.getPlacementId();

        if (placementId == null)
            return;

        controller.setListener(null);
        controllers.remove(placementId);

        MiveTro.getInvoker().interstitialDidFailToLoad(placementId,error);
    }

}
