// Stand-in for Google Mobile Ads: ad services are not rebuilt, and the real SDK loads nothing
// without its network. The app overrides both callbacks and calls super.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
