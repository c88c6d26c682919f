package velsarel.chatmeet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.interfaces.UserInteractionHandler;
import velsarel.chatmeet.view.fragments.ConversationFragment;

public class DashboardActivityTest extends AppTestBase {

    @Test
    public void startMatchesAWaitingStranger() throws Exception {
        DashboardActivity activity = connectDashboard().get();
        Stranger stranger = stranger("F", UserInteractionHandler.FILTER_ANY);
        activity.onUserStart(UserInteractionHandler.FILTER_ANY);
        waitUntil(() -> fragment(activity) instanceof ConversationFragment);
        waitUntil(() -> "Stranger  30".contentEquals(((TextView) activity.findViewById(R.id.tv_title)).getText()));
        assertTrue(stranger.await("state").contains("joined"));
    }

    static Fragment fragment(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_holder);
    }
}
