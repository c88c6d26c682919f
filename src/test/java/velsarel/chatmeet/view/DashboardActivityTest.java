/*
 * Runs DashboardActivity under Robolectric against the chat server and uses Stranger sockets as
 * the other users. Most tests start from connectDashboard and match, then drive the stranger's
 * socket and wait on the status text, the fragment in the holder or the events the stranger
 * receives. The tests cover matching, authentication, leaving and reporting, rate-us prompts, coin
 * charges and interstitials. Coin checks go to the credit API through OkHttp. Ad checks wrap the
 * interstitial's listener in a proxy that records callback names and still passes each call on to
 * the app.
 */
package velsarel.chatmeet.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.interfaces.UserInteractionHandler;
import velsarel.chatmeet.view.fragments.ConversationFragment;
import velsarel.chatmeet.view.fragments.RateUsFragment;
import velsarel.chatmeet.view.fragments.StartFragment;

public class DashboardActivityTest extends AppTestBase {
    /**
     * The filter for matching anyone, passed to both the app and the strangers.
     */
    static final String ANY = UserInteractionHandler.FILTER_ANY;
    /**
     * The start of the state event a stranger receives when its partner leaves; await is given
     * this to wait for it.
     */
    static final String LEFT = "state {\"status\":\"left\"";

    @Test
    public void startMatchesAWaitingStranger() throws Exception {
        DashboardActivity activity = connectDashboard().get();
        Stranger stranger = match(activity, "F", ANY);
        waitUntil(() -> "Stranger  30".contentEquals(((TextView) activity.findViewById(R.id.tv_title)).getText()));
        assertTrue(stranger.await("state").contains("joined"));
    }

    @Test
    public void wrongSecretKeyIsUnauthorizedClearsTokenAndCloses() throws Exception {
        signIn();
        // With a wrong code in the remote config, the connection is refused, the stored token is
        // cleared and the activity finishes.
        FirebaseRemoteConfig.console.setProperty("app_auth_code", "not-the-app-code");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitUntil(activity::isFinishing);
        assertNull(RandomClass.mSharedPreference.getAuthToken());
    }

    @Test
    public void connectsWithTheJustActivatedAuthCodeAndDisconnectsWhenDestroyed() throws Exception {
        // A wrong code is fetched and activated before the dashboard exists. The console is then
        // reset, so the connection only succeeds if the dashboard uses the code activated during
        // its own start.
        FirebaseRemoteConfig.console.setProperty("app_auth_code", "an-earlier-code");
        FirebaseRemoteConfig.getInstance().fetch(0);
        Task<Boolean> earlier = FirebaseRemoteConfig.getInstance().activate();
        waitUntil(earlier::isComplete);
        FirebaseRemoteConfig.console = consoleValues(); // the console has the right code again
        ActivityController<DashboardActivity> controller = connectDashboard();
        Socket socket = socketOf(controller.get());
        controller.destroy();
        // Disconnecting completes asynchronously, so the test waits for it.
        waitUntil(() -> !socket.connected());
    }

    @Test
    public void storagePermissionDeniedForGoodCloses() throws Exception {
        signIn();
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK 29 takes the storage-permission path. The finally block restores the real
        // value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
            // With a rationale to show, a denial leads to the explaining dialog. Once the
            // rationale is off, which is the permanent denial, the activity finishes. 101 is the
            // request code passed back to the activity.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
            activity.onRequestPermissionsResult(101, storage, denied);
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // asks with its reason
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
            activity.onRequestPermissionsResult(101, storage, denied);
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void backWhileSearchingStopsTheSearch() throws Exception {
        signIn();
        // Created and started but not resumed, so back is pressed before a socket exists.
        DashboardActivity opening = Robolectric.buildActivity(DashboardActivity.class).create().start().get();
        opening.onBackPressed(); // before the remote config answer has made the socket
        assertEquals("you left", status(opening));

        DashboardActivity activity = connectDashboard().get();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("searching..", status(activity));
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("you left", status(activity));
        assertFalse(((StartFragment) fragment(activity)).isSearching());
        // The server answers a later packet of the connection only after it has taken the leave.
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        socketOf(activity).once("state", answer::add);
        socketOf(activity).emit("authenticate", new JSONObject().put("token", RandomClass.mSharedPreference.getAuthToken()));
        // poll returns null after 15 seconds with no answer, and the assertion then fails.
        assertNotNull(answer.poll(15, TimeUnit.SECONDS));
        // The server no longer offers this user: a stranger who starts meets the next stranger.
        Stranger first = stranger("F", ANY);
        stranger("M", ANY);
        // The first stranger's state does not name the tester, so it was paired with the second
        // stranger.
        assertFalse(first.await("state").contains("tester"));
    }

    @Test
    public void nextAndBackAskFirstThenTellTheStranger() throws Exception {
        DashboardActivity activity = connectDashboard().get();
        Stranger stranger = match(activity, "F", ANY);
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        // Confirms the next-dialog; the leave is only sent after this.
        confirm();
        stranger.await(LEFT);
        assertEquals("searching..", status(activity));
        assertTrue(((StartFragment) fragment(activity)).isSearching());
        // The stranger searches again, so the app's renewed search finds it.
        stranger.socket.emit("start", new JSONObject().put("filter", ANY));
        waitUntil(() -> fragment(activity) instanceof ConversationFragment);
        activity.onBackPressed();
        confirm();
        stranger.await(LEFT);
        assertEquals("you left", status(activity));
        assertTrue(fragment(activity) instanceof StartFragment);
    }

    @Test
    public void strangerLeavingBringsStartBackAndRateUsAfterMoreThan80MessagesUnlessNever() throws Exception {
        DashboardActivity activity = connectDashboard().get();
        Stranger stranger = match(activity, "F", ANY);
        // Exactly 80 messages do not bring up rate-us, while 81 do. After the negative button is
        // pressed, the next 81 do not.
        chatAndLeave(activity, stranger, 80);
        assertTrue(fragment(activity) instanceof StartFragment);
        assertNull(rateUs(activity));
        rematch(activity, stranger);
        chatAndLeave(activity, stranger, 81);
        ((AlertDialog) rateUs(activity).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        rematch(activity, stranger);
        chatAndLeave(activity, stranger, 81);
        assertNull(rateUs(activity));
    }

    @Test
    public void reportNeedsAReasonThenIsPosted() throws Exception {
        DashboardActivity activity = connectDashboard().get();
        match(activity, "F", ANY);
        shadowOf(activity).clickMenuItem(R.id.menu_report);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Pressing submit with no reason ticked only shows a toast; ticking one then lets the
        // report be posted.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.getCustomView().findViewById(R.id.cb_op1)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "Report submitted successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void premiumMatchDeductsACoinAfterThreeSeconds() throws Exception {
        DashboardActivity activity = connectDashboard().get();
        // An empty POST to /add credits one coin, so the user starts the premium match with
        // exactly one.
        assertEquals(1, coins("/add", new FormBody.Builder().build()));
        match(activity, "M", UserInteractionHandler.FILTER_MALE);
        // Right after matching, the coin is still there. The deduction only follows once three
        // seconds of looper time have passed, and its server call is awaited.
        assertEquals(1, coins("", null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> coins("", null) == 0);
    }

    @Test
    public void seventhStrangerEncounterShowsAnInterstitial() throws Exception {
        DashboardActivity activity = connectDashboard().get(); // state 1: connected
        List<String> ad = adCalls(activity);
        Stranger stranger = match(activity, "F", ANY); // 2: joined
        // Each round ends with one leave, at states 3, 5 and 7. Rejoining gives states 4 and 6, so
        // the ad appears only after the seventh state.
        for (int left = 3; left <= 7; left += 2) {
            if (left > 3) {
                activity.onUserStart(ANY); // joined again
                waitUntil(() -> fragment(activity) instanceof ConversationFragment);
            }
            assertFalse(ad.contains("onAdDisplayed"));
            // The stranger's next makes the app show that the stranger left.
            stranger.socket.emit("next");
            waitUntil(() -> "Stranger left".equals(status(activity)));
        }
        assertTrue(ad.contains("onAdDisplayed"));
    }

    @Test
    public void longConversationInterstitialIsHeldWhilePausedAndShownOnResume() throws Exception {
        ActivityController<DashboardActivity> controller = connectDashboard();
        DashboardActivity activity = controller.get();
        List<String> ad = adCalls(activity);
        Stranger stranger = match(activity, "F", ANY);
        // Nineteen messages from the stranger; the delivery receipts counted below show the app
        // has read all of them.
        send(stranger, 19);
        // The 19th read receipt comes after the ad's load was posted; the main looper hasn't run it.
        for (int read = 0; read < 19; ) {
            String event = stranger.events.poll(15, TimeUnit.SECONDS);
            assertNotNull(event);
            // Only delivery events are counted; other events in the queue are skipped.
            if (event.contains("delivery")) read++;
        }
        controller.pause();
        // Running the posted load while paused leaves the ad ready but not displayed.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.mInterstitialAd.isReady());
        assertFalse(ad.contains("onAdDisplayed"));
        controller.resume();
        assertTrue(ad.contains("onAdDisplayed"));
    }

    static Fragment fragment(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_holder);
    }

    static String status(DashboardActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * The stranger searches first, then the app, so the two are matched with each other.
     */
    static void rematch(DashboardActivity activity, Stranger stranger) throws Exception {
        stranger.socket.emit("start", new JSONObject().put("filter", ANY));
        activity.onUserStart(ANY);
        waitUntil(() -> fragment(activity) instanceof ConversationFragment);
    }

    static void send(Stranger stranger, int messages) throws Exception {
        for (int i = 0; i < messages; i++) {
            // Each message gets text m0, m1 and so on, with the same number as its id.
            stranger.socket.emit("chat message", new JSONObject().put("text", "m" + i).put("id", i).put("type", 0));
        }
    }

    static void chatAndLeave(DashboardActivity activity, Stranger stranger, int messages) throws Exception {
        send(stranger, messages);
        stranger.socket.emit("leave");
        waitUntil(() -> "Stranger left".equals(status(activity)));
    }

    /**
     * Returns null when no rate-us fragment is attached.
     */
    static RateUsFragment rateUs(DashboardActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RateUsFragment) return (RateUsFragment) fragment;
        }
        return null;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The user's coins at the server, after a POST to /api/credit<path> when a body is given. */
    static int coins(String path, RequestBody body) {
        // An empty path with a null body is a GET of the balance, while a path with a body is a
        // POST.
        Request request = new Request.Builder().url("https://chat-api.example:4000/api/credit" + path)
                .header("x-access-token", RandomClass.mSharedPreference.getAuthToken())
                .method(body == null ? "GET" : "POST", body).build();
        try {
            String answer = new OkHttpClient().newCall(request).execute().body().string();
            // Reads data.coins from the reply. Any failure is rethrown unchecked, so the condition
            // lambda passed to waitUntil needs no catch.
            return new JSONObject(answer).getJSONObject("data").getInt("coins");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The names of the ad callbacks that the AppLovin stand-in makes from now on; the app's listener still gets them. */
    static List<String> adCalls(DashboardActivity activity) throws Exception {
        Field field = MaxInterstitialAd.class.getDeclaredField("listener");
        field.setAccessible(true);
        // The listener the app installed, read from the private field so the proxy can forward to
        // it.
        MaxAdListener app = (MaxAdListener) field.get(activity.mInterstitialAd);
        // A thread-safe list, because callbacks add to it while the test reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        activity.mInterstitialAd.setListener((MaxAdListener) Proxy.newProxyInstance(MaxAdListener.class.getClassLoader(),
                new Class<?>[]{MaxAdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Forwards every call with its arguments, so the app behaves as if it were not
                    // wrapped.
                    return method.invoke(app, args);
                }));
        return calls;
    }
}
