// Stand-in for the ad SDK's Interstitials: the listener through which a provider's interstitial
// reports its events (AdManager plays them).
package com.talrira.fsadsdk.advertising.providers;

public class Interstitials {
	public interface InterstitialListener {
		void onInterstitialLoaded();

		void onInterstitialFailed();

		void onInterstitialShow();

		void onInterstitialInteract();

		void onInterstitialDismiss();
	}
}
