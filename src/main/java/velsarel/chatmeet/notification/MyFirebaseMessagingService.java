/*
 * Handles incoming push messages. The data payload may carry a version number, which is saved as
 * the must-update version, and an image URL, which switches the display style. When the message
 * has a notification part, it is shown either at once as plain text or, if an image URL is
 * present, after Glide loads the image on the main thread. Both paths end in sendNotification,
 * which opens DashboardActivity on tap and reuses one notification id. New tokens are only passed
 * to the superclass.
 */
package velsarel.chatmeet.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.view.DashboardActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_MUST_UPDATE_VERSION = "must_update_version";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "From: " + remoteMessage.getFrom());

        // Set only from the data map, and decides below which notification path runs.
        boolean isImageMessage = false;
        // Data-only messages still update the stored version, even though nothing is shown without
        // a notification part.
        if(remoteMessage.getData().size()>0)
        {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            if(data != null) {


                if (data.containsKey(KEY_MUST_UPDATE_VERSION)) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric value, which
                    // ends handling before any notification is shown.
                    int vNo = Integer.valueOf(data.get(KEY_MUST_UPDATE_VERSION));
                    RandomClass.mSharedPreference.setMustUpdateVersion(vNo);
                }

                // Only the presence of the key matters; an empty or bad URL still takes the image
                // path, where a failed load falls back to a plain notification.
                isImageMessage = data.containsKey(KEY_IMAGE_URL);
            }


        }
        // Messages without a notification part show nothing.
        if (remoteMessage.getNotification()!=null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String title, messageBody;
            title = remoteMessage.getNotification().getTitle();
            messageBody = remoteMessage.getNotification().getBody();
            if(isImageMessage)
                sendBigPictureNotification(title,  messageBody, remoteMessage.getData());
            else
                sendNotification(title, messageBody, null);
        }

    }

    /**
     * Glide's into() must run on the main thread, so the load is posted to the main looper, and
     * the notification is built later in GlideTarget's callbacks.
     */
    private void sendBigPictureNotification(String title, String messageBody, Map<String, String> data)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GlideTarget glideTarget = new GlideTarget(title, messageBody);
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(data.get(KEY_IMAGE_URL))
                        .into(glideTarget);
            }
        });
    }

    /**
     * A null bitmap leaves the style null, which gives a plain text notification.
     */
    private void sendNotification(String title, String messageBody, Bitmap bitmap) {
        Intent i = new Intent(getBaseContext(), DashboardActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigPictureStyle bigPictureStyle = null;
        if(bitmap != null)
            bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .setSummaryText(messageBody)
                .bigPicture(bitmap);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "ServerChannel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setStyle(bigPictureStyle)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        CharSequence channelName = getString(R.string.app_name); // app name
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating one with an existing id again just
            // refreshes it, so doing this on each call is fine.
            NotificationChannel mChannel= new NotificationChannel("ServerChannel", channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // With the fixed id, a newer notification replaces any earlier one still showing.
        notificationManager.notify(1, notificationBuilder.build()); // notification id

    }

    /**
     * Carries the title and text through the asynchronous image load: success shows the big
     * picture, and failure still shows the message without it.
     */
    private class GlideTarget extends SimpleTarget<Bitmap> {

        String  messageTitle ;
        String  messageText ;

        public GlideTarget(String messageTitle, String messageText) {
            this.messageTitle = messageTitle;
            this.messageText = messageText;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            sendNotification(messageTitle,  messageText, bitmap);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            sendNotification(messageTitle, messageText, null);
        }
    }
}
