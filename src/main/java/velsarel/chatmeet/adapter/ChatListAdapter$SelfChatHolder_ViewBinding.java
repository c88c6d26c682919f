/*
 * Performs the same binding for the sent-message holder: the constructor resolves eight views,
 * including the upload button and status icon, into the holder's fields, and unbind clears them
 * once.
 */
package velsarel.chatmeet.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import velsarel.chatmeet.R;

public class ChatListAdapter$SelfChatHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.SelfChatHolder target;

  public ChatListAdapter$SelfChatHolder_ViewBinding(ChatListAdapter.SelfChatHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or the view has another class, and the
    // quoted text names the field in that error, so the layout passed as source must contain all
    // eight ids.
    target.mTvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRightText'", TextView.class);
    target.mIvStatusRight = Utils.findRequiredViewAsType(source, R.id.iv_status_right, "field 'mIvStatusRight'", ImageView.class);
    target.mTvRightTimeStamp = Utils.findRequiredViewAsType(source, R.id.tv_timestamp_right, "field 'mTvRightTimeStamp'", TextView.class);
    target.mLayIvRight = Utils.findRequiredViewAsType(source, R.id.lay_iv_right, "field 'mLayIvRight'", ViewGroup.class);
    target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    target.mPbIvRight = Utils.findRequiredViewAsType(source, R.id.pb_iv_right, "field 'mPbIvRight'", ProgressBar.class);
    target.mBtnUpload = Utils.findRequiredViewAsType(source, R.id.btn_upload, "field 'mBtnUpload'", Button.class);
    target.mLayCamRight = Utils.findRequiredViewAsType(source, R.id.lay_cam_right, "field 'mLayCamRight'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ChatListAdapter.SelfChatHolder target = this.target;
    // A second call finds target already null and throws IllegalStateException, because target is
    // cleared before any field is.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the row's views.
    target.mTvRightText = null;
    target.mIvStatusRight = null;
    target.mTvRightTimeStamp = null;
    target.mLayIvRight = null;
    target.mIvRight = null;
    target.mPbIvRight = null;
    target.mBtnUpload = null;
    target.mLayCamRight = null;
  }
}
