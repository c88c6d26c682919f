/*
 * Feeds chat messages from a database cursor into a RecyclerView, showing rows sent by this user
 * on one layout and rows from the other side on another. getItemViewType reads the row's is_from
 * column, onCreateViewHolder inflates the matching layout, and onBindViewHolder routes to
 * bindSelfViewHolder or bindPartnerViewHolder, which read message, type, time and status columns
 * and set text, images and visibility. Received images load over the network from imageDownloadUrl
 * plus the stored name, while sent images load from the local path stored in the message column.
 * Image taps open FullScreenImageFragment, and report and retry taps go to the host through
 * OnChatListAdapterInteractionListener.
 */
package velsarel.chatmeet.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import velsarel.chatmeet.R;
import velsarel.chatmeet.view.fragments.FullScreenImageFragment;

public class ChatListAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    /**
     * Used for Glide requests and resources and, cast to AppCompatActivity, for showing
     * full-screen dialogs, so it must be an AppCompatActivity whenever an image is tapped.
     */
    private Context mContext;
    /**
     * Receives report and retry taps; set once by the public constructor.
     */
    private OnChatListAdapterInteractionListener mListener;
    private static final int VIEW_TYPE_SELF = 0;
    private static final int VIEW_TYPE_OTHER = 1;

    public static final int PART_MEDIA_TO_DOWNLOAD = 0;
    public static final int PART_MEDIA_DOWNLOADING = 1;
    public static final int PART_MEDIA_DOWNLOADED = 2;

    /**
     * Values of the media_status column for this user's image rows; bindSelfViewHolder switches on
     * them to show the spinner, the upload button or the full-opacity image.
     */
    public static final int CURRENT_MEDIA_UPLOADING = 0;
    public static final int CURRENT_MEDIA_TO_UPLOAD = 1;
    public static final int CURRENT_MEDIA_UPLOADED = 2;

    /**
     * Implemented by the host so it can report a received image by message id, or resend a sent
     * image waiting to upload using its local path, id and type.
     */
    public interface OnChatListAdapterInteractionListener {
        void onReportImage(long messageId);

        void onRetryUpload(String imagePath, long messageId, int messageType);
    }

    private static final int VIEW_TYPE_SYSTEM = 1;


    /**
     * Prefix for received images; the message column of an image row holds the part appended to
     * it.
     */
    public static final String imageDownloadUrl = "https://chat-server.example:4000/api/post/image/";

    /**
     * Pattern of the timestamp column; parsing uses the default time zone, as does the Calendar
     * that reads the result, so the displayed hour equals the stored one.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pads to two digits: minute 5 is shown as 05.
     */
    DecimalFormat df = new DecimalFormat("00");


    /**
     * Private so every adapter is built through the public constructor, which also sets the
     * context and listener.
     */
    private ChatListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public ChatListAdapter(Context context, Cursor cursor, OnChatListAdapterInteractionListener listener) {
        this(context, cursor);
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions the adapter cursor on the row before reading is_from, so this method leaves
        // the cursor moved.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        int isFrom = cursor.getInt(cursor.getColumnIndex("is_from"));

        // 0: sent by this user, 1 and 2: from the other side
        switch (isFrom) {
            case 0:
                return VIEW_TYPE_SELF;
            case 1:
            case 2:
                return VIEW_TYPE_OTHER;
        }
        // Any is_from value other than 0, 1 or 2 yields -1.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SELF:
                // attachToRoot is false because RecyclerView adds the row itself; parent is still
                // passed so the layout's params are applied.
                return new SelfChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_self, parent, false));
            case VIEW_TYPE_OTHER:
                return new PartnerChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_other, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // Re-derives the type from the cursor's current row, since this overload gets only the
        // holder and cursor; the cast below depends on onCreateViewHolder having built the holder
        // for the same type.
        int viewType = getItemViewType(cursor.getPosition());
        switch (viewType) {
            case VIEW_TYPE_SELF:
                bindSelfViewHolder((SelfChatHolder) viewHolder, cursor);
                break;
            case VIEW_TYPE_OTHER:
                bindPartnerViewHolder((PartnerChatHolder) viewHolder, cursor);
            default:
                break;
        }
    }

    public class SelfChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_right)
        TextView mTvRightText;
        @BindView(R.id.iv_status_right)
        ImageView mIvStatusRight;
        @BindView(R.id.tv_timestamp_right)
        TextView mTvRightTimeStamp;
        @BindView(R.id.lay_iv_right)
        ViewGroup mLayIvRight;
        @BindView(R.id.iv_right)
        ImageView mIvRight;
        @BindView(R.id.pb_iv_right)
        ProgressBar mPbIvRight;
        @BindView(R.id.btn_upload)
        Button mBtnUpload;
        @BindView(R.id.lay_cam_right)
        ViewGroup mLayCamRight;


        public SelfChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class PartnerChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_left)
        TextView mTvLeftText;
        @BindView(R.id.tv_timestamp_left)
        TextView mTvLeftTimeStamp;
        @BindView(R.id.lay_iv_left)
        ViewGroup mLayIvLeft;
        @BindView(R.id.iv_left)
        ImageView mIvLeft;
        @BindView(R.id.pb_iv_left)
        ProgressBar mPbIvLeft;
        @BindView(R.id.lay_cam_left)
        ViewGroup mLayCamLeft;
        @BindView(R.id.tv_report_image)
        TextView mTvReportImage;

        public PartnerChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Fills a received-message row. Because holders are reused across rows, each branch sets the
     * visibility of the text, image block and report label itself rather than relying on earlier
     * state.
     */
    public void bindPartnerViewHolder(PartnerChatHolder holder, Cursor cursor) {
        final int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
        final String text = cursor.getString(cursor.getColumnIndex("message"));
        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
        String timeStamp = getFormattedTime(cursor.getString(cursor.getColumnIndex("timestamp")));

        // 0: text, 1: image, 2: camera image
        switch (messageType) {
            case 0:
                holder.mTvLeftText.setText(text);
                holder.mTvLeftText.setVisibility(View.VISIBLE);
                holder.mLayIvLeft.setVisibility(View.GONE);
                holder.mTvReportImage.setVisibility(View.GONE);
                break;
            case 1:
            case 2:

                // Type 2 additionally shows the camera overlay; type 1 hides it so a reused holder
                // does not keep it.
                if (messageType == 1) {
                    holder.mLayCamLeft.setVisibility(View.GONE);
                } else if (messageType == 2) {
                    holder.mLayCamLeft.setVisibility(View.VISIBLE);
                }

                holder.mTvLeftText.setVisibility(View.GONE);
                holder.mLayIvLeft.setVisibility(View.VISIBLE);


                // Only rows with a non-null message get a network load and a tap handler;
                // otherwise the else branch shows the placeholder and spinner, drops any earlier
                // tap handler and hides the report label.
                if (text != null) {
                    holder.mTvReportImage.setVisibility(View.VISIBLE);
                    // For a message value of abc.jpg the request goes to imageDownloadUrl followed
                    // by abc.jpg.
                    String imageUrl = imageDownloadUrl + text;
                    Glide.with(mContext)
                            .load(imageUrl)
                            .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .listener(new RequestListener<Drawable>() {
                                // Returning false in both callbacks lets Glide finish the request
                                // normally; only a successful load hides the spinner.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.mPbIvLeft.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(holder.mIvLeft);

                    holder.mLayIvLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Requires mContext to be an AppCompatActivity; the dialog is shown
                            // with an empty tag and false as its second argument.
                            FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                            DialogFragment fullScreenImageFragment = FullScreenImageFragment.newInstance(text, false);
                            fullScreenImageFragment.show(ft, "");
                        }
                    });
                } else {
                    holder.mIvLeft.setImageResource(R.drawable.placehoder);
                    holder.mLayIvLeft.setOnClickListener(null);
                    holder.mPbIvLeft.setVisibility(View.VISIBLE);
                    holder.mTvReportImage.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

        holder.mTvLeftTimeStamp.setText(timeStamp);

        // Attached on every bind, even when the label is hidden, so tapping a visible label always
        // reports this row's id.
        holder.mTvReportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onReportImage(messageId);

            }
        });
    }

    /**
     * Fills a sent-message row: the message column holds the text or, for image types, a local
     * file path, and the row also shows the upload state and the read-status icon.
     */
    public void bindSelfViewHolder(SelfChatHolder holder, Cursor cursor) {
        final int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
        int readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
        final String text = cursor.getString(cursor.getColumnIndex("message"));
        final int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
        int mediaStatus = cursor.getInt(cursor.getColumnIndex("media_status"));
        String timeStamp = getFormattedTime(cursor.getString(cursor.getColumnIndex("timestamp")));


        // 0: text, 1: image, 2: camera image
        switch (messageType) {
            case 0:
                holder.mTvRightText.setText(text);
                holder.mTvRightText.setVisibility(View.VISIBLE);
                holder.mLayIvRight.setVisibility(View.GONE);
                break;
            case 1:
            case 2:

                if (messageType == 1) {
                    holder.mLayCamRight.setVisibility(View.GONE);
                } else if (messageType == 2) {
                    holder.mLayCamRight.setVisibility(View.VISIBLE);
                }

                holder.mTvRightText.setVisibility(View.GONE);
                // Opens the same full-screen dialog as received images but passes true as the
                // second argument.
                holder.mLayIvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                        DialogFragment fullScreenImageFragment = FullScreenImageFragment.newInstance(text, true);
                        fullScreenImageFragment.show(ft, "");
                    }
                });
                // The local file is loaded directly, without the network URL, so the image shows
                // before the upload finishes.
                File file = new File(text);
                Glide.with(mContext).
                        load(file).
                        apply(new RequestOptions().centerCrop()).
                        into(holder.mIvRight);

                // Retry hands the path, id and type back to the listener; the tap is ignored when
                // no listener was given.
                holder.mBtnUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onRetryUpload(text, messageId, messageType);
                        }
                    }
                });

                // Both unfinished states dim the image to 0.4 alpha; UPLOADING shows the spinner
                // and TO_UPLOAD shows the retry button. An unknown status leaves these views as a
                // previous bind left them.
                switch (mediaStatus) {
                    case CURRENT_MEDIA_UPLOADING:
                        holder.mPbIvRight.setVisibility(View.VISIBLE);
                        holder.mBtnUpload.setVisibility(View.GONE);
                        holder.mIvRight.setAlpha(0.4f);
                        break;
                    case CURRENT_MEDIA_TO_UPLOAD:
                        holder.mPbIvRight.setVisibility(View.GONE);
                        holder.mBtnUpload.setVisibility(View.VISIBLE);
                        holder.mIvRight.setAlpha(0.4f);
                        break;
                    case CURRENT_MEDIA_UPLOADED:
                        holder.mPbIvRight.setVisibility(View.GONE);
                        holder.mBtnUpload.setVisibility(View.GONE);
                        holder.mIvRight.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                holder.mLayIvRight.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        holder.mTvRightTimeStamp.setText(timeStamp);

        // 0: pending, 1: sent, 2: read
        switch (readStatus) {
            case 0:
                holder.mIvStatusRight.setImageResource(R.drawable.ic_msg_pending);
                // SRC_ATOP tints the icon's drawn pixels with the color: grey for pending and
                // sent, dark blue for read.
                holder.mIvStatusRight.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP));
                break;
            case 1:
                holder.mIvStatusRight.setImageResource(R.drawable.ic_msg_sent);
                holder.mIvStatusRight.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP));
                break;
            case 2:
                holder.mIvStatusRight.setImageResource(R.drawable.ic_msg_read);
                holder.mIvStatusRight.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(android.R.color.holo_blue_dark), PorterDuff.Mode.SRC_ATOP));
                break;
            // Other readStatus values keep whatever icon the reused holder already shows.
            default:
                break;
        }
    }

    /**
     * Turns a stored timestamp into a 12-hour clock string, for example a clock part of 00:05:00
     * gives 12:05 AM and 13:07:00 gives 01:07 PM; text not matching the pattern gives an empty
     * string after the stack trace is printed.
     */
    private String getFormattedTime(String timeStamp) {
        Date date = null;
        String timeToDisplay = "";
        try {
            date = format.parse(timeStamp);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Calendar.HOUR runs 0 to 11, so 0 is shown as 12 for both midnight and noon.
            timeToDisplay += df.format(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" +
                    df.format(calendar.get(Calendar.MINUTE)) + " " +
                    ((calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeToDisplay;
    }
}
