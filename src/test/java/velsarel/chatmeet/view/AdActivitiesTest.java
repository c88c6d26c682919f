/*
 * Small subclasses of each ad base activity call setUpAds in onCreate, and two of them also set
 * isPaused in onPause. The tests build these activities and count encounters by calling
 * handleStrangerCounterAds. They idle the main looper so pending ad loads are delivered, then read
 * each controller's AdStatus as it moves from Init through Loading to ReadyToDisplay and Viewed.
 * Private controllers are reached by reflection on the class that declares them.
 */
package velsarel.chatmeet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velsarel.chatmeet.view.AdController.AdStatus.Init;
import static velsarel.chatmeet.view.AdController.AdStatus.Loading;
import static velsarel.chatmeet.view.AdController.AdStatus.ReadyToDisplay;
import static velsarel.chatmeet.view.AdController.AdStatus.Viewed;

import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import velsarel.chatmeet.AppTestBase;

/** Small activities that extend each ad base, as a screen of the app would. */
public class AdActivitiesTest extends AppTestBase {

    /**
     * Uses the manager base, whose AdManager holds three controllers that the first test walks
     * through in turn.
     */
    public static class Ads extends BaseAdActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setUpAds();
        }
    }

    public static class GoogleAds extends BaseGoogleAdActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setUpAds();
        }

        /**
         * Setting isPaused on pause lets the paused test check that requests and shows are held
         * until resume.
         */
        @Override
        protected void onPause() {
            super.onPause();
            isPaused = true;
        }
    }

    public static class MoPubAds extends BaseMoPubAdActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setUpAds();
        }
    }

    public static class FacebookAds extends BaseFacebookAdActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setUpAds();
        }
    }

    public static class RewardAds extends BaseRewardVideoAdActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setUpAds();
        }

        @Override
        protected void onPause() {
            super.onPause();
            isPaused = true;
        }
    }

    @Test
    public void adManagerShowsALoadedAdOnTheNextShowAndRotatesGoogleFacebookMoPub() throws Exception {
        Ads a = Robolectric.buildActivity(Ads.class).setup().get();
        // getDeclaredField only sees fields of the given class, so the declaring base class is
        // passed rather than the subclass.
        AdManager manager = (AdManager) field(a, BaseAdActivity.class, "adManager");
        // The array order Google, Facebook, MoPub is the rotation the loop checks through (i + 1)
        // % 3.
        AdController[] order = {(AdController) field(manager, AdManager.class, "googleAdController"),
                (AdController) field(manager, AdManager.class, "facebookAdController"),
                (AdController) field(manager, AdManager.class, "mopubAdController")};
        assertEquals(ReadyToDisplay, order[0].getAdStatus()); // onResume's showAd requested Google
        assertEquals(Init, order[1].getAdStatus());
        // Each round is three encounters on a ready controller: two leave it ready, the third
        // shows it and starts loading the next. With i = 2 the next is index 0, so the rotation
        // wraps back to Google.
        for (int i = 0; i < 3; i++) {
            // Delivers the pending load so the current controller is ready before encounters are
            // counted.
            idle();
            assertEquals(ReadyToDisplay, order[i].getAdStatus());
            encounters(2, a::handleStrangerCounterAds);
            assertEquals(ReadyToDisplay, order[i].getAdStatus());
            a.handleStrangerCounterAds();
            assertEquals(Viewed, order[i].getAdStatus());
            assertEquals(Loading, order[(i + 1) % 3].getAdStatus());
        }
    }

    @Test
    public void adManagerBaseWithoutSetUpAdsIsDestroyedCleanly() {
        // Destroys a manager base on which setUpAds was never called.
        Robolectric.buildActivity(BaseAdActivity.class).setup().destroy();
    }

    @Test
    public void googleBaseRequestsOnTheSixthEncounterAndShowsOnLoad() throws Exception {
        GoogleAds a = Robolectric.buildActivity(GoogleAds.class).setup().get();
        // Passing 6 means five encounters leave the controller in Init and the sixth requests an
        // ad.
        requestsOnAndShowsOnLoad(6, a::handleStrangerCounterAds,
                (AdController) field(a, BaseGoogleAdActivity.class, "googleAdController"));
    }

    @Test
    public void moPubBaseRequestsOnTheEleventhEncounterAndShowsOnLoad() {
        MoPubAds a = Robolectric.buildActivity(MoPubAds.class).setup().get();
        requestsOnAndShowsOnLoad(11, a::handleStrangerCounterAds, a.mopubAdController);
        // Once shown, the interstitial no longer reports itself ready.
        assertFalse(a.mopubAdController.mInterstitialAd.isReady());
    }

    @Test
    public void facebookBaseRequestsOnTheThirteenthEncounterAndShowsOnLoad() {
        FacebookAds a = Robolectric.buildActivity(FacebookAds.class).setup().get();
        requestsOnAndShowsOnLoad(13, a::handleStrangerCounterAds, a.facebookAdController);
        assertFalse(a.facebookAdController.mInterstitialAd.isAdLoaded());
    }

    @Test
    public void whilePausedEncountersCountWithoutRequestAndALoadWaitsForResume() throws Exception {
        // Paused right after setup, so every counted encounter happens while paused.
        ActivityController<GoogleAds> activity = Robolectric.buildActivity(GoogleAds.class).setup().pause();
        GoogleAds a = activity.get();
        AdController google = (AdController) field(a, BaseGoogleAdActivity.class, "googleAdController");
        // Six encounters while paused, which would trigger a request when resumed, leave the
        // controller in Init.
        encounters(6, a::handleStrangerCounterAds);
        assertEquals(Init, google.getAdStatus());
        activity.resume();
        // The count kept growing while paused, so one encounter after resuming is enough to
        // request.
        a.handleStrangerCounterAds();
        assertEquals(Loading, google.getAdStatus());
        activity.pause();
        // The load completes while paused, so the ad waits in ReadyToDisplay instead of being
        // shown.
        idle();
        assertEquals(ReadyToDisplay, google.getAdStatus());
        activity.resume();
        // Resuming shows the ad that was held.
        assertEquals(Viewed, google.getAdStatus());
    }

    @Test
    public void rewardVideoBaseShowsAnAdLoadedWhilePausedOnResume() {
        ActivityController<RewardAds> activity = Robolectric.buildActivity(RewardAds.class).setup().pause();
        RewardAds a = activity.get();
        // Loads the reward video directly with the activity's own config while the activity is
        // paused.
        a.mInterstitialAd.loadAd(a.loadAdConfig);
        idle();
        assertTrue(a.isPendingAd && a.mInterstitialAd.isAdLoaded());
        activity.resume();
        // On resume the pending ad is shown: the flag is cleared and the ad is no longer loaded.
        assertFalse(a.isPendingAd || a.mInterstitialAd.isAdLoaded());
    }

    /**
     * The nth encounter requests. Idling then delivers the load, and because the activity is
     * resumed the ad is shown at once and ends in Viewed.
     */
    private static void requestsOnAndShowsOnLoad(int n, Runnable encounter, AdController controller) {
        encounters(n - 1, encounter);
        assertEquals(Init, controller.getAdStatus());
        encounter.run();
        assertEquals(Loading, controller.getAdStatus());
        idle();
        assertEquals(Viewed, controller.getAdStatus());
    }

    private static void encounters(int n, Runnable encounter) {
        for (int i = 0; i < n; i++) encounter.run();
    }

    private static void idle() {
        // Runs all tasks due now on the main looper; delayed tasks are left for later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the fields read are not public; a wrong name throws NoSuchFieldException
        // from the line above.
        field.setAccessible(true);
        return field.get(owner);
    }
}
