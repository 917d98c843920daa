/*
 * Handles the life of one interstitial placement: asks the server for an ad, downloads its image
 * and the configured close button, opens an InterstitialActivity through ActivityFactory and
 * reports each stage to MiveTro's invoker. cache and show queue requestAd on a single-thread
 * executor; a good response flows through loadAdResource to finishLoadingResources, which displays
 * at once if show was asked. Failed requests retry after Constants.DelayRepeatRequest, or after
 * the app resumes if it was not running. Closing, by tap or forced destruction, notifies the
 * listener, releases reserved files and shuts the executor, so each controller serves one display.
 * Ad taps send one clickAd request before opening the target URL.
 */
package com.mivetro.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivetro.AdError;
import com.mivetro.MiveTro;
import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.ArrayLoaderHelper;
import com.mivetro.utilities.resources.DownloadFileInfo;
import com.mivetro.utilities.resources.IArrayLoaderHelperListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InterstitialController implements IArrayLoaderHelperListener, ActivityFactoryListener, InterstitialActivityListener, ActivityResumeListener {

	/**
	 * Set in created and cleared on either close path.
	 */
	private InterstitialActivity interstitialActivity;
	private InterstitialControllerListener listener;
	/**
	 * Last ad description from the server; supplies imageURL, adId and targetURL.
	 */
	private JSONObject jsonAd;
	private ArrayLoaderHelper loaderHelper;
    /**
     * File names currently reserved in ReserveManager for this ad; null when nothing is held.
     */
    private ArrayList<String> reservedNames = null;

    /**
     * Reference to this for use inside anonymous Runnables when registering as a resume listener;
     * destroy sets it to null.
     */
    private InterstitialController instance = this;
	/**
	 * One worker thread, so requestAd, retry delays and clickAd requests run one after another in
	 * submit order.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	private boolean ready;
	private boolean loading;
	private boolean showing;
    private boolean requestShow;
	/**
	 * Set by show while the ad is not ready; finishLoadingResources checks it to display right
	 * after loading.
	 */
	private boolean showAfterCached;
    /**
     * Set when a retry found the app not running; resume consumes it to restart the retry.
     */
    private boolean waitResumeForRequest;
    /**
     * Marks the ad as closed so click ignores a clickAd response that arrives afterwards.
     */
    private boolean tapClose;
    /**
     * Set once the server acknowledged clickAd; later taps open the URL without a new request, and
     * a forced close still grants the reward.
     */
    private boolean alreadySendTap;
    /**
     * True while a clickAd request is in flight, so extra taps are dropped.
     */
    private boolean tapAd;
    /**
     * True from submitting a task until it starts running; blocks cache and show from queueing a
     * second request meanwhile.
     */
    private boolean hasWaitedProcess;

    private String placementId;

   	public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(InterstitialControllerListener listener)
    {
        this.listener = listener;
    }

	public boolean isReady() {
        return ready;
 	}

    public void cache() {
		// Each busy state returns with a warning, so cache only queues work when the controller is
		// idle.
		if (ready) {
            Log.log("[InterstatialViewController][cache] Warning: Invoke cache, when interstitial is ready.");
			return;
 		}

		if (loading) {
            Log.log("[InterstatialViewController][cache] Warning: Invoke cache twice, interstitial now loading...");
			return;
 		}

		if (showing) {
            Log.log("[InterstatialViewController][cache] Warning: Invoke cache, during interstitial showing.");
			return;
 		}

        if (hasWaitedProcess) {
            Log.log("[InterstatialViewController][cache] Warning: Has waiting process.");
            return;
        }

        try
        {
            hasWaitedProcess = true;
            service.submit(new Runnable() {
                public void run() {
                    // Cleared at the start of the task; requestAd's own loading check then rejects
                    // any duplicate run.
                    hasWaitedProcess = false;
                    requestAd();
                }
            });
        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error", "InterstitialController", "cache", e.getMessage());
            e.printStackTrace();
        }

	}

    public void show() {
		if (showing) {
            Log.log("[InterstatialViewController][show] Warning: Invoke show, during interstitial showing.");
			return;
 		}

		// Both flags are set before the loading check, so a load already in progress displays the
		// ad when it finishes.
		showAfterCached = true;
        requestShow = true;

		if (loading)
			return;

        if (hasWaitedProcess) {
            Log.log("[InterstatialViewController][show] Warning: Has waiting process.");
            return;
        }

        // Not ready means no ad is loaded yet, so one is requested and showAfterCached displays it
        // after loading; when ready it is shown on the calling thread.
        if (!ready) {
            try
            {
                hasWaitedProcess = true;
                service.submit(new Runnable() {
                    public void run() {
                        hasWaitedProcess = false;
                        requestAd();
                    }
                });
            }
            catch (Exception e)
            {
                Profiling.sendEvent("Error", "InterstitialController", "show", e.getMessage());
                e.printStackTrace();
            }
        }
        else
        {
			showReadyInterstitial();
        }
	}

    public boolean isRequestShow() {
        return requestShow;
    }

	//Internal
	private void showReadyInterstitial() {
		 
		try {
            // Returns with ready and showAfterCached unchanged, so a later show call can still
            // display the loaded ad.
            if (!ActivityFactory.getInstance().isRunning()) {
                Log.log("[InterstitialController][showReadyInterstitial] App don't running");
                return;
            }

			showing = true;
			showAfterCached = false;
			// Clearing ready here makes a loaded ad displayable only once.
			ready = false;
            tapClose = false;

			String imageUrl = jsonAd.getString("imageURL");
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			// The activity receives the local file path resolved from the image URL under
			// Constants.FileName, not the URL itself.
			hashtable.put(Constants.FileName, ResourceManager.getInstance().pathToFileFromURL(imageUrl));

			MiveTro.getInvoker().interstitialWindowWillDisplay(placementId);

			ActivityFactory.getInstance().createActivity(InterstitialActivity.class, hashtable, this);
		} catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialController", "showReadyInterstitial", e.getMessage());
            Log.log("[InterstatialViewController][showReadyInterstitial] Error show Interstitial.");
		}
 		
	}

	private void requestAd() {
		try {
            // Any pending resume-triggered retry is cancelled because a request is now running.
            waitResumeForRequest = false;

 			if (loading) {
                Log.log("[InterstatialViewController][requestAd] Cancel, loading...");
                return;
			}

			loading = true;

			// Request body has the shape {"getInterstitial":{appId, randomUID, placementId,
			// orientation}} and is sent synchronously on the executor thread.
			JSONObject properties = new JSONObject();
            properties.put("appId", Configuration.getInstance().getAppID());
            properties.put("randomUID", Configuration.getInstance().getRandomUID());
			properties.put("placementId", placementId);
            properties.put("orientation", Configuration.getInstance().getCurrentOrientation());

			JSONObject request = new JSONObject();
			request.put("getInterstitial", properties);

			ResponceEntity responce = HTTPRequest.sendRequest(request.toString());

			// No response, a non-200 code or no data all go to the delayed retry rather than to
			// the invoker.
			if (responce == null || responce.code != 200 || responce.data == null) {
                Log.log("[InterstatialViewController][requestAd] Error request interstitial ad.");
                repeatRequestAfterError();
				return;
			}

            loadAdResource(responce.data);

		} catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialController", "requestAd", e.getMessage());
            Log.log("[InterstatialViewController][requestAd] Error = " + e.getMessage());
            repeatRequestAfterError();
		}

	}

	private void loadAdResource(JSONObject adAsset) {

		try {
            if (adAsset == null) {
                Profiling.sendEvent("Error", "InterstitialController", "loadAdResource", "Error! Json Ad can't equals nil");
                Log.log("[InterstatialViewController][loadAdResource] Error! Json Ad can't equals nil.");
                repeatRequestAfterError();
                return;
            }

            jsonAd = adAsset;

			// A server-side error is final: all state is reset and the failure is reported, with
			// no retry.
			if (adAsset.has("error")) {
						
				loading = false;
				ready = false;
				showing = false;
				showAfterCached = false;
                requestShow = false;

				int code = adAsset.getInt("error");

				// The error code is used as an ordinal index into AdError, so a code of 0 selects
				// its first constant.
				AdError err = AdError.values()[code];

				MiveTro.getInvoker().interstitialDidFailToLoad(placementId,err);
				return;
			}

            // Files are reserved before the download starts, using the same two URLs queued below.
            reserveAllResources(adAsset);

			loaderHelper = new ArrayLoaderHelper();
			loaderHelper.setListener(this);
			
			String assetUrl = adAsset.getString("imageURL");
			loaderHelper.addNewForLoad(assetUrl, false);
			
			String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
			loaderHelper.addNewForLoad(closeButtonURL,false);
			
			// Outcome arrives asynchronously through finishLoadingResources or
			// errorLoadingResourcesByHelper.
			loaderHelper.startLoad();
		} catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialController", "loadAdResource", e.getMessage());
            Log.log("[InterstatialViewController][loadAdResource] Error = " + e.getMessage());
            repeatRequestAfterError();
		}

	}

     private void repeatRequestAfterError() {
        // requestShow and showAfterCached are kept, so a pending show still happens once a retry
        // succeeds.
        loading = false;
        ready = false;
        showing = false;

        try
        {
            // Keeps cache and show from queueing their own request during the retry delay.
            hasWaitedProcess = true;
            service.submit(new Runnable() {
                public void run() {
                    try
                    {
                        // The sleep occupies the single executor thread, so any task queued after
                        // it waits until the delay ends.
                        Thread.sleep(Constants.DelayRepeatRequest);
                        hasWaitedProcess = false;

                        // While the app is not running the retry is parked until resume instead of
                        // hitting the network.
                        if (!ActivityFactory.getInstance().isRunning()) {
                            waitResumeForRequest = true;
                            ActivityFactory.getInstance().addResumeListener(instance);
                        }
                        else
                        {
                            requestAd();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error", "InterstitialController", "repeatRequestAfterError", e.getMessage());
            e.printStackTrace();
        }
    }

    private void reserveAllResources(JSONObject adAsset) {
        try {

            // Releases the previous ad's reservation before reserving the new one.
            if (reservedNames != null)
                unreserveAllResources();

            reservedNames = new ArrayList<String>();

            String assetUrl = adAsset.getString("imageURL");
            // The image is reserved only when its URL is non-empty; the close button is always
            // reserved.
            if (assetUrl != null && !assetUrl.isEmpty())
                reservedNames.add(ResourceManager.convertURLToFileName(assetUrl));

            String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
            reservedNames.add(ResourceManager.convertURLToFileName(closeButtonURL));

            for (int index=0; index<reservedNames.size(); index++)
                ReserveManager.getInstance().reserve(reservedNames.get(index));

        } catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialController", "reserveAllResources", e.getMessage());
            Log.log("[InterstatialViewController][reserveAllResources] Error = " + e.getMessage());
        }
    }

    private void unreserveAllResources() {
        if (reservedNames == null)
            return;

        for (int index=0; index<reservedNames.size(); index++)
        {
            ReserveManager.getInstance().unReserve(reservedNames.get(index));
            // Each name is also unlinked in ResourceManager, then the list is dropped so a second
            // call does nothing.
            ResourceManager.getInstance().removeLink(reservedNames.get(index));
        }

        reservedNames = null;
    }

	private void destroy() {
        try
        {
            // Detaching listeners stops the activity and loader from calling back into this
            // controller after teardown.
            if (interstitialActivity != null) {
                interstitialActivity.setListener(null);
                interstitialActivity = null;
            }

            if (loaderHelper != null) {
                loaderHelper.setListener(null);
                loaderHelper = null;
            }

            if (service != null) {
                // After shutdown and nulling, this controller cannot run further requests; the
                // manager creates a new one for the placement.
                service.shutdown();
                service = null;
            }

            // Only clears the list; both close paths call unreserveAllResources before destroy to
            // release the reservations.
            if (reservedNames != null)
            {
                reservedNames.clear();
                reservedNames = null;
            }

            jsonAd = null;
            listener = null;
            instance = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	@Override
	public void forceDestroyedActivity() {
		
		// Activity went away without a close tap; teardown mirrors tapClose, but the reward
		// depends on the click.
		MiveTro.getInvoker().interstitialWindowWillClose(placementId);
		
		interstitialActivity = null;
		
		showing = false;
		loading = false;
		ready = false;
        requestShow = false; 
        // Closed as well, so a clickAd response that arrives later opens nothing.
        tapClose = true;
		
		// The listener is told before destroy, because destroy sets listener to null.
		if (listener != null)
			listener.hide(this);

        unreserveAllResources();
		destroy();
		
		MiveTro.getInvoker().interstitialWindowDidClose(placementId);

		// Reward is granted here only if a clickAd was acknowledged during this display.
		if (alreadySendTap)
			MiveTro.getInvoker().interstitialReceiveReward(placementId);
		 
	}

	// IArrayLoaderHelperListener impl
	
	@Override
	public void finishLoadingResources(ArrayList<DownloadFileInfo> response) {

		// Both downloads finished; the response list itself is not used.
		ready = true;
		loading = false;
		
		MiveTro.getInvoker().interstitialDidCache(placementId);
		
		// Displays straight away only when show was requested before loading completed.
		if (showAfterCached) 
			showReadyInterstitial();

	}

	@Override
	public void errorLoadingResourcesByHelper(LoadError err) {
		// Lack of disk space is treated as final: the listener's error removes this controller and
		// reports the failure, then it is destroyed; any other load error retries after the delay.
		if (err == LoadError.ErrorNoFreeSpace)
		{
			listener.error(this,AdError.ErrorNoFreeDiskSpace);
			destroy();
		}
		else
			repeatRequestAfterError();
	}

    // ActivityFactoryListener Impl

    @Override
    public void created(Activity activity) {

        // ActivityFactory may report other activities; only an InterstitialActivity is taken over.
        if (!(activity instanceof InterstitialActivity))
            return;

        interstitialActivity = (InterstitialActivity) activity ;
        interstitialActivity.setListener(this);

        MiveTro.getInvoker().interstitialWindowDidDisplay(placementId);

        try
        {
            // adId stays null when the response has none, and the watched event is sent anyway.
            String adId = null;

            if  (jsonAd.has("adId"))
                adId = jsonAd.getString("adId");

            EventSender.getInstance().sendWatchedAd(placementId, adId, AdType.Interstitial);
        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error","InterstitialController","created",e.getMessage());
            e.printStackTrace();
        }

    }

    // InterstitialActivityListener impl

    @Override
    public void tapClose() {
        // A close tap always grants the reward, unlike forceDestroyedActivity.
        tapClose = true;

        MiveTro.getInvoker().interstitialWindowWillClose(placementId);

        if (interstitialActivity != null)
        {
            interstitialActivity.finish();
            interstitialActivity = null;
        }

        showing = false;
        loading = false;
        ready = false;
        requestShow = false;

        // Listener removal happens before destroy nulls the listener.
        if (listener != null)
            listener.hide(this);

        unreserveAllResources();
        destroy();

        MiveTro.getInvoker().interstitialWindowDidClose(placementId);
        MiveTro.getInvoker().interstitialReceiveReward(placementId);
    }

    @Override
    public void tapTarget() {

        // After an acknowledged clickAd, each further tap only opens the target again.
        if (alreadySendTap)
        {
            click();
            return;
        }

        if (tapAd)
        {
            Log.log("Already sent clickAd to the server, wait response.");
            return;
        }

        tapAd = true;

        // clickAd runs on the executor; on success click runs on that worker thread too.
        service.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("appId", Configuration.getInstance().getAppID());
                    properties.put("randomUID",  Configuration.getInstance().getRandomUID());
                    properties.put("appUserId", Configuration.getInstance().getAppUserId());
                    properties.put("placementId", placementId);
                    // adType is sent as the enum's ordinal number.
                    properties.put("adType", AdType.Interstitial.ordinal());

                    if  (jsonAd.has("adId"))
                        properties.put("adId", jsonAd.getString("adId"));

                    JSONObject request = new JSONObject();
                    request.put("clickAd", properties);

                    ResponceEntity responce = HTTPRequest.sendRequest(request.toString());

                    // A failed request clears tapAd so the next tap tries again.
                    if (responce == null || responce.code != 200) {
                        Log.log("[InterstatialController][tapTarget] Error request click ad.");
                        tapAd = false;
                        return;
                    }

                    alreadySendTap = true;
                    click();
                    tapAd = false;

                } catch (Exception e) {
                    tapAd = false;
                    Profiling.sendEvent("Error","InterstatialController","tapTarget",e.getMessage());
                }

            }
        });

    }

    private void click()
    {
        // Skips opening when the ad closed while the clickAd request was pending.
        if (tapClose)
        {
            Log.log("[InterstatialController][click] Receive responce from server on clickAd request, but interstitial already closed.");
            return;
        }

        if (!ActivityFactory.getInstance().isRunning()) {
            Log.log("[InterstitialController][click] App don't running");
            return;
        }

        MiveTro.getInvoker().interstitialDidClick(placementId);

        try
        {
            String targetURL = jsonAd.getString("targetURL");
            // Opens targetURL with an ACTION_VIEW intent started from whichever activity
            // ActivityFactory reports as current.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
            ActivityFactory.getInstance().getCurrentActivity().startActivity(intent);
        }
        catch (Exception e)
        {
            Profiling.sendEvent("Error","InterstitialController","click",e.getMessage());
            Log.log("[VideoViewController][tapTarget] Error open target URL: " + e.getMessage());
        }
    }

    @Override
    public void resume() {
        // One-shot listener: it unregisters first, then restarts the retry with its delay instead
        // of requesting immediately.
        ActivityFactory.getInstance().removeResumeListener(instance);

        if (waitResumeForRequest)
        {
            waitResumeForRequest = false;
            repeatRequestAfterError();
        }
    }
}
