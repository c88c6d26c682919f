/*
 * Activity base that shows Google interstitials through a GoogleAdController that setUpAds creates
 * lazily. handleStrangerCounterAds requests a load once the encounter count passes its limit. The
 * listener shows the ad when it loads unless the activity is paused, and onResume asks the
 * controller to show as well. The controller exists only after setUpAds, so onResume and
 * handleStrangerCounterAds rely on setUpAds having run first.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BaseGoogleAdActivity extends AppCompatActivity  {

    private static final String TAG = "BaseGoogleAdActivity";

    private GoogleAdController googleAdController;
    /**
     * The counter must exceed 5, so the sixth encounter requests an ad.
     */
    private static final int MAX_USER_ENCOUNTER_ADS = 5;

    protected int strangerCounter =0;
    protected int singleConversationSize = 0;
    protected int convoLength = 0;
    protected boolean isPaused = false;


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;

        googleAdController.showAd();
    }

    /**
     * Initialised with the activity instance, before setUpAds can run, so the controller always
     * receives a non-null listener.
     */
    AdListener mGoogleAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            if (!isPaused){
                googleAdController.showAd();
            }
        }

        @Override
        public void onError() {

        }
    };

    public void setUpAds(){
        // Lazy creation keeps one controller across repeated setUpAds calls.
        if (googleAdController == null)
            googleAdController = new GoogleAdController(this,mGoogleAdListener);

        googleAdController.setUp();
    }

    /**
     * Counts stranger encounters and requests an ad once the limit is passed.
     */
    protected void handleStrangerCounterAds() {
        strangerCounter++;
        Log.d(TAG, "counter is" + strangerCounter);

        // Encounters while paused still increment the counter.
        if (isPaused) return;

        if (strangerCounter > MAX_USER_ENCOUNTER_ADS) {

            strangerCounter = 0;
            googleAdController.requestAd();
        }
    }
}
