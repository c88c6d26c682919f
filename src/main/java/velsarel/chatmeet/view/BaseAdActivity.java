/*
 * Activity base that shows interstitials through an AdManager, which rotates across ad networks.
 * Subclasses call setUpAds to create and set up the manager, then call handleStrangerCounterAds on
 * each stranger encounter. Every third encounter while not paused, and every onResume after setup,
 * asks the manager to show an ad. onDestroy cleans the manager up if it exists.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAdActivity extends AppCompatActivity  {

    private static final String TAG = "BaseAdActivity";
    private AdManager adManager;
    /**
     * The counter must exceed this value, so the third encounter triggers an ad.
     */
    private static final int MAX_USER_ENCOUNTER_ADS = 2;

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

        // Before setUpAds runs there is no manager to ask.
        if (adManager == null)
            return;

        adManager.showAd();
    }



    @Override
    protected void onDestroy() {


        // Nothing to clean up if setUpAds was never called.
        if (adManager != null)
            adManager.cleanUp();
        super.onDestroy();
    }

    AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {
        @Override
        public void onAdAvailable() { }
    };

    public void setUpAds(){
        // An existing manager is reused, so a repeat call only runs setUp again, which also
        // advances the manager's rotation.
        if (adManager == null)
            adManager = new AdManager(this,adManagerListener);

        adManager.setUp();
    }

    /**
     * Counts stranger encounters and shows an ad once the limit is passed.
     */
    protected void handleStrangerCounterAds() {
        strangerCounter++;
        Log.d(TAG, "counter is" + strangerCounter);

        // Encounters while paused still count and are not reset, so an ad can trigger on the first
        // encounter after resuming.
        if (isPaused) return;

        if (strangerCounter > MAX_USER_ENCOUNTER_ADS) {

            strangerCounter = 0;
            // Relies on setUpAds having run, since adManager is null until then.
            adManager.showAd();
        }
    }
}
