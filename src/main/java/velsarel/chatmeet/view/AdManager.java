/*
 * Rotates interstitial ad requests across three network controllers, one at a time, behind the
 * same AdController interface those controllers implement. The constructor builds all three
 * controllers, each with its own listener. setUp must run before requestAd or showAd, since it
 * sets up every controller and picks the first current one. showAd acts on the current
 * controller's status: it requests on Init, waits on Loading, and on ReadyToDisplay or Error moves
 * to the next controller and starts its load. A load success from any controller is passed to the
 * AdManagerListener given at construction.
 */
package velsarel.chatmeet.view;

import android.app.Activity;
import android.util.Log;

public class AdManager implements AdController{
    private static final String TAG = "AdManager";

    private FacebookAdController facebookAdController;
    private GoogleAdController googleAdController;
    private MoPubAdController mopubAdController;

    /**
     * The controller that requestAd and showAd act on; it is null until setUp runs.
     */
    private AdController currentAdController;

    /**
     * Position in the Google, Facebook, MoPub rotation; getNextAdController reads it and advances
     * it, wrapping from 2 back to 0.
     */
    private int controllerIndex = 0;

    private AdManagerListener listener;

    interface AdManagerListener{

        void onAdAvailable();
    }

    public AdManager(Activity activity, AdManagerListener listener){
        this.listener = listener;
        initControllers(activity);

    }

    /**
     * The listener fields are initialised before the constructor body runs, so each controller
     * receives a non-null listener here.
     */
    private void initControllers(Activity activity){
        googleAdController = new GoogleAdController(activity,mGoogleAdListener);
        facebookAdController = new FacebookAdController(activity,mFaceBookAdListener);
        mopubAdController = new MoPubAdController(activity,mMoPubAdListener);
    }

    @Override
    public void setUp() {
        Log.i(TAG, "setUp()");
        googleAdController.setUp();
        facebookAdController.setUp();
        mopubAdController.setUp();
        // Each call advances the rotation; the first call takes Google and moves the index to 1.
        currentAdController = getNextAdController();
    }

    @Override
    public void requestAd() {
        Log.i(TAG, "requestAd()");

        currentAdController.requestAd();

    }

    /**
     * Starts the next controller's load right away, so an ad is already being fetched before the
     * next showAd.
     */
    private void loadNextAd(){
        Log.i(TAG, "loadNextAd()");
        currentAdController = getNextAdController();
        currentAdController.requestAd();
    }

    @Override
    public void showAd() {
        Log.i(TAG, "showAd()");

        // Example: the first showAd after setUp finds Google in Init and only requests. A later
        // call with Google ReadyToDisplay shows it, then switches to Facebook and requests from
        // it.
        if (currentAdController.getAdStatus() == AdStatus.Init)
            requestAd();

        else if (currentAdController.getAdStatus() == AdStatus.Loading) {
            //still loading - nothing to do.
        } else if (currentAdController.getAdStatus() == AdStatus.ReadyToDisplay) {
            currentAdController.showAd();

            // Switching right after showing means the shown controller is used again only after
            // the rotation wraps past MoPub.
            loadNextAd();

        } else if (currentAdController.getAdStatus() == AdStatus.Error) {
            //error loading ad. Just load next.
            loadNextAd();
        }
    }

    private void handleShowAd(){
        
    }

    /**
     * Success is forwarded without recording which network loaded, and the same holds for the
     * other two listeners.
     */
    AdListener mGoogleAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            listener.onAdAvailable();
        }

        @Override
        public void onError() {
            onAdLoadError();
        }
    };

    AdListener mFaceBookAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.i(TAG, "onAdLoaded()");
            listener.onAdAvailable();
        }

        @Override
        public void onError() {
            onAdLoadError();
        }
    };

    AdListener mMoPubAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            listener.onAdAvailable();
        }

        @Override
        public void onError() {
            onAdLoadError();
        }
    };

    /**
     * Only logs, and the current controller stays put; its Error status is what makes the next
     * showAd move on.
     */
    public void onAdLoadError(){
        Log.i(TAG, "onAdLoadError()");
    }


    @Override
    public void cleanUp() {
        Log.i(TAG, "cleanUp()");
        googleAdController.cleanUp();
        facebookAdController.cleanUp();
        mopubAdController.cleanUp();
    }

    @Override
    public AdStatus getAdStatus() {
        // Returns Init on every call; showAd reads the current controller's status directly
        // instead.
        return AdStatus.Init;
    }

    /**
     * Example: index 0 returns Google and sets 1, index 1 returns Facebook and sets 2, and index 2
     * returns MoPub and resets to 0. Three calls therefore cover each controller once. The default
     * branch returns Google and leaves the index unchanged.
     */
    private AdController getNextAdController(){
        AdController controller;

        switch (controllerIndex){
            case 0:
                controller = googleAdController;
                controllerIndex++;
                Log.i(TAG, "getNextAdController() - Google");
                break;
            case 1:
                controller = facebookAdController;
                controllerIndex++;
                Log.i(TAG, "getNextAdController() - Facebook");
                break;
            case 2:
                controller = mopubAdController;
                controllerIndex=0;
                Log.i(TAG, "getNextAdController() - MoPub");
                break;
            default:
                controller = googleAdController;
        }

        return controller;
    }
}
