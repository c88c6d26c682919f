/*
 * Connects the watch button in a BuyCoinActivity to its OnClick method and disconnects it again.
 * The one-argument constructor searches the activity window's decor view, and the required-view
 * lookup fails if the button is absent. Clicks pass through a debouncing listener. unbind clears
 * the listener and target, and a second unbind throws IllegalStateException.
 */
package velsarel.chatmeet.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velsarel.chatmeet.R;

public class BuyCoinActivity_ViewBinding implements Unbinder {
  private BuyCoinActivity target;

  private View view2131296383;

  @UiThread
  public BuyCoinActivity_ViewBinding(BuyCoinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuyCoinActivity_ViewBinding(final BuyCoinActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_watch, "method 'OnClick'");
    view2131296383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296383.setOnClickListener(null);
    view2131296383 = null;
  }
}
