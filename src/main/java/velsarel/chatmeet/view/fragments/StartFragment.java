/*
 * The dashboard's start panel. One view holds a home layout and a searching layout, and exactly
 * one of them is visible. A null mode, which includes having no arguments at all, opens in the
 * searching state. Mode "again" relabels the start button, and reason "left" shows a note. Start
 * reads the gender filter, hands it to the host's onUserStart and switches to searching. The
 * profile and coin buttons open their screens. The host activity must implement
 * UserInteractionHandler, because the handlers cast getActivity() to it.
 */
package velsarel.chatmeet.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import velsarel.chatmeet.R;
import velsarel.chatmeet.interfaces.UserInteractionHandler;
import velsarel.chatmeet.view.BuyCoinActivity;
import velsarel.chatmeet.view.DashboardActivity;
import velsarel.chatmeet.view.ProfileActivity;

/**
 * Home panel of the dashboard (filter, start, profile, coins), or, with no arguments, the
 * searching state.
 */
public class StartFragment extends Fragment {
    private static final String ARG_MODE = "mode";
    private static final String ARG_REASON = "reason";

    private String mMode;
    private String mReason;
    /**
     * A default only. onCreate always recomputes it from the mode.
     */
    private boolean isSearching = true;
    private View mLaySearching;
    private View mLayHome;

    public StartFragment() {
        // Required empty public constructor
    }

    public static StartFragment newInstance(String mode, String reason) {
        StartFragment fragment = new StartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode);
        args.putString(ARG_REASON, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getString(ARG_MODE);
            mReason = getArguments().getString(ARG_REASON);
        }
        // newInstance("again", "left") opens the home layout with "Start again" and the note
        // shown. A bare new StartFragment() opens in the searching state.
        isSearching = mMode == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in fields so that setSearching can switch between the two layouts later.
        mLaySearching = view.findViewById(R.id.lay_searching);
        mLayHome = view.findViewById(R.id.lay_home);
        final RadioGroup rgFilter = view.findViewById(R.id.rg_filter);

        // The equals call is made on the literal, so a null reason just hides the note.
        view.findViewById(R.id.tv_left_note).setVisibility("left".equals(mReason) ? View.VISIBLE : View.GONE);
        Button btnStart = view.findViewById(R.id.btn_start);
        // Any mode other than "again", null included, keeps the plain label.
        btnStart.setText("again".equals(mMode) ? "Start again" : "Start");
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays FILTER_ANY when no radio is checked (id -1) or when a button other than
                // male or female is checked.
                String filter = UserInteractionHandler.FILTER_ANY;
                if (rgFilter.getCheckedRadioButtonId() == R.id.rb_male) {
                    filter = UserInteractionHandler.FILTER_MALE;
                } else if (rgFilter.getCheckedRadioButtonId() == R.id.rb_female) {
                    filter = UserInteractionHandler.FILTER_FEMALE;
                }
                ((UserInteractionHandler) getActivity()).onUserStart(filter);
                // The layout switches only after the host has been given the filter.
                setSearching(true);
            }
        });

        view.findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result arrives in DashboardActivity under
                // REQ_PROFILE_UPDATE, not in this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), ProfileActivity.class),
                        DashboardActivity.REQ_PROFILE_UPDATE);
            }
        });

        view.findViewById(R.id.btn_get_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so no result is expected.
                startActivity(new Intent(getActivity(), BuyCoinActivity.class));
            }
        });

        // Applies the state from onCreate each time the view is created. The layout fields exist
        // only from here on, so setSearching can't run earlier.
        setSearching(isSearching);
    }

    /**
     * Keeps the field and the two visibilities in step, showing one layout and hiding the other.
     */
    private void setSearching(boolean searching) {
        isSearching = searching;
        mLaySearching.setVisibility(searching ? View.VISIBLE : View.GONE);
        mLayHome.setVisibility(searching ? View.GONE : View.VISIBLE);
    }

    /**
     * Gives the state last set, or the one chosen from the mode.
     */
    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Only tells the host. The layouts stay as they are until the host acts.
     */
    public void handleBackPress() {
        ((UserInteractionHandler) getActivity()).onUserStopSearching();
    }
}
