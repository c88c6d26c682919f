/*
 * Asks the user to rate the app, with the message and cancelability taken from the arguments. Rate
 * now opens the store listing and then sets the rate-finished preference. Never sets the
 * rate-never preference. Later only closes the dialog. Both preference writes go through the
 * static helper in RandomClass.
 */
package velsarel.chatmeet.view.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import velsarel.chatmeet.RandomClass;

/**
 * Asks the user to rate the app: "Rate now" opens the store page, "Never" stops asking, "Later"
 * only closes.
 */
public class RateUsFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";

    private String mMessage;

    /**
     * The system recreates the fragment through this constructor, and the message and
     * cancelability come back from the arguments.
     */
    public RateUsFragment() {
        // Required empty public constructor
    }

    public static RateUsFragment newInstance(String message, boolean cancelable) {
        RateUsFragment fragment = new RateUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_MESSAGE);
            // A missing cancelable argument reads as false, so the dialog can't be dismissed by
            // back or an outside tap. Without any arguments the DialogFragment default stays in
            // force.
            setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(TextUtils.isEmpty(mMessage) ? "Enjoying the chat? Please rate us." : mMessage)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage();
                        // Written only after openStorePage returns, so it is not set if that call
                        // throws.
                        RandomClass.mSharedPreference.setRateFinished(true);
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sets the preference. The button's default handling closes the
                        // dialog.
                        RandomClass.mSharedPreference.setRateNever(true);
                    }
                })
                .setNeutralButton("Later", null)
                .create();
    }

    private void openStorePage() {
        final String appPackageName = requireActivity().getPackageName();
        try {
            // The market scheme opens an installed store app. When no app handles it,
            // ActivityNotFoundException sends control to the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // Same listing, opened by whatever handles https links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
