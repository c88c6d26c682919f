/*
 * Shows one chat picture over the whole screen, either from a local file or from the server.
 * newInstance stores the image and a local flag in the arguments, and onCreate reads them back and
 * sets a fullscreen theme. onCreateView loads the picture with Glide into the inflated ImageView.
 * A tap anywhere on the picture dismisses the dialog.
 */
package velsarel.chatmeet.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import java.io.File;

import velsarel.chatmeet.R;
import velsarel.chatmeet.adapter.ChatListAdapter;

/**
 * Shows a chat picture over the whole screen: a local file, or a partner's picture from the
 * server. A tap closes it.
 */
public class FullScreenImageFragment extends DialogFragment {
    private static final String ARG_IMAGE = "image";
    private static final String ARG_IS_LOCAL = "is_local";

    private String mImage;
    private boolean isLocal;

    /**
     * The system recreates the fragment through this constructor, and the state comes back from
     * the arguments.
     */
    public FullScreenImageFragment() {
        // Required empty public constructor
    }

    public static FullScreenImageFragment newInstance(String image, boolean isLocal) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putBoolean(ARG_IS_LOCAL, isLocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the dialog is built, which is why it runs in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // With no arguments mImage stays null and isLocal stays false.
        if (getArguments() != null) {
            mImage = getArguments().getString(ARG_IMAGE);
            isLocal = getArguments().getBoolean(ARG_IS_LOCAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be an ImageView, or this cast throws ClassCastException.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_full_screen_image, container, false);
        if (isLocal) {
            // For a local picture, mImage is a file path.
            Glide.with(this).load(new File(mImage)).into(imageView);
        } else {
            // Otherwise mImage is a name appended to the download base, so a name like a.jpg
            // becomes imageDownloadUrl followed by a.jpg. Glide.with(this) ties the load to this
            // fragment's lifecycle.
            Glide.with(this).load(ChatListAdapter.imageDownloadUrl + mImage).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return imageView;
    }
}
