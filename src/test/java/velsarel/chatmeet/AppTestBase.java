package velsarel.chatmeet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import velsarel.chatmeet.util.Utils;
import velsarel.chatmeet.view.DashboardActivity;
import velsarel.chatmeet.view.fragments.ConversationFragment;

/**
 * What the tests share: a device with an android id, as a phone has one, the stub server on this
 * machine (stubs/server, port 4000) and a second socket.io client that plays the stranger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SERVER = "https://chat-server.example:4000";

    static {
        // Retrofit hands its callbacks to the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected String androidId;
    private final List<Socket> sockets = new ArrayList<>();

    @Before
    public void setUpDevice() {
        androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        FirebaseRemoteConfig.console = consoleValues();
    }

    /** Disconnects this test's chat clients, so that no one is left waiting at the server. */
    @After
    public void closeSockets() {
        for (Socket socket : sockets) {
            socket.disconnect();
        }
    }

    /** A signed-in user with a profile and the agreement accepted, as InitActivity leaves it. */
    protected void signIn() throws Exception {
        RandomClass.mSharedPreference.setAgreementAccepted(true);
        RandomClass.mSharedPreference.setAuthToken(login(androidId));
        RandomClass.mSharedPreference.setUserProfile("{\"nickname\":\"tester\",\"age\":25,\"gender\":0,\"aboutme\":\"hi\"}");
        RandomClass.mSharedPreference.setV6ErrorStatus(false);
    }

    /** The dashboard of a signed-in user, connected and authenticated at the chat server. */
    protected ActivityController<DashboardActivity> connectDashboard() throws Exception {
        signIn();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        TextView status = controller.get().findViewById(R.id.tv_status);
        waitUntil(() -> "connected".contentEquals(status.getText()));
        sockets.add(socketOf(controller.get()));
        return controller;
    }

    /** The dashboard's socket.io client. */
    protected static Socket socketOf(DashboardActivity activity) throws Exception {
        Field socket = DashboardActivity.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return (Socket) socket.get(activity);
    }

    /** A stranger of the given gender who searches with the filter; it waits at the server. */
    protected Stranger stranger(String gender, String filter) throws Exception {
        Stranger stranger = new Stranger(gender, 30);
        sockets.add(stranger.socket);
        stranger.await("state {\"status\":\"connected\"");
        stranger.socket.emit("start", new JSONObject().put("filter", filter));
        return stranger;
    }

    /** A stranger of the gender, who takes anyone, and this user meet after a start with the filter. */
    protected Stranger match(DashboardActivity activity, String gender, String filter) throws Exception {
        Stranger stranger = stranger(gender, "A");
        activity.onUserStart(filter);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_holder)
                instanceof ConversationFragment);
        return stranger;
    }

    protected static Properties consoleValues() {
        Properties values = new Properties();
        try {
            values.load(FirebaseRemoteConfig.class.getResourceAsStream("/remote-config.properties"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Runs the main looper until the condition holds, as the app's threads and the server answer. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in at the stub server as the app does and returns the token. */
    public static String login(String androidId) throws Exception {
        Request request = new Request.Builder().url("https://chat.app.example:4000/api/auth/login")
                .post(new FormBody.Builder().add("android_id", androidId).add("version_code", "1").build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).getString("token");
    }

    /** The stranger: a second client of the chat server; what it receives lands in events. */
    public static class Stranger {
        public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        public final Socket socket;

        public Stranger(String gender, int age) throws Exception {
            String id = "stranger" + UUID.randomUUID().toString().substring(0, 8);
            String token = login(id);
            IO.Options opts = new IO.Options();
            String secret = Utils.encode(consoleValues().getProperty("app_auth_code"), id);
            opts.query = "version_code=1&app_package=test&secret_key=" + secret
                    + "&profile={\"nickName\":\"other\",\"gender\":\"" + gender + "\",\"age\":" + age + "}";
            socket = IO.socket(SERVER, opts);
            for (String event : new String[]{"state", "chat message", "receipt", "typing", "unauthorized"}) {
                socket.on(event, args -> events.add(event + " " + (args.length > 0 ? args[0] : "")));
            }
            JSONObject auth = new JSONObject().put("token", token);
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("authenticate", auth));
            socket.connect();
        }

        /** The next event whose text starts with the prefix; earlier ones are dropped. */
        public String await(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                String event = events.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (event != null && event.startsWith(prefix)) return event;
                shadowOf(Looper.getMainLooper()).idle();
            }
            throw new AssertionError("no " + prefix);
        }
    }
}
