/*
 * Drives the launch screen under Robolectric through each of its paths: the agreement on first
 * run, a start that signs in or opens the dashboard or profile, a lost network, a rooted device,
 * the terms and privacy links, feedback, a forced update from remote config and a launch link.
 * Each test sets shared preference or shadow state before building the activity. It then acts on
 * the views and checks the next started intent, toasts, dialogs and stored preferences.
 * AppTestBase helpers such as signIn and waitUntil supply the signed-in state and the polling for
 * asynchronous results.
 */
package velsarel.chatmeet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.view.fragments.SendFeedbackFragment;

public class InitActivityTest extends AppTestBase {

    @Test
    public void startWithAgreementSignsInAndOpensProfile() {
        // With the agreement already accepted, no dialog blocks the start button.
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        activity.findViewById(R.id.btn_start).performClick();
        // Start reaches ProfileActivity only after sign-in completes, so the test polls until an
        // intent is queued rather than reading it at once.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Sign-in leaves an auth token in shared preferences, and the profile button becomes
        // visible along with it.
        assertNotNull(RandomClass.mSharedPreference.getAuthToken());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_profile).getVisibility());
    }

    @Test
    public void firstRunShowsAgreementAndStartNeedsIt() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // On a fresh install the latest dialog is the agreement, whose custom view holds a WebView
        // loading the user agreement page.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.getCustomView().findViewById(R.id.wv_agreement);
        assertEquals("http://chat.app.example/user_agreement.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_profile).getVisibility());

        // Until the checkbox is ticked, start shows only a toast and launches nothing.
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("Please agree to Terms & Condition and Privacy Policy", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ticking the box is what stores the accepted status.
        activity.findViewById(R.id.cb_accept).performClick();
        assertTrue(RandomClass.mSharedPreference.getAgreementStatus());
    }

    @Test
    public void signedInStartOpensDashboardOrProfileByV6Flag() throws Exception {
        // Once signed in, no agreement dialog appears and start skips sign-in. The V6 error flag
        // picks the target: false opens DashboardActivity and true opens ProfileActivity.
        signIn();
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_profile).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RandomClass.mSharedPreference.setV6ErrorStatus(true);
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsToast() {
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        Context context = RuntimeEnvironment.getApplication();
        // A null active network stands for no connection, and the toast is expected both on launch
        // and again on start.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals("Oops! Check your Network Connection", ShadowToast.getTextOfLatestToast());
        // Clearing toasts here means the next check proves the click raised its own toast, not the
        // one left from launch.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("Oops! Check your Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rootedDeviceCloses() {
        // Build tags containing test-keys mark the device as rooted. Only create is run, so the
        // activity must already be finishing inside onCreate.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(Robolectric.buildActivity(InitActivity.class).create().get().isFinishing());
    }

    @Test
    public void linksOpenTheirPages() {
        // Each link is expected to open its page as an ACTION_VIEW intent carrying the page
        // address.
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        activity.findViewById(R.id.tv_lnk_terms).performClick();
        assertView("http://chat.app.example/user_agreement.html", shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.tv_lnk_privacy).performClick();
        assertView("http://www.app.example/privacy_policy.html", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendFeedbackShowsItsDialog() {
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The feedback button shows SendFeedbackFragment as a dialog through the support fragment
        // manager.
        activity.findViewById(R.id.btn_send_feedback).performClick();
        waitUntil(() -> true);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(fragment instanceof SendFeedbackFragment && fragment.getDialog().isShowing());
    }

    @Test
    public void remoteConfigForcesUpdateOrClosesWhenFetchFails() {
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        // The first resume fetches the values read from remote-config.properties, and with those
        // no dialog appears.
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
        waitUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // FirebaseRemoteConfig.fetch copies this console, and activate applies it later from the
        // main looper queue, so the dialog is awaited rather than checked at once. A
        // must_update_version_code of 99 makes the app demand an update without closing.
        FirebaseRemoteConfig.console.setProperty("must_update_version_code", "99");
        controller.pause().resume();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You must update App.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(controller.get().isFinishing());

        // With no console, fetch returns a failed task, and the activity is expected to finish.
        FirebaseRemoteConfig.console = null;
        controller.pause().resume();
        waitUntil(() -> controller.get().isFinishing());
    }

    @Test
    public void launchWithLinkOpensIt() {
        // A "link" extra on the launch intent makes the activity open that address as soon as it
        // starts.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), InitActivity.class).putExtra("link", "http://www.app.example/news");
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        assertView("http://www.app.example/news", shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Checks that an intent is a plain view of the given address, which is the form every link
     * here is expected to take.
     */
    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
