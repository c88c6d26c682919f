/*
 * Attaches click listeners to ProfileActivity's female and male layouts that forward to its
 * OnClick method, and detaches them on unbind. The one-argument constructor searches the
 * activity's window decor view. ButterKnife's DebouncingOnClickListener ignores rapid repeat
 * clicks.
 */
package velsarel.chatmeet.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velsarel.chatmeet.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View layFemaleView;
  private View layMaleView;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not found; the string names the binding in that error.
    view = Utils.findRequiredView(source, R.id.lay_female, "method 'OnClick'");
    layFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_male, "method 'OnClick'");
    layMaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because a null target marks the bindings as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    layFemaleView.setOnClickListener(null);
    layFemaleView = null;
    layMaleView.setOnClickListener(null);
    layMaleView = null;
  }
}
