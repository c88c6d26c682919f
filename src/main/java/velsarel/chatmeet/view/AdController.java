package velsarel.chatmeet.view;

public interface AdController {

    /**
     * Lifecycle of one ad: Init until requested, Loading while fetched, then ReadyToDisplay or
     * Error; Viewed after display.
     */
    public enum AdStatus {
        Init, Loading, ReadyToDisplay, Error, Viewed
    }

    /**
     * Prepares the controller before ads are requested.
     */
    void setUp();

    /**
     * Releases the resources held by the controller.
     */
    void cleanUp();

    /**
     * Shows the loaded interstitial ad.
     */
    void showAd();

    /**
     * Requests an interstitial ad to be loaded.
     */
    void requestAd();

    /**
     * Returns the status of the current ad.
     */
    AdStatus getAdStatus();




}
