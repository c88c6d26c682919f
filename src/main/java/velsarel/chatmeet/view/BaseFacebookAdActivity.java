/*
 * Activity base that shows Facebook interstitials through a FacebookAdController created in
 * onCreate. setUpAds prepares the controller, and handleStrangerCounterAds requests a load after
 * enough encounters. The listener shows the ad on load unless the activity is paused. onResume
 * also asks the controller to show, which covers an ad that loaded while paused, and onDestroy
 * cleans the controller up.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BaseFacebookAdActivity extends AppCompatActivity {

    private static final String TAG = "BaseFacebookAdActivity";

    FacebookAdController facebookAdController;

    /**
     * The counter must exceed 12, so the thirteenth encounter requests an ad.
     */
    private static final int MAX_USER_ENCOUNTER_ADS = 12;

    protected int strangerCounter =0;

    protected boolean isPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Created here, before setUpAds can run, so setUpAds, onResume and onDestroy can rely on
        // it existing.
        facebookAdController = new FacebookAdController(this, mFaceBookAdListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;

        facebookAdController.showAd();
    }

    public void setUpAds(){
        facebookAdController.setUp();
    }

    /**
     * Counts stranger encounters and requests an ad once the limit is passed.
     */
    protected void handleStrangerCounterAds() {
        strangerCounter++;
        Log.d(TAG, "counter is" + strangerCounter);

        // Paused encounters still count toward the threshold.
        if (isPaused) return;

        if (strangerCounter > MAX_USER_ENCOUNTER_ADS) {

            strangerCounter = 0;
            facebookAdController.requestAd();
        }
    }

    AdListener mFaceBookAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Loads that finish while paused are not shown here and are left to the showAd call in
            // onResume.
            if (!isPaused){
                facebookAdController.showAd();
            }
        }

        @Override
        public void onError() {

        }
    };

    @Override
    protected void onDestroy() {


        facebookAdController.cleanUp();
        super.onDestroy();
    }

}
