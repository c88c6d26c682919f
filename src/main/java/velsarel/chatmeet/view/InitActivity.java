/*
 * Serves as the launch screen: it gates chat start behind a stored agreement flag, gets an auth
 * token from the server when none is stored, and sends the user to the profile or dashboard
 * screen. onCreate wires the buttons and may show the agreement dialog. handleStartChat checks the
 * network and the agreement, then either navigates or starts TokenTask. TokenTask posts the login
 * request off the UI thread, stores any token in RandomClass.mSharedPreference and reads it back
 * in onPostExecute. Each onResume fetches Remote Config and may show a forced-update dialog. Every
 * step reads or writes state held in that shared preference object.
 */
package velsarel.chatmeet.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.util.RootUtil;
import velsarel.chatmeet.util.Utils;
import velsarel.chatmeet.view.fragments.SendFeedbackFragment;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends AppCompatActivity {

    private static final String TAG = InitActivity.class.getSimpleName();
    /**
     * Minimum cache age in seconds passed to the Remote Config fetch in onResume; 43200 seconds is
     * 12 hours, so a cached config younger than that is reused instead of fetched again.
     */
    private static final long CACHE_EXPIRATION = 43200;
    private View mBtnProfile;
    private CheckBox mCBAccept;
    /**
     * Shared by the terms and privacy links: it switches on the clicked view's id and opens the
     * matching page in an in-app web view with the address bar hidden. It reads mContext at click
     * time, which onCreate sets before this listener is attached.
     */
    View.OnClickListener mOnLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_lnk_privacy:
                    new FinestWebView.Builder(mContext)
                            .showUrl(false)
                            .show("http://www.app.example/privacy_policy.html");
                    break;
                case R.id.tv_lnk_terms:
                    new FinestWebView.Builder(mContext)
                            .showUrl(false)
                            .show("http://chat.app.example/user_agreement.html");
                    break;
            }
        }
    };
    private Button mBtnStart;
    private Context mContext;
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        mContext = this;

        // When RootUtil reports a rooted device the activity finishes before any view wiring, and
        // the early return keeps the rest of onCreate from running.
        if (RootUtil.isDeviceRooted()) {
            finish();
            return;
        }

        mBtnStart = findViewById(R.id.btn_start);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Default settings are applied; the fetch interval that matters is the one passed to
        // fetch() in onResume.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleStartChat();
            }
        });

        mBtnProfile = findViewById(R.id.btn_profile);

        // The profile button is shown only once a token is stored; TokenTask.onPostExecute makes
        // it visible later if a token arrives.
        if (RandomClass.mSharedPreference.getAuthToken() != null) {
            mBtnProfile.setVisibility(View.VISIBLE);
        } else {
            mBtnProfile.setVisibility(View.GONE);
        }

        mBtnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ProfileActivity.class));
            }
        });

        findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // Any exception from building or showing the feedback dialog is caught and
                    // only printed, so a failed show leaves the screen unchanged.
                    SendFeedbackFragment.newInstance(null, null).show(ft, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.tv_lnk_terms).setOnClickListener(mOnLinkClickListener);
        findViewById(R.id.tv_lnk_privacy).setOnClickListener(mOnLinkClickListener);

        mCBAccept = findViewById(R.id.cb_accept);
        mCBAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox writes its state straight to the stored agreement flag, which
                // handleStartChat reads before allowing a chat to start.
                RandomClass.mSharedPreference.setAgreementAccepted(mCBAccept.isChecked());
            }
        });
        // Restores the stored flag on every create; the agreement dialog below appears only while
        // that flag is false.
        mCBAccept.setChecked(RandomClass.mSharedPreference.getAgreementStatus());

        if (!RandomClass.mSharedPreference.getAgreementStatus()) {
            displayAcceptAgreement();
        }

        if (!Utils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "Oops! Check your Network Connection", Toast.LENGTH_LONG).show();
        }

        // Runs last, so any link is opened on top of a fully wired screen.
        handleIntent(getIntent());
    }

    /**
     * Opens the URI in the "link" extra with ACTION_VIEW; a null intent, missing extras or a
     * missing key each return without doing anything.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getExtras() == null) return;
        if (!intent.getExtras().containsKey("link")) return;

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getExtras().getString("link"))));
    }

    /**
     * Checks run in order: network, then the agreement flag, then the stored token. With a token
     * it navigates at once. Without one it disables and dims the start button to block repeat taps
     * while TokenTask runs, and onPostExecute restores it.
     */
    private void handleStartChat() {
        if (Utils.isNetworkAvailable(mContext)) {

            if (!RandomClass.mSharedPreference.getAgreementStatus()) {
                Toast.makeText(mContext, "Please agree to Terms & Condition and Privacy Policy", Toast.LENGTH_SHORT).show();
                return;
            }

            if (RandomClass.mSharedPreference.getAuthToken() != null) {
                navigateToDashboard();
            } else {
                mBtnStart.setEnabled(false);
                mBtnStart.setAlpha(0.5f);
                requestAuthToken();
            }

        } else {
            Toast.makeText(mContext, "Oops! Check your Network Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Goes to ProfileActivity when no user profile is stored or when getV6ErrorStatus is true;
     * DashboardActivity is reached only when a profile exists and that status is false.
     */
    private void navigateToDashboard() {
        if (RandomClass.mSharedPreference.getUserProfile() != null) {
            if (RandomClass.mSharedPreference.getV6ErrorStatus()) {
                startActivity(new Intent(mContext, ProfileActivity.class));
            } else {
                startActivity(new Intent(mContext, DashboardActivity.class));
            }
        } else {
            startActivity(new Intent(mContext, ProfileActivity.class));
        }
    }

    /**
     * Shows a non-cancelable dark dialog whose custom layout holds a WebView with the user
     * agreement. Agreeing sets the stored flag and ticks mCBAccept so the two stay in step.
     * Dismiss only closes the dialog and leaves the flag false, so onCreate shows the dialog again
     * next time.
     */
    private void displayAcceptAgreement() {
        View customView = new MaterialDialog.Builder(this)
                .title("User Agreement")
                .customView(R.layout.layout_accept_agreement, true)
                .positiveText("I agree, I am older than 18 years").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        RandomClass.mSharedPreference.setAgreementAccepted(true);
                        mCBAccept.setChecked(true);
                        materialDialog.dismiss();
                    }
                })
                .negativeText("Dismiss").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .cancelable(false)
                .theme(Theme.DARK)
                .show()
                .getCustomView();

        ((WebView) customView.findViewById(R.id.wv_agreement)).loadUrl("http://chat.app.example/user_agreement.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The listeners are bound to this activity, so they are dropped if
        // it stops before completion. A successful fetch is activated before the value is read; a
        // failed fetch finishes the activity.
        mFirebaseRemoteConfig.fetch(CACHE_EXPIRATION).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(InitActivity.this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> activation) {
                            // Read inside the activation callback so the freshly fetched value is
                            // the active one; Utils.checkMustUpdate uses it with the context to
                            // decide whether the dialog is shown.
                            long UPDATE_VERSION_CODE = mFirebaseRemoteConfig.getLong("must_update_version_code");

                            if (Utils.checkMustUpdate(mContext, UPDATE_VERSION_CODE)) {
                                displayMustUpdateDialog();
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
     * Non-cancelable dialog. Update Now opens the store page through the market: scheme and falls
     * back to the web store address when no app handles that scheme (ActivityNotFoundException).
     * Later finishes the activity.
     */
    private void displayMustUpdateDialog() {
        new AlertDialog.Builder(mContext).setMessage("You must update App.").setCancelable(false).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Uses the device's Settings.Secure.ANDROID_ID as the login identity; when it is null, no task
     * is started.
     */
    private void requestAuthToken() {
        String android_id;

        if ((android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)) == null) {
            return;
        }

        new TokenTask().execute(android_id);
    }

    /**
     * Called on TokenTask's worker thread because execute() blocks. It posts android_id and the
     * current version code as a form to the login endpoint, with 60-second connect and read
     * timeouts. A non-2xx response is closed and turned into an IOException. Otherwise the headers
     * are printed to standard output and the body is returned as a string.
     */
    public String request(String android_id) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        FormBody formBody = new FormBody.Builder()
                .add("android_id", String.valueOf(android_id))
                .add("version_code", String.valueOf(Utils.getCurrentVersionCode(mContext)))
                .build();

        Request request = new Request.Builder()
                .url("https://chat.app.example:4000/api/auth/login")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        Headers responseHeaders = response.headers();

        for (int i = 0; i < responseHeaders.size(); i++) {
            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
        }

        return response.body().string();
    }

    /**
     * Takes the android id as its only parameter. doInBackground stores a token only when the JSON
     * status field equals "success". IO and JSON errors are printed and swallowed, so
     * onPostExecute judges the outcome only by whether a token is now stored.
     */
    private class TokenTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... android_ids) {
            try {
                String response = request(android_ids[0]);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws JSONException when "status" or "token" is absent, which
                    // lands in the catch below.
                    if (json.getString("status").equals("success")) {
                        String token = json.getString("token");
                        RandomClass.mSharedPreference.setAuthToken(token);
                    } else {
                        Log.i(TAG, "request token failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, and re-enables the button disabled in handleStartChat
            // whatever the outcome.
            mBtnStart.setEnabled(true);
            mBtnStart.setAlpha(1f);
            if (RandomClass.mSharedPreference.getAuthToken() != null) {
                mBtnProfile.setVisibility(View.VISIBLE);
                navigateToDashboard();
            } else {
                Toast.makeText(mContext, "Please try once again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
