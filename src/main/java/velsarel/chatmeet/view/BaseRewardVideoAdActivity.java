/*
 * Activity base that prepares a Facebook interstitial and shows it the moment it loads, or defers
 * it while paused. setUpAds creates the ad and builds a load config whose listener does the
 * showing, and keeps that config in loadAdConfig for the load call. If a load completes while
 * paused, isPendingAd is set and onResume shows the loaded ad. onDestroy destroys the ad.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class BaseRewardVideoAdActivity   extends AppCompatActivity {

    private static final String TAG = "BaseRewardVideoAdActivity";

    InterstitialAd mInterstitialAd;
    /**
     * Carries the listener; a load made with this config is what leads to onAdLoaded.
     */
    InterstitialAd.InterstitialLoadAdConfig loadAdConfig;


    /**
     * Set when a load completes while paused; it is cleared once the ad is shown.
     */
    protected boolean isPendingAd = false;
    protected boolean isPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;

        // The null check covers resumes before setUpAds, and isAdLoaded keeps show from running
        // before a load has finished.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
            isPendingAd = false;
        }
    }

    public void setUpAds(){
        Log.i("AdIssue", "setupAds");

        // Each call creates a new interstitial and config, replacing any earlier ones.
        mInterstitialAd = new InterstitialAd(this,"YOUR_FACEBOOK_PLACEMENT_ID");


        loadAdConfig = mInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError e) {
                // Errors are only logged; no new load follows.
                Log.i("AdIssue", "onError " + e.toString());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (mInterstitialAd.isAdLoaded()){

                    // Shows immediately when the activity is resumed; otherwise it marks the ad
                    // pending for onResume.
                    if (!isPaused){
                        mInterstitialAd.show();
                        isPendingAd = false;
                    }else{
                        isPendingAd = true;
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        }).build();

    }

    @Override
    protected void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

        super.onDestroy();
    }
}
