/*
 * A dialog that collects a feedback text and hands it to an e-mail app. onCreateDialog inflates a
 * layout with a text field and wraps it in an AlertDialog with Send and Cancel buttons. Send
 * builds a mailto intent to the feedback address resource, with the app name in the subject and
 * the text as the body. A toast is shown when no app can take it.
 */
package velsarel.chatmeet.view.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import velsarel.chatmeet.R;

/**
 * Dialog that hands a feedback message to an e-mail app.
 */
public class SendFeedbackFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The system recreates the fragment through this constructor.
     */
    public SendFeedbackFragment() {
        // Required empty public constructor
    }

    public static SendFeedbackFragment newInstance(String param1, String param2) {
        SendFeedbackFragment fragment = new SendFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because AlertDialog gives the view its own container.
        View view = getLayoutInflater().inflate(R.layout.fragment_send_feedback, null);
        // Final so that the Send listener can read the field when it is clicked.
        final EditText etFeedback = view.findViewById(R.id.et_feedback);
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Send Feedback")
                .setView(view)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time. An empty text is sent as it is.
                        sendFeedback(etFeedback.getText().toString());
                    }
                })
                .setNegativeButton(R.string.txt_cancel, null)
                .create();
    }

    private void sendFeedback(String message) {
        // ACTION_SENDTO with a mailto address is handled only by apps that send e-mail, with the
        // recipient already filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No e-mail app found", Toast.LENGTH_SHORT).show();
        }
    }
}
