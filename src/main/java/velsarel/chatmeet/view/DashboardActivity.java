/*
 * Runs the main screen of a random stranger chat: after an optional storage-permission step it
 * fetches a remote-config code, opens a Socket.IO connection and swaps between a start fragment
 * and a conversation fragment as the server reports states. The socket listeners run off the main
 * thread. They update shared fields such as mFragment, the partner id and the message counters,
 * and use runOnUiThread for views and fragment transactions. The fragments call back through the
 * SocketHandler and UserInteractionHandler methods, which emit start, next, leave, read, typing
 * and message events on the same socket. Reports go out as a separate form POST over OkHttp on an
 * AsyncTask, and a premium match sends a credit deduction through Retrofit.
 */
package velsarel.chatmeet.view;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.db.DatabaseHandler;
import velsarel.chatmeet.interfaces.SocketHandler;
import velsarel.chatmeet.interfaces.UserInteractionHandler;
import velsarel.chatmeet.model.Credit;
import velsarel.chatmeet.model.Result;
import velsarel.chatmeet.model.User;
import velsarel.chatmeet.network.RestController;
import velsarel.chatmeet.network.services.CreditService;
import velsarel.chatmeet.util.Utils;
import velsarel.chatmeet.view.fragments.ConversationFragment;
import velsarel.chatmeet.view.fragments.RateUsFragment;
import velsarel.chatmeet.view.fragments.StartFragment;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The socket field is assigned only in initSocket and is torn down in onDestroy or on back press.
 * Several callback methods below emit on it without a null check, so they rely on initSocket
 * having run.
 */
public class DashboardActivity extends BaseAppLovinAdActivity implements SocketHandler, UserInteractionHandler {

    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Read once per init; its app_auth_code value is turned into the socket secret.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static final int REQ_PROFILE_UPDATE = 123;

    /**
     * Base address for both the Socket.IO connection and the report endpoint built in
     * requestReportUser.
     */
    public static final String mServerUrl = "https://chat-server.example:4000";

    // Emit events
    private static final String EMIT_TYPING = "typing";
    /**
     * Names emitted to the server; the chat message itself is sent under EVENT_MESSAGE, the same
     * name used for incoming messages.
     */
    private static final String EMIT_START = "start";
    private static final String EMIT_NEXT = "next";
    private static final String EMIT_LEAVE = "leave";
    private static final String EMIT_READ = "read";
    private static final String EMIT_AUTH = "authenticate";

    /**
     * Passed to fetch as seconds, so cached remote values are reused for up to 28800 / 3600 = 8
     * hours before a fetch goes back to the server.
     */
    private static final long CACHE_EXPIRATION = 28800;
    // Receive events
    private static final String EVENT_TYPING = "typing";
    /**
     * EVENT_STATE carries a JSON object whose status field is matched against connected, joined
     * and left in initSocket.
     */
    private static final String EVENT_RECEIPT = "receipt";
    private static final String EVENT_STATE = "state";
    private static final String EVENT_MESSAGE = "chat message";
    private static final String EVENT_UNAUTH = "unauthorized";

    // state events
    private static final String STATE_PARTNER_LEFT = "Stranger left";
    /**
     * Texts written to mTvStatus; STATE_CONNECTED also doubles as the status value matched in the
     * EVENT_STATE payload.
     */
    private static final String STATE_SEARCHING = "searching..";
    private static final String STATE_CONNECTED = "connected";
    private static final String STATE_YOU_LEFT = "you left";
    private static final String STATE_ONLINE = "online";
    private static final String STATE_TYPING = "typing...";
    private static final String STATE_CONNECTING = "connecting..";
    private TextView mTvStatus;
    private Socket socket;
    private Handler mHandler;
    private FragmentManager mFragmentManager;
    private Fragment mFragment;
    private Toolbar mToolbar;
    private User mLoggedInUser;
    /**
     * Gates finish() on back press. initSocket clears it and sets it again 1000 ms later, so a
     * back press within the first second after socket setup disconnects without closing the
     * screen.
     */
    private boolean shouldExit = true;
    private Activity thisActivity;
    /**
     * Taken from the partnerid field of a joined state. If a joined payload lacks that field, it
     * keeps the previous partner's value. Reports are filed against this id.
     */
    private String currentPartnerId;
    /**
     * Never reassigned here, so onCreate always sets FLAG_SECURE; the value is also passed into
     * each ConversationFragment.
     */
    private boolean isDeveloperMode = false;
    /**
     * Taken from liveCamStatus when the state is connected. It is false when that field is missing
     * or unreadable, and it is handed to ConversationFragment on join.
     */
    private boolean liveCamFeatureStatus = true;
    public static final int RESULT_SESSION_INVALID = 21;
    /**
     * convoLength must exceed this before the rate-us dialog may show.
     */
    private static final int THRESHOLD_RATE_US = 80;
    /**
     * Cleared when a new partner joins and set once the report dialog is submitted.
     */
    private boolean alreadyReported = false;
    /**
     * Counts incoming messages from the current partner; every state event resets it to 0, and
     * getPartnerConvoLength exposes it.
     */
    protected int partnerConvoLength = 0;

    /**
     * Requested only on API 23 to 29. On those levels both permissions must be granted before init
     * runs.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // block screenshots unless in developer mode
        if (!isDeveloperMode){
            // FLAG_SECURE also hides the window content in the recent-apps preview.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_home);
        thisActivity = this;
        getWindow().setBackgroundDrawableResource(R.drawable.bg_chat_screen);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Default settings only; the fetch interval used in init comes from CACHE_EXPIRATION
        // instead.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Rebuilds the profile from the JSON string kept in preferences. initSocket later reads
        // nickname, gender and age from it, so it must hold a profile by then.
        mLoggedInUser = new Gson().
                fromJson(RandomClass.mSharedPreference.getUserProfile(), User.class);
        // API 23 to 29 (above LOLLIPOP_MR1 = 22, below R = 30) take the permission path, which
        // calls init itself once both permissions are held. Other levels go straight to init.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            handlePermission();
            return;
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Starts init when both storage permissions are held and otherwise asks for them.
     * onRequestPermissionsResult calls this again, so the asking repeats until the permissions are
     * granted or no rationale is left.
     */
    private void handlePermission() {
        if (hasPermissions(thisActivity, PERMISSIONS_STORAGE)) {
            init();
        } else {
            requestPermission(thisActivity);
        }
    }

    /**
     * Returns true below API 23, or when context or permissions is null, because the check is then
     * skipped. Otherwise it returns false at the first permission not granted; for example, read
     * granted and write denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When a rationale is due, an explanation dialog comes first: Yes requests with code 101 and
     * No finishes the activity. Without a rationale the request goes out directly. The casts
     * require the context to be an Activity.
     */
    private static void requestPermission(Context context) {

        if (checkRationale(context)) {
            new AlertDialog.Builder(context)
                    .setMessage("We require requested permissions to in order to function correctly.")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, 101);
                                }
                            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((Activity) context).finish();
                        }
                    }).show();

        } else {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, 101);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Profile edits return under REQ_PROFILE_UPDATE and reload mLoggedInUser only on
        // RESULT_OK. Any other request code is forwarded to handleActivityResult when a
        // conversation fragment is showing, and is ignored otherwise.
        if (requestCode == REQ_PROFILE_UPDATE) {
            if (resultCode == RESULT_OK) {
                mLoggedInUser = new Gson().
                        fromJson(RandomClass.mSharedPreference.getUserProfile(), User.class);
            }

        } else {
            if(mFragment!=null && mFragment instanceof ConversationFragment) {
                ((ConversationFragment)mFragment).handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private static boolean checkRationale(Context context) {
        // Returns true as soon as any storage permission wants a rationale. It returns false only
        // when none does.
        for (int i = 0; i < PERMISSIONS_STORAGE.length; i++) {
            /**
             * if return false means
             * 1) For first time the permission is asked by the user
             * 2) If Never Ask Again option is checked
             */
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, PERMISSIONS_STORAGE[i])) {
                //Rationale checked but has not approved earlier
                return true;
            }

        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult()");
        // Only code 101, the one requestPermission uses, is handled; other codes fall through with
        // no action.
        switch (requestCode) {
            case 101:
                // denied with "don't ask again": asking once more is denied at once, so close
                if (hasPermissions(thisActivity, PERMISSIONS_STORAGE) || checkRationale(thisActivity)) {
                    handlePermission();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Sets up the toolbar, ads and the first StartFragment, then chains remote-config fetch,
     * activate and secret derivation before the socket is opened. A failed fetch finishes the
     * activity. An exception from Utils.encode is only printed, and the screen is then left
     * without a socket.
     */
    private void init() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpAds();
        mTvStatus = findViewById(R.id.tv_status);
        mHandler = new Handler();
        mFragmentManager = getSupportFragmentManager();
        mFragment = new StartFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.fl_fragment_holder, mFragment);
        // Allows the commit even after the activity state has been saved, where a plain commit
        // would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
        mFirebaseRemoteConfig.fetch(CACHE_EXPIRATION).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The activation result is not checked; the value is read from whatever config
                    // is active afterwards.
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(DashboardActivity.this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> activation) {
                            // The remote code and this device's ANDROID_ID are combined by
                            // Utils.encode; the output becomes the secret_key query value.
                            String appAuthCode = mFirebaseRemoteConfig.getString("app_auth_code");
                            String androidId = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            try {
                                String authenticationCode = Utils.encode(appAuthCode, androidId);
                                initSocket(authenticationCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Builds the connection query from the app version, package, secret and profile. It then
     * registers every listener before calling connect, so no early event is missed. It also
     * re-arms shouldExit after one second.
     */
    private void initSocket(String authenticationCode) {
        try {
            shouldExit = false;
            IO.Options opts = new IO.Options();
            JSONObject profileObject = new JSONObject();
            try {
                profileObject.put("nickName", mLoggedInUser.getNickname());
                // Gender 1 maps to F; every other value, including 0, maps to M.
                profileObject.put("gender", (mLoggedInUser.getGender() == 1 ? "F" : "M"));
                profileObject.put("age", mLoggedInUser.getAge());
            } catch (JSONException e) {
                // After a JSON error the partly filled profile is still sent.
                Log.e(TAG, "INVALID PROFILE");
            }
            // The secret and profile are URL encoded so that characters such as & or = cannot
            // split the query. Example:
            // version_code=42&app_package=...&secret_key=...&profile=%7B%22nickName%22...
            opts.query = "version_code=" + Utils.getCurrentVersionCode(thisActivity) + "&" +
                    "app_package=" + getApplicationContext().getPackageName() + "&secret_key=" +
                    URLEncoder.encode(authenticationCode, "UTF-8")+"&profile="+URLEncoder.encode(profileObject.toString(), "UTF-8");
            // IO.socket only builds the client; nothing is sent until connect below.
            socket = IO.socket(mServerUrl,opts);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.i(TAG, "connected");
                    // Each connect sends the stored auth token under authenticate; the
                    // unauthorized listener below clears that token.
                    JSONObject authObject = new JSONObject();
                    try {
                        authObject.put("token", RandomClass.mSharedPreference.getAuthToken());
                        socket.emit(EMIT_AUTH, authObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the token object cannot be built, the screen closes instead of
                        // staying connected unauthenticated.
                        finish();
                    }

                }
            }).on(EVENT_STATE, new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    Log.i(TAG, "status " + args[0].toString());
                    // Ad and counter bookkeeping runs for every state event before the payload is
                    // parsed, so even a malformed payload resets the per-conversation counters.
                    handleStrangerCounterAds();
                    singleConversationSize = 0;
                    partnerConvoLength = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        final String status = jsonObject.getString("status");

                        // Returns early once the activity is finishing or destroyed, because the
                        // branches below touch views and replace fragments.
                        if(DashboardActivity.this.isFinishing()){
                            Log.i(TAG,"activity finishing, return");
                            return;
                        }

                        if(checkIfDestroyed()){
                            return;
                        }

                        if (status.equals(STATE_CONNECTED)) {
                            try {
                                if (jsonObject.has("liveCamStatus")) {
                                    liveCamFeatureStatus = jsonObject.getBoolean("liveCamStatus");
                                } else {
                                    liveCamFeatureStatus = false;
                                }
                            } catch (Exception e) {
                                liveCamFeatureStatus = false;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mTvStatus.setText(STATE_CONNECTED);
                                        // Shows a fresh start fragment in start mode. The plain
                                        // commit can throw IllegalStateException after state save,
                                        // and that is caught and logged.
                                        mFragment = StartFragment.newInstance("start", null);
                                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                        transaction.replace(R.id.fl_fragment_holder, mFragment);
                                        transaction.commit();
                                    } catch (IllegalStateException e) {
                                        Log.e(TAG, e.getMessage(), e);

                                    }
                                }
                            });
                        } else if (status.equals("joined")) {
                            if(jsonObject.has("partnerid")) {
                                currentPartnerId = jsonObject.getString("partnerid");
                            }
                            // matchType and profile are required. If either is missing, getString
                            // throws and the outer catch drops the whole join, so the UI keeps its
                            // old state.
                            final String matchType = jsonObject.getString("matchType");
                            Log.i(TAG,"matchType is: "+matchType);
                            final String partnerProfile = jsonObject.getString("profile");
                            Log.i(TAG,"partner profile is: "+partnerProfile);
                            alreadyReported = false;
                            Log.i(TAG,"current partner is: "+currentPartnerId);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvStatus.setText(STATE_ONLINE);

                                    // Notifies only while isPaused is set, so a match found while
                                    // the screen is not in front is still announced.
                                    if (isPaused) {
                                        sendNotification(getString(R.string.app_name), "connected to new stranger!", null);
                                    }

                                }
                            });

                            // Clears the stored messages of the previous conversation. This runs
                            // on the socket thread, before the new fragment is shown.
                            DatabaseHandler.getInstance(DashboardActivity.this)
                                    .deleteAllMessages();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mFragment changes only when this runnable runs. Message
                                    // events that arrive before that still see the previous
                                    // fragment and are not forwarded to the new one.
                                    mFragment = ConversationFragment.newInstance(
                                            liveCamFeatureStatus, isDeveloperMode, matchType,partnerProfile);
                                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);

                                    transaction.replace(R.id.fl_fragment_holder, mFragment);
                                    if (!isFinishing()&&!checkIfDestroyed()) {
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            });
                        } else if (status.equals("left")) {
                            // Cancels a pending typing timeout so the left status is not
                            // overwritten with online up to two seconds later.
                            mHandler.removeCallbacks(mTypingTimeoutRunnable);

                            DatabaseHandler.getInstance(DashboardActivity.this)
                                    .deleteAllMessages();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvStatus.setText(STATE_PARTNER_LEFT);
                                    // Also resets convoLength to 0, whether or not the dialog
                                    // shows.
                                    checkRateUsDisplay();
                                }
                            });

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The second argument left marks that the partner ended the
                                    // chat; the user-initiated leave paths pass null instead.
                                    mFragment = StartFragment.newInstance("again", "left");
                                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

                                    transaction.replace(R.id.fl_fragment_holder, mFragment);
                                    if (!isFinishing()&&!checkIfDestroyed()) {
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(EVENT_MESSAGE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.i(TAG, "event msg :::" + args[0].toString());
                    // Incoming messages count toward the ad counter, the rate-us total and the
                    // partner count alike.
                    singleConversationSize++;
                    convoLength++;
                    partnerConvoLength++;
                    handleConvosizeAds();
                    // Messages are dropped when no conversation fragment is showing.
                    if (mFragment != null && mFragment instanceof ConversationFragment) {
                        ((ConversationFragment) mFragment)
                                .handleEventMessage(args[0].toString());
                        if (isPaused) {
                            try {
                                JSONObject jObj = new JSONObject(args[0].toString());
                                // Types 1 and 2 get a fixed picture text. Any other type must
                                // carry a text field, or the JSON catch skips the notification.
                                if (jObj.getInt("type") == 1 || jObj.getInt("type") == 2) {
                                    sendNotification("Stranger", "Stranger sent you a picture!", null);
                                } else {
                                    sendNotification("Stranger", jObj.getString("text"), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }).on(EVENT_RECEIPT, new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    Log.i(TAG, "receipt " + args[0].toString());
                    if (mFragment != null && mFragment instanceof ConversationFragment) {
                        ((ConversationFragment) mFragment)
                                .handleEventReceipt(args[0].toString());
                    }
                }

            }).on(EVENT_TYPING, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.i(TAG, "receipt " + args[0].toString());
                    if (mFragment != null && mFragment instanceof ConversationFragment) {
                        // Only the value 1 starts the indicator; each such event shows typing and
                        // posts the reset to online 2000 ms later. Example: events at 0 ms and
                        // 1500 ms post resets for 2000 ms and 3500 ms, so online shows again at
                        // 2000 ms even though typing arrived at 1500 ms.
                        if (args[0].toString().equals("1")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvStatus.setText(STATE_TYPING);
                                }
                            });
                            mHandler.postDelayed(mTypingTimeoutRunnable, 2000);
                        }
                    }
                }

            }).on(EVENT_UNAUTH, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.i(TAG, "client is unauthorized");
                    // Clears the stored token so the next session does not reuse it, then shows a
                    // toast and closes the screen.
                    RandomClass.mSharedPreference.setAuthToken(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DashboardActivity.this, "Please try once again!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.i(TAG, "disconnect");
                    // A disconnect wipes the stored messages and closes the screen; nothing here
                    // tries to reconnect.
                    DatabaseHandler.getInstance(DashboardActivity.this)
                            .deleteAllMessages();
                    finish();
                }

            });

            // A freshly built socket is not connected, so this branch opens the connection.
            if (!socket.connected()) {
                Log.i(TAG, "new connecting");
                socket.connect();
            } else {
                Log.i(TAG, "already skipping");
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldExit = true;
                }
            }, 1000);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted on mHandler, which init creates on the main thread, so it runs on the UI thread and
     * may set the view directly.
     */
    Runnable mTypingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mTvStatus.setText(STATE_ONLINE);
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // The socket listeners read isPaused to decide whether to raise a notification.
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        // Disconnects first and then removes every listener registered in initSocket.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
        super.onDestroy();
    }

    @Override
    public void sendMessage(JSONObject jsonObject) {
        singleConversationSize++;
        convoLength++;
        handleConvosizeAds();
        socket.emit(EVENT_MESSAGE, jsonObject);
    }

    @Override
    public void sendReadReceipt(String messageId) {
        // Tells the server which message was read; the id is sent as a plain string.
        socket.emit(EMIT_READ, messageId);
    }

    @Override
    public void sendTyping() {
        // Guarded by a null check and a catch, so a typing call before initSocket, or a failed
        // emit, is ignored.
        if (socket != null) {
            try {
                socket.emit(EMIT_TYPING, '1');
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserStart(String filter) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        socket.emit(EMIT_START, jsonObject);
        mTvStatus.setText(STATE_SEARCHING);

    }

    @Override
    public void onUserLeaveChat() {
        // Emits leave before the local reset: the typing timeout is cancelled, the status changes,
        // the rate-us check runs and the start fragment returns in again mode.
        socket.emit(EMIT_LEAVE, "");
        mHandler.removeCallbacks(mTypingTimeoutRunnable);
        mTvStatus.setText(STATE_YOU_LEFT);
        checkRateUsDisplay();

        mFragment = StartFragment.newInstance("again", null);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.fl_fragment_holder, mFragment);
        transaction.commit();
    }

    @Override
    public void onUserStopSearching() {
        if (socket != null) {
            socket.emit(EMIT_LEAVE, "");
        }
        mTvStatus.setText(STATE_YOU_LEFT);
        mFragment = StartFragment.newInstance("again", null);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.fl_fragment_holder, mFragment);
        transaction.commit();
    }

    @Override
    public void onUserNext() {
        // Emits next and cancels the typing timeout. Because the rate-us check resets convoLength,
        // the count starts at 0 for the next partner.
        socket.emit(EMIT_NEXT, "");
        mHandler.removeCallbacks(mTypingTimeoutRunnable);
        mTvStatus.setText(STATE_SEARCHING);
        checkRateUsDisplay();
        try {
            // Uses the no-argument StartFragment, unlike the leave paths, which pass again.
            mFragment = new StartFragment();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.fl_fragment_holder, mFragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReportUser() {
        // User and image reports open the same dialog; nothing about the image is added to the
        // request.
        displayReportUserDialog();
    }

    @Override
    public void onReportImage() {
        displayReportUserDialog();
    }

    @Override
    public void updateTitle(String mTitle) {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
    }

    @Override
    public List<String> getTopics() {
        // Returns null, so callers must handle a missing topic list.
        return null;
    }
    /*
     * Returns the number of messages received from the current partner
     * */

    @Override
    public int getPartnerConvoLength() {
        return partnerConvoLength;
    }

    @Override
    public void onPremiumMatch() {
        // A premium match costs a coin.
        CreditService creditService = RestController.getRetrofitInstance(this).create(CreditService.class);
        creditService.deductCredit().enqueue(new Callback<Result<Credit>>() {
            @Override
            public void onResponse(Call<Result<Credit>> call, retrofit2.Response<Result<Credit>> response) {
                Log.i(TAG, "deduct credit " + response.code());
            }

            @Override
            public void onFailure(Call<Result<Credit>> call, Throwable t) {
                Log.i(TAG, "deduct credit failed", t);
            }
        });
    }

    /**
     * isDestroyed exists from API 17, the first level above JELLY_BEAN; older devices are treated
     * as not destroyed.
     */
    private boolean checkIfDestroyed(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            return isDestroyed();
        }
        return false;
    }

    /**
     * Example: with convoLength 81 and neither preference set, the dialog shows; with 80 it does
     * not. In either case convoLength is reset to 0, so the threshold applies to one conversation
     * at a time.
     */
    private void checkRateUsDisplay() {
        if (convoLength > THRESHOLD_RATE_US && !RandomClass.mSharedPreference.getRateNever()
                && !RandomClass.mSharedPreference.isRateFinished()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            RateUsFragment fragment = RateUsFragment.newInstance("", false);
            try {
                // show commits a transaction and can throw after state save; the catch keeps that
                // from crashing the screen.
                fragment.show(transaction, "");
            }catch(IllegalStateException e){
                e.printStackTrace();
            }

        }
        convoLength = 0;
    }


    @Override
    public void onBackPressed() {
        // Back press goes first to an open conversation, then to a start fragment that is
        // searching. Only otherwise is the socket closed and, if shouldExit allows, the activity
        // finished.
        if(mFragment!=null && mFragment instanceof ConversationFragment){
            ((ConversationFragment)mFragment).handleBackPress();
        }else if(mFragment!=null && mFragment instanceof StartFragment && ((StartFragment)mFragment).isSearching()){
            ((StartFragment)mFragment).handleBackPress();
        }else {
            if (socket != null) {
                Log.i(TAG, "disconnecting..");
                socket.disconnect();
                socket.off();
            }
            if (shouldExit) {
                finish();
            }
        }
    }

    /**
     * Always uses notification id 5, so each new notification replaces the previous one; tapping
     * it opens DashboardActivity. A null image gives a single-line InboxStyle, and a bitmap gives
     * a BigPictureStyle with body as summary.
     */
    private void sendNotification(String title, String body, Bitmap image) {
        int NOTIFICATION_ID = 5;
        Intent targetIntent = new Intent(this, DashboardActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Style style;
        if(image==null) {
            style = new NotificationCompat.InboxStyle()
                    .addLine(body);
        }else{
            style = new NotificationCompat.BigPictureStyle()
                    .setSummaryText(body)
                    .bigPicture(image);
        }


        Uri defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "LocalChannel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(style)
                .setAutoCancel(true)
                .setSound(defaultNotificationSound)
                .setContentIntent(contentIntent);
        NotificationManagerCompat nm = NotificationManagerCompat.from(this);
        // Channels exist from API 26. Creating the same LocalChannel id on every call leaves an
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "LocalChannel";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }
        nm.notify(NOTIFICATION_ID, nb.build());
    }

    private void displayReportUserDialog() {
        // autoDismiss(false) keeps the dialog open when the empty-selection toast returns early.
        // cancelable(false) means only Submit or Cancel can close it.
        MaterialDialog alertDialog = new MaterialDialog.Builder(this)
                .title(R.string.txt_report_reason)
                .autoDismiss(false)
                .customView(R.layout.layout_report, true)
                .positiveText(R.string.txt_submit)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        CheckBox cb1 = view.findViewById(R.id.cb_op1);
                        CheckBox cb2 = view.findViewById(R.id.cb_op2);
                        CheckBox cb3 = view.findViewById(R.id.cb_op3);
                        CheckBox cb4 = view.findViewById(R.id.cb_op4);
                        CheckBox cb5 = view.findViewById(R.id.cb_op5);
                        CheckBox cb6 = view.findViewById(R.id.cb_op6);
                        List<String> strArray = new ArrayList<>();
                        if (cb1.isChecked()) {
                            strArray.add("abusive");
                        }
                        if (cb2.isChecked()) {
                            strArray.add("inappropriate");
                        }
                        if (cb3.isChecked()) {
                            strArray.add("nudity");
                        }
                        if (cb4.isChecked()) {
                            strArray.add("minor");
                        }
                        if (cb5.isChecked()) {
                            strArray.add("spam");
                        }
                        if (cb6.isChecked()) {
                            strArray.add("other");
                        }
                        if(strArray.size()==0){
                            Toast.makeText(DashboardActivity.this,"Please select at least one option",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Example: checking boxes one and five gives the reason abusive,spam.
                        String reason = TextUtils.join(",", strArray);
                        String desc = ((EditText) view.findViewById(R.id.et_desc))
                                .getText().toString();

                        String androidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);


                        // No request is sent while no partner id has been seen; alreadyReported is
                        // still set and the dialog closes.
                        if(currentPartnerId!=null){
                            new ReportUserTask(androidId,currentPartnerId,reason,desc).execute();
                        }
                        alreadyReported = true;
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.txt_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Runs the blocking report request off the main thread and shows the outcome as a toast from
     * onPostExecute on the UI thread.
     */
    private class ReportUserTask extends AsyncTask<Void, Void, Boolean> {
        String androidId;
        String partnerId;
        String reason;
        String desc;
        public ReportUserTask(String androidId, String partnerId, String reason, String desc) {
            this.androidId = androidId;
            this.partnerId = partnerId;
            this.reason = reason;
            this.desc = desc;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only IOException turns into false; any other exception is not caught here.
                requestReportUser(androidId,partnerId,reason,desc);
                return true;
            } catch (IOException e) {
                Log.i(TAG,e.getMessage(),e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result){
                Toast.makeText(DashboardActivity.this,"Report submitted successfully.",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(DashboardActivity.this,"Error in submitting in report",Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Blocking call, so it must not run on the main thread. Each report builds a new client with
     * 60 s connect and read timeouts. A non-2xx response is closed and raised as IOException;
     * otherwise the body text is returned, which ReportUserTask ignores.
     */
    public String requestReportUser(String reporterId, String partnerId, String reason, String desc) throws IOException {
            OkHttpClient client = new OkHttpClient.Builder().
                    connectTimeout(60, TimeUnit.SECONDS).
                    readTimeout(60, TimeUnit.SECONDS).
                    build();
            FormBody formBody = new FormBody.Builder()
                    .add("reporter", String.valueOf(reporterId))
                    .add("report_to", partnerId)
                    .add("reason", reason)
                    .add("desc", desc)
                    .build();
            Request request = new Request.Builder()
                    .url(mServerUrl + "/api/auth/report/add")
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();
            System.out.println("response is" + response.code());
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // Headers are only printed to standard output; they do not affect the result.
            Headers responseHeaders = response.headers();
            for (int i = 0; i < responseHeaders.size(); i++) {
                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
            }

            // Reading the body with string() also closes the response.
            return response.body().string();
        }

}
