/*
 * Abstract activity base for Unity rewarded videos, with the activity itself registered as the
 * Unity Ads listener. setUpAds initialises the SDK once and registers the listener. Subclasses
 * react through onReadyToWatch when a placement becomes ready and through onRewardEarned when a
 * video is watched to completion. They check isAdReady and call showAd to play the video.
 */
package velsarel.chatmeet.view;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public abstract class BaseUnityRewardVideoAdActivity extends AppCompatActivity implements IUnityAdsListener {

    private static final String TAG = "BaseUnityRewardVideoAdActivity";

    private static final String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Placement used for both the readiness check and showing; callbacks receive their own
     * placementId, which is not compared with this one.
     */
    private static final String placementID = "rewardedVideo";

    protected boolean isPendingAd = false;
    protected boolean isPaused = false;

    private boolean testMode = false;

    /**
     * Guards setUpAds so the SDK is initialised and the listener registered only once per activity
     * instance.
     */
    private boolean isInitialized = false;


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;

    }

    public void setUpAds(){
        Log.i("AdIssue", "setupAds");

        if (!isInitialized){
            isInitialized = true;
            UnityAds.initialize(this, unityGameID, testMode);
            UnityAds.setListener(this);
        }
    }

    /**
     * Shows the video; Unity loads placements itself after initialisation.
     */
    public void showAd(){
        UnityAds.show(this, placementID);
    }

    /**
     * Check this before showAd; showing an unready placement does not play a video.
     */
    protected boolean isAdReady(){
        return UnityAds.isReady(placementID);
    }

    @Override
    public void onUnityAdsReady(String placementId) {

        Log.i(TAG,"onUnityAdsReady");

        // Fires for every placement that reports ready, since placementId is not checked.
        onReadyToWatch();
    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

        // Only a COMPLETED finish grants the reward; any other finish state is only logged.
        if(result == UnityAds.FinishState.COMPLETED){
            Log.i(TAG,"onUnityAdsFinish " + placementId);
            onRewardEarned();
        }
        else{
            Log.i(TAG,"finished with " + result);
        }
    }

    /**
     * Called from onUnityAdsReady; subclasses put their response to a ready video here.
     */
    abstract void onReadyToWatch();
    /**
     * Called only when a video finishes with COMPLETED.
     */
    abstract void onRewardEarned();

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
