/*
 * Activity base that drives a single AppLovin MAX interstitial. setUpAds creates the ad and its
 * listener. handleStrangerCounterAds and handleConvosizeAds request a load once their counters
 * pass a threshold. The listener shows the ad as soon as it loads; if the activity is paused it
 * sets isPendingAd instead, and onResume later shows the ready ad. Both trigger methods load
 * through mInterstitialAd, so setUpAds must run first, and onDestroy destroys the ad.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class BaseAppLovinAdActivity extends AppCompatActivity {

    private static final String TAG = "BaseAppLovinAdActivity";

    MaxInterstitialAd mInterstitialAd;
    /**
     * The counter must exceed this value, so the seventh encounter triggers a load.
     */
    private static final int MAX_USER_ENCOUNTER_ADS = 6;

    protected int strangerCounter =0;
    protected int singleConversationSize = 0;
    protected int convoLength = 0;
    protected int partnerConvoLength = 0;
    /**
     * True when a load finished while paused; it is cleared whenever the ad is shown.
     */
    protected boolean isPendingAd = false;
    protected boolean isPaused = false;


    /**
     * A conversation size above this value, so 19 or more, triggers a load.
     */
    private static final int THRESHOLD_SINGLE_CONVO = 18;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;

        // Shows any ready ad on resume, not only one flagged by isPendingAd.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
            isPendingAd = false;
        }
    }

    public void setUpAds(){
        Log.i("AdIssue", "setupAds");

        // Each call replaces mInterstitialAd with a new instance and listener.
        mInterstitialAd = new MaxInterstitialAd("YOUR_APPLOVIN_AD_UNIT_ID", this );
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.i("AdIssue", "onAdLoaded");

                if (mInterstitialAd.isReady()){

                    // Showing is deferred while paused; onResume picks the ad up through isReady.
                    if (!isPaused){
                        mInterstitialAd.showAd();
                        isPendingAd = false;
                    }else{
                        isPendingAd = true;
                    }
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError e) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError e) {
                // Only display failures are logged; load failures pass silently, and nothing
                // requests again.
                Log.i("AdIssue", "onInterstitialFailed " + e.getMessage());
            }
        });
    }

    /**
     * Counts stranger encounters and requests an ad once the limit is passed.
     */
    protected void handleStrangerCounterAds() {
        strangerCounter++;
        Log.d(TAG, "counter is" + strangerCounter);

        // Paused encounters still count, so the threshold can already be passed at the next
        // unpaused call.
        if (isPaused) return;

        if (strangerCounter > MAX_USER_ENCOUNTER_ADS) {

            strangerCounter = 0;
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        Log.i("AdIssue", "requestNewInterstitial");

        Log.i("AdIssue", "request loadAd");
        // runOnUiThread runs the load directly when already on the UI thread and posts it
        // otherwise, so a request can start from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd();
            }
        });

    }

    /**
     * singleConversationSize is not incremented here, so subclasses update it before calling.
     * Example: a size of 19 resets to 0 and requests a load, while a size of 18 does nothing.
     */
    protected void handleConvosizeAds() {


        // Returns before resetting, so the size is kept and checked again on the next unpaused
        // call.
        if (isPaused) return;

        if (singleConversationSize > THRESHOLD_SINGLE_CONVO) {

            singleConversationSize = 0;

            requestNewInterstitial();
        }
    }

    @Override
    protected void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

        super.onDestroy();
    }
}
