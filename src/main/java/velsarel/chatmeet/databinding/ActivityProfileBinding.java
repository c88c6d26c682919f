/*
 * Holds the views of the profile screen, found by id under the given root view. These are the age
 * seek bar and its text, the male and female rows with their check marks, the nickname field
 * inside its TextInputLayout, the about-me field (typed as EditText) and the loading bar. No
 * variables or observable fields are bound, so the data binding hooks do nothing or report false.
 */
package velsarel.chatmeet.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import velsarel.chatmeet.R;

/**
 * Written as data binding's compiler would generate it for layout activity_profile (the compiler
 * is part of the Android Gradle plugin, which isn't used here).
 */
public class ActivityProfileBinding extends ViewDataBinding {
    @NonNull
    public final DiscreteSeekBar sbAge;
    @NonNull
    public final TextView tvAge;
    @NonNull
    public final LinearLayout layMale;
    @NonNull
    public final LinearLayout layFemale;
    @NonNull
    public final ImageView ivCheckMale;
    @NonNull
    public final ImageView ivCheckFemale;
    @NonNull
    public final EditText etNickname;
    @NonNull
    public final EditText tvAboutMe;
    @NonNull
    public final TextInputLayout layNickname;
    @NonNull
    public final ProgressBar pbLoading;

    public ActivityProfileBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observable fields the base class tracks, and there are none here.
        super(bindingComponent, root, 0);
        // Each lookup searches under root, and findViewById gives null for an id the layout lacks,
        // despite the NonNull marks.
        sbAge = root.findViewById(R.id.sb_age);
        tvAge = root.findViewById(R.id.tv_age);
        layMale = root.findViewById(R.id.lay_male);
        layFemale = root.findViewById(R.id.lay_female);
        ivCheckMale = root.findViewById(R.id.iv_check_male);
        ivCheckFemale = root.findViewById(R.id.iv_check_female);
        etNickname = root.findViewById(R.id.et_nickname);
        tvAboutMe = root.findViewById(R.id.tv_about_me);
        layNickname = root.findViewById(R.id.lay_nickname);
        pbLoading = root.findViewById(R.id.pb_loading);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never called with a field to watch, since none were registered.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False for every id, because this layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
