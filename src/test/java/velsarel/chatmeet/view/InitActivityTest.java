package velsarel.chatmeet.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;

public class InitActivityTest extends AppTestBase {

    @Test
    public void startWithAgreementSignsInAndOpensProfile() {
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        activity.findViewById(R.id.btn_start).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
