/*
 * Holds the views of the buy-coin screen, found by id under the given root: the watch button, the
 * total-coins text and the loading bar. No variables or observable fields are bound, so the data
 * binding hooks do nothing or report false.
 */
package velsarel.chatmeet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import velsarel.chatmeet.R;

/**
 * Written as data binding's compiler would generate it for layout activity_buy_coin (the compiler
 * is part of the Android Gradle plugin, which isn't used here).
 */
public class ActivityBuyCoinBinding extends ViewDataBinding {
    @NonNull
    public final Button btnWatch;
    @NonNull
    public final TextView tvTotalCoins;
    @NonNull
    public final ProgressBar pbLoading;

    public ActivityBuyCoinBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observable fields the base class tracks, and there are none here.
        super(bindingComponent, root, 0);
        // findViewById gives null when the layout has no view with that id, despite the NonNull
        // marks.
        btnWatch = root.findViewById(R.id.btn_watch);
        tvTotalCoins = root.findViewById(R.id.tv_total_coins);
        pbLoading = root.findViewById(R.id.pb_loading);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
