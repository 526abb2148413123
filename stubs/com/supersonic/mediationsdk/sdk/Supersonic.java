// Stand-in for the Supersonic ad SDK's mediation agent (an ad service, not rebuilt). Placements and
// offerwall credits are what the network's dashboard would give; the host or a test sets them.
// Ads are not drawn: a show reports its events to the unit's listener in the order a real one does.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

import java.util.LinkedHashMap;
import java.util.Map;

public class Supersonic {
  private final Map<String, Placement> placements = new LinkedHashMap<String, Placement>();
  private int offerwallCredits;

  private Activity activity;
  private RewardedVideoListener rewardedVideoListener;
  private OfferwallListener offerwallListener;
  private InterstitialListener interstitialListener;
  private boolean rewardedVideoInitialized;
  private boolean offerwallInitialized;
  private boolean interstitialInitialized;
  private boolean interstitialReady;
  private int totalCredits;

  /**
   * The SDK hands out its agent through a factory. This constructor is package-private.
   */
  Supersonic() {
  }

  /** The dashboard's placements; replaces those set before. */
  public void setPlacements(Placement... list) {
    placements.clear();
    for (Placement placement : list) {
      placements.put(placement.getPlacementName(), placement);
    }
  }

  /** The credits that the next offer completed in the offerwall gives. */
  public void setOfferwallCredits(int credits) {
    offerwallCredits = credits;
  }

  private static void log(String message) {
    System.out.println("[Supersonic] " + message);
  }

  /** A new activity is a new app session: what the last one initialised and loaded is gone. */
  private SupersonicError start(Activity activity, String appKey, String userId) {
    if (this.activity != activity) {
      this.activity = activity;
      rewardedVideoInitialized = offerwallInitialized = interstitialInitialized = interstitialReady = false;
      totalCredits = 0;
    }
    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId)) {
      return new SupersonicError(505, "Init Fail - appKey and userId are required");
    }
    return null;
  }

  /** A unit used before its init: logged, and reported to its listener when one is set. */
  private static SupersonicError notInitialized(String unit) {
    SupersonicError error = new SupersonicError(508, unit + " is not initialized");
    log(error.toString());
    return error;
  }

  public void setRewardedVideoListener(RewardedVideoListener listener) {
    rewardedVideoListener = listener;
  }

  public void setOfferwallListener(OfferwallListener listener) {
    offerwallListener = listener;
  }

  public void setInterstitialListener(InterstitialListener listener) {
    interstitialListener = listener;
  }

  /**
   * The unit's listener must be set first, because each init calls it before returning. The SDK
   * calls back later, after its network setup.
   */
  public void initRewardedVideo(Activity activity, String appKey, String userId) {
    log("initRewardedVideo " + appKey + " " + userId);
    SupersonicError error = start(activity, appKey, userId);
    if (error != null) {
      rewardedVideoListener.onRewardedVideoInitFail(error);
      return;
    }
    rewardedVideoInitialized = true;
    rewardedVideoListener.onRewardedVideoInitSuccess();
    rewardedVideoListener.onVideoAvailabilityChanged(isRewardedVideoAvailable());
  }

  public void initOfferwall(Activity activity, String appKey, String userId) {
    log("initOfferwall " + appKey + " " + userId);
    SupersonicError error = start(activity, appKey, userId);
    if (error != null) {
      offerwallListener.onOfferwallInitFail(error);
      return;
    }
    offerwallInitialized = true;
    offerwallListener.onOfferwallInitSuccess();
  }

  public void initInterstitial(Activity activity, String appKey, String userId) {
    log("initInterstitial " + appKey + " " + userId);
    SupersonicError error = start(activity, appKey, userId);
    if (error != null) {
      interstitialListener.onInterstitialInitFailed(error);
      return;
    }
    interstitialInitialized = true;
    interstitialListener.onInterstitialInitSuccess();
  }

  public boolean isRewardedVideoAvailable() {
    // Availability depends only on this init and on placements having been set, never on ad fill.
    return rewardedVideoInitialized && !placements.isEmpty();
  }

  public Placement getRewardedVideoPlacementInfo(String placementName) {
    return placements.get(placementName);
  }

  /** Shows the video of the first placement. */
  public void showRewardedVideo() {
    showRewardedVideo(placements.isEmpty() ? null : placements.keySet().iterator().next());
  }

  public void showRewardedVideo(String placementName) {
    log("showRewardedVideo " + placementName);
    if (!rewardedVideoInitialized) {
      SupersonicError error = notInitialized("Rewarded video");
      if (rewardedVideoListener != null) {
        rewardedVideoListener.onRewardedVideoShowFail(error);
      }
      return;
    }
    Placement placement = placementName == null ? null : placements.get(placementName);
    if (placement == null) {
      rewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(509, "No video available for placement " + placementName));
      return;
    }
    rewardedVideoListener.onRewardedVideoAdOpened();
    rewardedVideoListener.onVideoStart();
    rewardedVideoListener.onVideoEnd();
    rewardedVideoListener.onRewardedVideoAdRewarded(placement);
    rewardedVideoListener.onRewardedVideoAdClosed();
  }

  public void showOfferwall() {
    log("showOfferwall");
    if (!offerwallInitialized) {
      SupersonicError error = notInitialized("Offerwall");
      if (offerwallListener != null) {
        offerwallListener.onOfferwallShowFail(error);
      }
      return;
    }
    offerwallListener.onOfferwallOpened();
    if (offerwallCredits > 0) {
      totalCredits += offerwallCredits;
      // The listener's return value is ignored and the credits are cleared anyway. The SDK resends
      // credits that the app did not acknowledge by returning true.
      offerwallListener.onOfferwallAdCredited(offerwallCredits, totalCredits, false);
      offerwallCredits = 0;
    }
    offerwallListener.onOfferwallClosed();
  }

  public void loadInterstitial() {
    log("loadInterstitial");
    if (!interstitialInitialized) {
      SupersonicError error = notInitialized("Interstitial");
      if (interstitialListener != null) {
        interstitialListener.onInterstitialLoadFailed(error);
      }
      return;
    }
    interstitialReady = true;
    interstitialListener.onInterstitialReady();
  }

  public boolean isInterstitialReady() {
    return interstitialReady;
  }

  public void showInterstitial() {
    showInterstitial(null);
  }

  /** A placement, when given, must be one of the dashboard's. */
  public void showInterstitial(String placementName) {
    log("showInterstitial " + placementName);
    if (!interstitialInitialized) {
      SupersonicError error = notInitialized("Interstitial");
      if (interstitialListener != null) {
        interstitialListener.onInterstitialShowFailed(error);
      }
      return;
    }
    if (!interstitialReady) {
      interstitialListener.onInterstitialShowFailed(new SupersonicError(520, "No interstitial is loaded"));
      return;
    }
    if (placementName != null && !placements.containsKey(placementName)) {
      interstitialListener.onInterstitialShowFailed(new SupersonicError(509, "Placement " + placementName + " not found"));
      return;
    }
    interstitialReady = false;
    interstitialListener.onInterstitialOpen();
    interstitialListener.onInterstitialShowSuccess();
    interstitialListener.onInterstitialClose();
  }

  /**
   * Pause and resume only log here. The SDK pauses and resumes its ad work.
   */
  public void onPause(Activity activity) {
    log("onPause");
  }

  public void onResume(Activity activity) {
    log("onResume");
  }
}
