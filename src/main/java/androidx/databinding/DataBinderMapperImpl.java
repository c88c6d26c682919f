/*
 * Maps a layout resource id to the binding class of that layout. The single-view lookup builds a
 * binding around the given root view for the profile and buy-coin layouts, and every other lookup
 * answers with null or 0, so no other layout can be bound.
 */
package androidx.databinding;

import android.view.View;

import velsarel.chatmeet.R;
import velsarel.chatmeet.databinding.ActivityBuyCoinBinding;
import velsarel.chatmeet.databinding.ActivityProfileBinding;

/**
 * Written as data binding's compiler would generate it: DataBindingUtil asks it for the binding of
 * a layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_profile) {
            return new ActivityProfileBinding(component, view);
        } else if (layoutId == R.layout.activity_buy_coin) {
            return new ActivityBuyCoinBinding(component, view);
        }
        // Any other layout id, 0 included, gets no binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not mapped, whatever the id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
