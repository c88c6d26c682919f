/*
 * Signs a user in, opens BuyCoinActivity and waits for the coin count and the watch button's
 * state, which arrive from the server asynchronously. Rewards are produced by calling the ad
 * callback onUnityAdsFinish, and one is produced by clicking watch. The tests cover a credited
 * reward and its cooldown countdown, a second reward the server refuses, and a reopened screen
 * taking its countdown from the server. They also cover a failed credit re-enabling the button and
 * the offline dialog.
 */
package velsarel.chatmeet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;

public class BuyCoinActivityTest extends AppTestBase {

    @Test
    public void watchingAVideoEarnsACoinThenCoolsDown() throws Exception {
        signIn();
        ActivityController<BuyCoinActivity> first = Robolectric.buildActivity(BuyCoinActivity.class).setup();
        BuyCoinActivity activity = first.get();
        TextView coins = activity.findViewById(R.id.tv_total_coins);
        Button watch = activity.findViewById(R.id.btn_watch);
        // A freshly signed-in user starts at zero coins with watching allowed.
        waitUntil(() -> "0".contentEquals(coins.getText()) && watch.isEnabled());

        watch.performClick();
        // One click ends with one credited coin and the button disabled for the cooldown.
        waitUntil(() -> "1".contentEquals(coins.getText()) && !watch.isEnabled());
        // Matching only the prefix keeps the check independent of the seconds that pass before it
        // runs.
        assertTrue(watch.getText().toString().startsWith("next video in : 00:0"));

        // A second reward while cooling: the server refuses it with its message.
        activity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please wait for the cooling period to end", ShadowToast.getTextOfLatestToast());
        assertEquals("1", coins.getText().toString());

        // Left, the screen's countdown stops; reopened, it counts down from the server's last reward,
        // and at its end, watching is open.
        first.destroy();
        // Captured after destroy, to show at the end that the old screen's text stayed the same
        // while time passed.
        String left = watch.getText().toString();
        BuyCoinActivity again = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        Button watchAgain = again.findViewById(R.id.btn_watch);
        waitUntil(() -> "1".contentEquals(((TextView) again.findViewById(R.id.tv_total_coins)).getText()));
        assertFalse(watchAgain.isEnabled());
        assertTrue(watchAgain.getText().toString().startsWith("next video in : 00:0"));
        // Advances the looper clock by 61 seconds and runs the delayed tasks due in that time,
        // which lets the new screen's countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(watchAgain.isEnabled());
        assertEquals("Watch Video", watchAgain.getText().toString());
        // The destroyed screen's button text did not change during those 61 seconds, so its
        // countdown had stopped.
        assertEquals(left, watch.getText().toString());
    }

    @Test
    public void rewardThatTheServerDoesNotCreditOpensWatchingAgain() throws Exception {
        signIn();
        BuyCoinActivity activity = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        Button watch = activity.findViewById(R.id.btn_watch);
        waitUntil(watch::isEnabled);
        // A token the server does not know makes the credit request fail.
        RandomClass.mSharedPreference.setAuthToken("unknown");
        activity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED);
        // The button is disabled as soon as the reward is reported, before the server answers, and
        // is enabled again once the error toast appears.
        assertFalse(watch.isEnabled());
        waitUntil(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(watch.isEnabled());
    }

    @Test
    public void noNetworkShowsInfoDialog() throws Exception {
        signIn();
        Context context = RuntimeEnvironment.getApplication();
        // No active network info, so the activity sees no connection during setup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(BuyCoinActivity.class).setup();
        // The dialog is already there when setup returns, so no wait is needed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.err_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
