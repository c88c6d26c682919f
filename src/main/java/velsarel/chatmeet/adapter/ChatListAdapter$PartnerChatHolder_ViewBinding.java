/*
 * Connects each view field of a received-message holder to its view in the row layout, and later
 * clears those fields; ButterKnife.bind in the holder's constructor reaches this class by the
 * holder's binary name with _ViewBinding appended.
 */
package velsarel.chatmeet.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import velsarel.chatmeet.R;

public class ChatListAdapter$PartnerChatHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.PartnerChatHolder target;

  public ChatListAdapter$PartnerChatHolder_ViewBinding(ChatListAdapter.PartnerChatHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent from source or the view has
    // another class, so a layout lacking any of these seven ids cannot be bound.
    target.mTvLeftText = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'mTvLeftText'", TextView.class);
    target.mTvLeftTimeStamp = Utils.findRequiredViewAsType(source, R.id.tv_timestamp_left, "field 'mTvLeftTimeStamp'", TextView.class);
    target.mLayIvLeft = Utils.findRequiredViewAsType(source, R.id.lay_iv_left, "field 'mLayIvLeft'", ViewGroup.class);
    target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'mIvLeft'", ImageView.class);
    target.mPbIvLeft = Utils.findRequiredViewAsType(source, R.id.pb_iv_left, "field 'mPbIvLeft'", ProgressBar.class);
    target.mLayCamLeft = Utils.findRequiredViewAsType(source, R.id.lay_cam_left, "field 'mLayCamLeft'", ViewGroup.class);
    target.mTvReportImage = Utils.findRequiredViewAsType(source, R.id.tv_report_image, "field 'mTvReportImage'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatListAdapter.PartnerChatHolder target = this.target;
    // target doubles as the bound flag: it is nulled before the fields, so a second unbind throws
    // instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLeftText = null;
    target.mTvLeftTimeStamp = null;
    target.mLayIvLeft = null;
    target.mIvLeft = null;
    target.mPbIvLeft = null;
    target.mLayCamLeft = null;
    target.mTvReportImage = null;
  }
}
