/*
 * Shows the user's profile for editing (nickname, age on a seek bar, about-me text and a gender
 * picked by tapping one of two layouts with check icons) and saves it to the server. On creation
 * it decodes the stored profile JSON from shared preferences with Gson and fills the views. The
 * save menu item validates the nickname, then sends the fields as text/plain parts through
 * Retrofit. On a success status it writes the view values back to preferences as JSON, sets
 * RESULT_OK and finishes. The chosen gender is held only by which check icon is visible, and both
 * the upload and the local save read it from there.
 */
package velsarel.chatmeet.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.databinding.ActivityProfileBinding;
import velsarel.chatmeet.model.Result;
import velsarel.chatmeet.model.User;
import velsarel.chatmeet.network.ErrorResponse;
import velsarel.chatmeet.network.ErrorUtils;
import velsarel.chatmeet.network.RestController;
import velsarel.chatmeet.network.services.ProfileService;
import velsarel.chatmeet.util.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();
    private Context mContext;
    private Toolbar toolbar;
    private ActivityProfileBinding binding;
    /**
     * Profile decoded from preferences in init; stays null when nothing is stored, and
     * saveLocalProfile then creates one.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because binding looks up
        // lay_female and lay_male in this window's views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile);
        ButterKnife.bind(this);
        mContext = this;

        // Must run before setTitle, which looks up the title view inside the toolbar field that
        // this call assigns.
        initToolbar();
        setTitle(getString(R.string.txt_my_profile));
        init();

    }

    private void init() {
        binding.sbAge.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int i, boolean b) {
                // Keeps the age label equal to the seek bar's current progress value.
                binding.tvAge.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        if (RandomClass.mSharedPreference.getUserProfile() != null) {
            mUser = new Gson().fromJson(RandomClass.mSharedPreference.getUserProfile(), User.class);
        }

        // A gender other than 0 or 1 leaves both layouts and checks as the layout file defines
        // them.
        if (mUser != null) {
            // gender: 1 = female, 0 = male
            if (mUser.getGender() == 1) {
                // Only the stored gender's layout stays shown, so the other option cannot be
                // tapped afterwards.
                binding.layMale.setVisibility(View.GONE);
                binding.layFemale.setVisibility(View.VISIBLE);
                binding.ivCheckFemale.setVisibility(View.VISIBLE);
                binding.ivCheckMale.setVisibility(View.GONE);
            } else if (mUser.getGender() == 0) {
                binding.layMale.setVisibility(View.VISIBLE);
                binding.layFemale.setVisibility(View.GONE);
                binding.ivCheckFemale.setVisibility(View.GONE);
                binding.ivCheckMale.setVisibility(View.VISIBLE);
            }
            // A null or empty nickname is shown as an empty field.
            String nickName = TextUtils.isEmpty(mUser.getNickname()) ? "" : mUser.getNickname();
            binding.etNickname.setText(nickName);
            binding.sbAge.setProgress(mUser.getAge());
            binding.tvAboutMe.setText(mUser.getAboutme());
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The built-in title is hidden; the title is shown in the custom toolbar_title view
        // through setTitle below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * An overload taking a String, not the CharSequence version; it writes into the toolbar's own
     * TextView.
     */
    public void setTitle(String title) {
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(title);
    }

    /**
     * When non-null, updateProfile builds a profile_image part from this file.
     */
    private File mProfileImageFile = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // On failed validation the event is consumed and the nickname error stays visible; no
            // request is sent.
            if (!validate()) {
                return true;
            }
            updateProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.lay_female, R.id.lay_male})
    public void OnClick(View view) {
        // Tapping a layout shows its check and makes the other INVISIBLE; that visibility is what
        // later decides the gender value sent and saved.
        switch (view.getId()) {
            case R.id.lay_female:
                binding.ivCheckFemale.setVisibility(View.VISIBLE);
                binding.ivCheckMale.setVisibility(View.INVISIBLE);
                break;
            case R.id.lay_male:
                binding.ivCheckMale.setVisibility(View.VISIBLE);
                binding.ivCheckFemale.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void showToast(String toastMsg) {

        // Skips a null message, such as a server result with no msg.
        if (toastMsg == null) return;
        Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
    }

    private boolean validate() {
        String nickName = binding.etNickname.getText().toString();

        // The trimmed length must be at least 3: "  ab " trims to "ab", length 2, and is rejected;
        // "abc" passes.
        if (nickName.equalsIgnoreCase("") || nickName.trim().length() < 3) {
            binding.layNickname.setError("Nickname must be at least 3 character long");
            return false;
        }
        binding.layNickname.setError(null);
        return true;
    }

    private void saveLocalProfile() {

        // Creates a user when no profile was stored, so the fields can still be saved.
        if (mUser == null) mUser = new User();
        mUser.setNickname(binding.etNickname.getText().toString());
        mUser.setAge(binding.sbAge.getProgress());
        mUser.setAboutme(binding.tvAboutMe.getText().toString());
        // The female check wins if both are visible; if neither is, the previous gender is kept.
        if (binding.ivCheckFemale.getVisibility() == View.VISIBLE) {
            mUser.setGender(1);
        } else if (binding.ivCheckMale.getVisibility() == View.VISIBLE) {
            mUser.setGender(0);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<User>() {
        }.getType();
        String sUser = gson.toJson(mUser, type);
        RandomClass.mSharedPreference.setUserProfile(sUser);
    }

    private void updateProfile() {

        // When offline, only a dialog is shown; the spinner is not started.
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.displayInfoDialog(mContext, getString(R.string.err_network));
            return;
        }

        binding.pbLoading.setVisibility(View.VISIBLE);
        Retrofit retrofit = RestController.getRetrofitInstance(mContext);
        ProfileService profileService = retrofit.create(ProfileService.class);

        // Defaults to 0 (male) when neither check is visible.
        int selected_gender = 0;
        if (binding.ivCheckFemale.getVisibility() == View.VISIBLE) {
            selected_gender = 1;
        } else if (binding.ivCheckMale.getVisibility() == View.VISIBLE) {
            selected_gender = 0;
        }

        // The nickname is trimmed here, while saveLocalProfile stores the untrimmed field text.
        RequestBody user_name = RequestBody.create(MediaType.parse("text/plain"), binding.etNickname.getText().toString().trim());
        RequestBody user_age = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(binding.sbAge.getProgress()));
        RequestBody user_gender = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(selected_gender));
        RequestBody user_about_me = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(binding.tvAboutMe.getText()));
        MultipartBody.Part body1 = null;
        if (mProfileImageFile != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mProfileImageFile);
            body1 = MultipartBody.Part.createFormData("profile_image", mProfileImageFile.getName(), requestFile);
        }

        Call<Result<Object>> call = profileService.updateProfile(user_name, user_age, user_gender, user_about_me);
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                // Non-2xx responses and empty bodies are decoded by ErrorUtils using this Retrofit
                // instance, and the user sees a generic toast.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response, retrofit);
                    Timber.tag(TAG).d("error message " + errorResponse.getMsg());
                    showToast("error");
                } else {
                    Result<Object> result = response.body();
                    Timber.tag(TAG).d("status code is " + result.getStatus());

                    // An HTTP success can still carry a non-success app status; then the server
                    // message is shown and the screen stays open.
                    if (result.getStatus() == RestController.STATUS_SUCCESS) {
                        RandomClass.mSharedPreference.setV6ErrorStatus(false);
                        showToast(result.getMsg());
                        // The local copy is written only after the server accepts the update.
                        saveLocalProfile();
                        // RESULT_OK tells the calling screen that the profile changed.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(result.getMsg());
                    }
                }

                // Runs after every onResponse branch, so the spinner is always hidden here.
                binding.pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                // Reached on network or conversion failures, where no response exists.
                Timber.tag(TAG).d(t, "onFailure " + t.getMessage());
                binding.pbLoading.setVisibility(View.GONE);
                showToast("Unknown Server Error!");
            }

        });

    }
}
