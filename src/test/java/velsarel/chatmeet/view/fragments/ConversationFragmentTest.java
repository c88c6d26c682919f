/*
 * Runs a live chat between the dashboard and a scripted stranger socket. It checks text messages
 * with sent, delivery and read status, typing notices in both directions, and camera pictures that
 * are uploaded, sent, shown and opened full screen. Before each test the FileProvider root cache
 * is cleared and a stranger is matched through AppTestBase helpers. Events the app sends are read
 * with stranger.await and parsed by json, and chat rows are read through item, which binds a row
 * on demand.
 */
package velsarel.chatmeet.view.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.interfaces.UserInteractionHandler;
import velsarel.chatmeet.view.DashboardActivity;

public class ConversationFragmentTest extends AppTestBase {
    private DashboardActivity activity;
    private Stranger stranger;

    @Before
    public void chatWithAStranger() throws Exception {
        // FileProvider keeps its roots in a static cache that outlives the data folder of an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened before it can be read as a static with a
        // null target.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = connectDashboard().get();
        // Each test starts matched with this stranger, whose socket emits server events and awaits
        // the app's.
        stranger = match(activity, "F", UserInteractionHandler.FILTER_ANY);
    }

    @Test
    public void sentTextReachesTheStrangerAndTurnsSentThenRead() throws Exception {
        ((EditText) activity.findViewById(R.id.et_message)).setText("hello there");
        activity.findViewById(R.id.btn_send).performClick();
        // await returns the event as text with its name first, such as chat message followed by
        // the JSON body, so json cuts the text from the first brace.
        JSONObject sent = json(stranger.await("chat message"));
        assertEquals("hello there", sent.getString("text"));
        // The own row's status icon first shows sent, and the stranger's read event carrying the
        // same message id turns it to read.
        waitUntil(() -> statusIcon() == R.drawable.ic_msg_sent);
        assertEquals("hello there", ((TextView) item(0).findViewById(R.id.tv_right)).getText().toString());
        stranger.socket.emit("read", sent.getLong("id"));
        waitUntil(() -> statusIcon() == R.drawable.ic_msg_read);
    }

    @Test
    public void receivedTextIsShownAndReadIsSentBack() throws Exception {
        // The app answers an incoming message with a delivery receipt that quotes the id as a
        // string, here "7".
        stranger.socket.emit("chat message", new JSONObject().put("text", "hi you").put("id", 7).put("type", 0));
        stranger.await("receipt {\"messageid\":\"7\",\"type\":\"delivery\"");
        waitUntil(() -> item(0) != null && "hi you".contentEquals(((TextView) item(0).findViewById(R.id.tv_left)).getText()));
    }

    @Test
    public void typingGoesBothWays() throws Exception {
        // Advancing the main looper clock by two seconds runs the tasks posted for that span,
        // after which the app is expected to have emitted typing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        stranger.await("typing");
        // A typing event from the stranger with value "1" shows typing... in the status line.
        stranger.socket.emit("typing", "1");
        waitUntil(() -> "typing...".contentEquals(((TextView) activity.findViewById(R.id.tv_status)).getText()));
    }

    @Test
    public void capturedPictureIsUploadedAndSentAndPartnerPictureOpensFullScreen() throws Exception {
        // Pictures may be shared only after the partner has written, so a partner message comes
        // first.
        partnerWrites();
        Intent camera = takePicture();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject sent = json(stranger.await("chat message"));
        assertEquals(2, sent.getInt("type")); // a camera picture, live camera on at the server
        // Echoing the uploaded picture back as type 1 adds it as a partner picture. The rows are
        // then 0 for the partner's hi, 1 for the own picture and 2 for this one.
        stranger.socket.emit("chat message", new JSONObject().put("text", sent.getString("text")).put("id", 9).put("type", 1));
        // The left progress bar goes away once the picture has loaded, and only after that is it
        // tapped.
        waitUntil(() -> item(2) != null && item(2).findViewById(R.id.pb_iv_left).getVisibility() == View.GONE);
        item(2).findViewById(R.id.lay_iv_left).performClick();
        // Idling commits the fragment transaction started by the tap before the fragments are
        // inspected.
        shadowOf(getMainLooper()).idle();
        boolean fullScreen = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            fullScreen |= fragment instanceof FullScreenImageFragment;
        }
        assertTrue(fullScreen);
    }

    @Test
    public void pictureWaitsForThePartnerAndAFailedUploadCanBeRetried() throws Exception {
        activity.findViewById(R.id.iv_pick_image).performClick();
        // Before the partner writes, the button shows only this toast and starts no camera.
        assertEquals("It is too early to share picture. Let your chat partner be comfortable with you", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        partnerWrites();
        Intent camera = takePicture();
        String token = RandomClass.mSharedPreference.getAuthToken();
        // An unknown token makes the upload fail, so row 1, the own picture after the partner's
        // hi, shows its retry button.
        RandomClass.mSharedPreference.setAuthToken("unknown");
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> item(1).findViewById(R.id.btn_upload).getVisibility() == View.VISIBLE);
        // With the real token back, a retry uploads the picture and sends it as type 2.
        RandomClass.mSharedPreference.setAuthToken(token);
        item(1).findViewById(R.id.btn_upload).performClick();
        assertEquals(2, json(stranger.await("chat message")).getInt("type"));
    }

    private void partnerWrites() throws Exception {
        stranger.socket.emit("chat message", new JSONObject().put("text", "hi").put("id", 1).put("type", 0));
        // Waiting until the partner message count is above zero makes sure the app has taken the
        // message before any picture is tried.
        waitUntil(() -> activity.getPartnerConvoLength() > 0);
    }

    /** Taps the picture button and, as the camera would, writes a JPEG where the intent asks for it. */
    private Intent takePicture() throws Exception {
        activity.findViewById(R.id.iv_pick_image).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under cache/private with the uri's last segment, which is where the
        // file provider is expected to map it. The image is RGB with no alpha channel, so the JPEG
        // writer can encode it.
        assertEquals("velsarel.chatmeet.fileprovider", output.getAuthority());
        File photo = new File(new File(activity.getCacheDir(), "private"), output.getLastPathSegment());
        assertTrue(ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo));
        return camera;
    }

    /**
     * Scrolling and then idling lets the RecyclerView lay out and bind the row. A null result
     * means the row is not bound yet, so waitUntil conditions can keep polling it.
     */
    private View item(int position) {
        RecyclerView chat = activity.findViewById(R.id.rv_chat);
        chat.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = chat.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Reads which drawable resource the own message's status icon was made from, so sent and read
     * can be told apart by resource id.
     */
    private int statusIcon() {
        return shadowOf(((ImageView) item(0).findViewById(R.id.iv_status_right)).getDrawable()).getCreatedFromResId();
    }

    private static JSONObject json(String event) throws Exception {
        return new JSONObject(event.substring(event.indexOf('{')));
    }
}
