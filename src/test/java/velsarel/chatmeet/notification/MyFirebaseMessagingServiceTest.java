/*
 * Tests the push-message service by building bundles laid out as the push server sends them and
 * handing each one to onMessageReceived on a service that Robolectric creates. Results are read
 * back from the shared preferences, from an InitActivity started afterwards, and from the
 * notification manager's shadow. The image test first uploads a small JPEG through the server's
 * post API. The filename it gets back becomes the push's image_url, so the service has a real
 * picture to fetch before it posts.
 */
package velsarel.chatmeet.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import velsarel.chatmeet.AppTestBase;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.view.DashboardActivity;
import velsarel.chatmeet.view.InitActivity;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Shadow of the application's notification manager, used to count and inspect what the service
     * posted.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void pushStoresUpdateVersionAndPostsNotificationThatOpensDashboard() {
        // A data-only bundle with no gcm.n.e flag. The service stores the version from it and, as
        // the next assertions show, posts no notification.
        push(data("must_update_version", "7"));
        assertEquals(7, RandomClass.mSharedPreference.getMustUpdateVersion());
        assertEquals(0, notifications.size());
        // Accepting the agreement first is part of the setup under which InitActivity reaches the
        // update dialog awaited below.
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        Robolectric.buildActivity(InitActivity.class).setup();
        // The dialog appears asynchronously after setup, so the test waits for it instead of
        // reading it at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("You must update App.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        push(notification("Hello", "Come back"));
        // Index 0 is this push's notification, because the earlier data push posted none.
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("ServerChannel", posted.getChannelId());
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent shows where tapping the notification leads.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithImagePostsBigPictureOnceLoaded() throws Exception {
        // An 8x8 image encoded to JPEG in memory, so the upload carries a real image without any
        // file on disk.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // A multipart form with the login token, a message id and the image part, the fields the
        // upload endpoint is called with.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", login(androidId)).addFormDataPart("messageid", "1")
                .addFormDataPart("post_image", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        Request upload = new Request.Builder().url("https://upload.example:4000/api/post/add").post(body).build();
        // Reads the stored file's name from the JSON reply; a reply without filename throws
        // JSONException and fails the test.
        String filename = new JSONObject(new OkHttpClient().newCall(upload).execute().body().string()).getString("filename");

        Bundle message = notification("Picture", "Look");
        // Points the push at the image just uploaded, so the service's download has something to
        // load.
        message.putString("image_url", "https://chat-server.example:4000/api/post/image/" + filename);
        push(message);
        // The image is fetched asynchronously, so nothing is posted when push returns; the test
        // waits for the first notification.
        waitUntil(() -> notifications.size() > 0);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Picture", posted.extras.getString(Notification.EXTRA_TITLE));
        // endsWith accepts the template's class name whatever its enclosing-class prefix is.
        assertTrue(posted.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigPictureStyle"));
        assertNotNull(posted.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    /** What the push server sends: a notification's fields under gcm.n., data under plain keys. */
    private static Bundle notification(String title, String body) {
        // RemoteMessage treats a bundle with gcm.n.e set to "1" as a notification message, which
        // exposes the gcm.n. title and body.
        Bundle bundle = data("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return bundle;
    }

    /**
     * Every message gets a from entry as the sender, plus the one given key.
     */
    private static Bundle data(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "server");
        bundle.putString(key, value);
        return bundle;
    }

    private static void push(Bundle bundle) {
        // Each push creates a fresh service through setupService and calls onMessageReceived
        // directly, bypassing push delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }
}
