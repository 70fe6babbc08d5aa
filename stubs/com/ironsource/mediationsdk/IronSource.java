/*
 * Stand-in for the ironSource ad SDK (an ad service, not rebuilt). It acts as an ad network that
 * always has an ad for each unit that init was given, and answers through the listeners that were
 * set. Each call is logged under the tag "IronSource".
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;

public class IronSource
{
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL }

    private static final int ERROR_NOT_INITIALISED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    /** The reward set up for the rewarded video placement on the network's side. */
    private static final Placement REWARDED_PLACEMENT = new Placement("Coins", 10);
    /** Credits an offerwall show earns. */
    private static final int CREDITS_PER_OFFER = 5;
    private static final String TAG = "IronSource";

    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static InterstitialListener interstitialListener;
    private static EnumSet<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static boolean interstitialLoaded;
    private static int totalCredits;
    /** Credits earned that the listener has not taken yet; the next request sends them again. */
    private static int pendingCredits;

    /** No advertising id service on this device, so the id is empty. */
    public static String getAdvertiserId(Context context)
    {
        Log.i(TAG, "getAdvertiserId");
        return "";
    }

    public static void setUserId(String userId) { Log.i(TAG, "setUserId " + userId); }

    public static void setRewardedVideoListener(RewardedVideoListener listener) { rewardedVideoListener = listener; }

    public static void setOfferwallListener(OfferwallListener listener) { offerwallListener = listener; }

    public static void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
    {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
        if (appKey == null || appKey.isEmpty())
            throw new IllegalArgumentException("Init failed: the app key is empty");
        units = EnumSet.noneOf(AD_UNIT.class);
        units.addAll(Arrays.asList(adUnits));
        interstitialLoaded = false;
        // Availability is reported during init itself here, while the SDK reports it only once an
        // ad has loaded.
        if (units.contains(AD_UNIT.REWARDED_VIDEO) && rewardedVideoListener != null)
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        if (units.contains(AD_UNIT.OFFERWALL) && offerwallListener != null)
            offerwallListener.onOfferwallAvailable(true);
    }

    public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }

    public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }

    public static void loadInterstitial()
    {
        Log.i(TAG, "loadInterstitial");
        if (interstitialListener == null)
            return;
        if (units.contains(AD_UNIT.INTERSTITIAL)) {
            interstitialLoaded = true;
            interstitialListener.onInterstitialAdReady();
        } else
            interstitialListener.onInterstitialAdLoadFailed(notInitialised(AD_UNIT.INTERSTITIAL));
    }

    public static boolean isInterstitialReady() { return interstitialLoaded; }

    public static void showInterstitial()
    {
        Log.i(TAG, "showInterstitial");
        if (interstitialListener == null)
            return;
        if (!interstitialLoaded) {
            interstitialListener.onInterstitialAdShowFailed(noAds(AD_UNIT.INTERSTITIAL));
            return;
        }
        interstitialLoaded = false;
        // Opened, show succeeded and closed all run at once here, while in the SDK closed comes
        // only when the user closes the ad.
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    /**
     * Stays true for as long as the unit was given to init, even right after a show, while the SDK
     * answers by whether an ad is loaded.
     */
    public static boolean isRewardedVideoAvailable() { return units.contains(AD_UNIT.REWARDED_VIDEO); }

    public static void showRewardedVideo()
    {
        Log.i(TAG, "showRewardedVideo");
        if (rewardedVideoListener == null)
            return;
        if (!isRewardedVideoAvailable()) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(noAds(AD_UNIT.REWARDED_VIDEO));
            return;
        }
        // The whole sequence runs at once and rewarded always comes before closed, while the SDK
        // may send rewarded after closed.
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(REWARDED_PLACEMENT);
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName)
    {
        // placementName is ignored, so every name gets the same placement, while the SDK answers
        // null for a name it does not know.
        return isRewardedVideoAvailable() ? REWARDED_PLACEMENT : null;
    }

    public static boolean isOfferwallAvailable() { return units.contains(AD_UNIT.OFFERWALL); }

    public static void showOfferwall()
    {
        Log.i(TAG, "showOfferwall");
        if (offerwallListener == null)
            return;
        if (!isOfferwallAvailable()) {
            offerwallListener.onOfferwallShowFailed(noAds(AD_UNIT.OFFERWALL));
            return;
        }
        offerwallListener.onOfferwallOpened();
        totalCredits += CREDITS_PER_OFFER;
        pendingCredits += CREDITS_PER_OFFER;
        offerwallListener.onOfferwallClosed();
    }

    public static void getOfferwallCredits()
    {
        Log.i(TAG, "getOfferwallCredits");
        if (offerwallListener == null)
            return;
        if (!isOfferwallAvailable())
            offerwallListener.onGetOfferwallCreditsFailed(notInitialised(AD_UNIT.OFFERWALL));
        else if (SupersonicConfig.getConfigObj().getClientSideCallbacks() && pendingCredits > 0
                && offerwallListener.onOfferwallAdCredited(pendingCredits, totalCredits, false))
            pendingCredits = 0;
    }

    private static IronSourceError noAds(AD_UNIT unit)
    {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show for " + unit);
    }

    private static IronSourceError notInitialised(AD_UNIT unit)
    {
        return new IronSourceError(ERROR_NOT_INITIALISED, unit + " was not given to init");
    }
}
