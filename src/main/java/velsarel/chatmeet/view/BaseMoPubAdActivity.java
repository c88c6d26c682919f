/*
 * Activity base that shows MoPub interstitials through a MoPubAdController created in onCreate.
 * setUpAds prepares the controller, and handleStrangerCounterAds requests a load after enough
 * encounters. The listener shows the ad on load unless the activity is paused. onResume also asks
 * the controller to show, which covers loads finished while paused, and onDestroy cleans the
 * controller up.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BaseMoPubAdActivity extends AppCompatActivity {

    private static final String TAG = "BaseMoPubAdActivity";

    MoPubAdController mopubAdController;

    /**
     * The counter must exceed 10, so the eleventh encounter requests an ad.
     */
    private static final int MAX_USER_ENCOUNTER_ADS = 10;

    protected int strangerCounter =0;

    protected boolean isPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Created in onCreate so setUpAds, onResume and onDestroy always find a controller.
        mopubAdController = new MoPubAdController(this,mMoPubAdListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;

        mopubAdController.showAd();
    }

    public void setUpAds(){
        mopubAdController.setUp();
    }

    /**
     * Counts stranger encounters and requests an ad once the limit is passed.
     */
    protected void handleStrangerCounterAds() {
        strangerCounter++;
        Log.d(TAG, "counter is" + strangerCounter);

        // Paused encounters still count, so the threshold may already be passed after resuming.
        if (isPaused) return;

        if (strangerCounter > MAX_USER_ENCOUNTER_ADS) {

            strangerCounter = 0;
            mopubAdController.requestAd();
        }
    }

    AdListener mMoPubAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Loads that finish while paused are left to the showAd call in onResume.
            if (!isPaused){
                mopubAdController.showAd();
            }
        }

        @Override
        public void onError() {

        }
    };

    @Override
    protected void onDestroy() {


        mopubAdController.cleanUp();
        super.onDestroy();
    }

}
