/*
 * Opens the profile screen for a signed-in user, checks that the stored profile is shown, and
 * saves it through the save menu item. The tests cover a successful save that finishes with
 * RESULT_OK, a nickname too short to send, and a save refused because of an unknown auth token.
 */
package velsarel.chatmeet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;

public class ProfileActivityTest extends AppTestBase {

    @Test
    public void showsStoredProfileAndSavesIt() throws Exception {
        signIn();
        // The flag is set first so the test can show that a successful save clears it.
        RandomClass.mSharedPreference.setV6ErrorStatus(true);
        ProfileActivity activity = open("tester");
        assertEquals("25", text(activity, R.id.tv_age));
        assertEquals("hi", text(activity, R.id.tv_about_me));

        ((EditText) activity.findViewById(R.id.et_nickname)).setText("newname");
        save(activity);
        waitUntil(activity::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(RandomClass.mSharedPreference.getV6ErrorStatus());
        // A newly built activity shows the saved nickname, which proves the save reached stored
        // state.
        open("newname");
    }

    @Test
    public void shortNicknameShowsErrorAndSendsNothing() throws Exception {
        signIn();
        ProfileActivity activity = open("tester");
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("ab ");
        save(activity);
        waitUntil(() -> true);
        assertEquals("Nickname must be at least 3 character long",
                ((TextInputLayout) activity.findViewById(R.id.lay_nickname)).getError().toString());
        // The loading indicator stays hidden and no toast appears, which shows that no request was
        // made.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownTokenShowsError() throws Exception {
        signIn();
        // The server rejects this token, so the save shows "error" and the stored profile stays as
        // it was.
        RandomClass.mSharedPreference.setAuthToken("unknown");
        ProfileActivity activity = open("tester");
        save(activity);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("{\"nickname\":\"tester\",\"age\":25,\"gender\":0,\"aboutme\":\"hi\"}", RandomClass.mSharedPreference.getUserProfile());
    }

    private static ProfileActivity open(String nickname) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(nickname, text(activity, R.id.et_nickname));
        return activity;
    }

    private static void save(ProfileActivity activity) {
        // Calls the menu handler directly with a fake item, so no options menu has to be inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
