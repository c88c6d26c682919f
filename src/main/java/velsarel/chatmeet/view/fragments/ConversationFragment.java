/*
 * Runs one anonymous chat screen: it shows the local message table through a cursor-backed list,
 * writes each outgoing text to the database before sending it over the host's socket, and stores
 * incoming messages and receipts that the host pushes in through the public handle methods. The
 * host activity supplies both the socket and interaction callbacks, and it must forward camera
 * results to handleActivityResult. Photo sharing goes from camera capture to a temp file, then a
 * database row holding the file path, then a background task that compresses and uploads the file
 * and, on success, sends the server's filename and id over the socket. Each database change is
 * followed by a fresh cursor swapped into the adapter, and mCursor holds the most recent one. Two
 * delayed runnables on one shared handler throttle typing signals and fire the premium-match
 * callback.
 */
package velsarel.chatmeet.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import velsarel.chatmeet.R;
import velsarel.chatmeet.RandomClass;
import velsarel.chatmeet.adapter.ChatListAdapter;
import velsarel.chatmeet.db.DatabaseHandler;
import velsarel.chatmeet.interfaces.SocketHandler;
import velsarel.chatmeet.interfaces.UserInteractionHandler;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's listener so list rows can ask for an upload retry or an image report.
 */
public class ConversationFragment extends Fragment implements ChatListAdapter.OnChatListAdapterInteractionListener {
    private static final String TAG = ConversationFragment.class.getSimpleName();
    /**
     * Multipart endpoint that request() posts compressed photos to.
     */
    private static final String imageUploadUrl = "https://upload.example:4000/api/post/add";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String LIVE_CAM_PARAM = "live_cam_status";
    private static final String DEVELOPER_MODE_PARAM = "developer_mode";
    private static final String MATCH_TYPE = "match_type";
    private static final String PARTNER_PROFILE = "partner_profile";
    /**
     * Request code passed with the camera intent in callPickImage.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 301;
    private static final int PICK_IMAGE = 201;
    private static final int EASY_IMAGE = 202;
    /**
     * Compared ignoring case, so "premium" or "PREMIUM" also starts the credit deduction timer.
     */
    private static final String MATCH_TYPE_PREMIUM = "Premium";
    private static final String MATCH_TYPE_GENERAL = "General";
    private String matchType;
    private TextView mTvReportImage;
    private boolean isDeveloperMode;
    /**
     * Typing throttle flag: the first keystroke clears it, and only mTypingStateRunnable sets it
     * again, so typing signals go out at least two seconds apart.
     */
    private boolean isReady = true;

    /**
     * Parsed from the bundle in onCreate; it stays null if the JSON string cannot be parsed.
     */
    private JSONObject partnerProfile;

    private ImageView mIvPickImage;
    /**
     * Set by createImageFile and read by handleActivityResult, so the camera's output file can be
     * found after the camera returns.
     */
    private String currentPhotoPath;
    private EmojiPopup emojiPopup;
    SocketHandler mSocketHandler;
    private EmojiEditText mEtMessage;
    private ImageButton mBtnEmoji;
    private Button mBtnSend;
    private RecyclerView mRvChats;
    private ChatListAdapter mChatListAdapter;
    /**
     * Latest message cursor; it is replaced after each database change and closed in onDestroy.
     */
    private Cursor mCursor;
    private boolean liveCameraStatus;
    private UserInteractionHandler mListener;



    /**
     * Shared by the typing and credit runnables so that onDestroy can cancel both.
     */
    private Handler mHandler;


    /**
     * Greetings prefilled into the input once the view is set up; one of them is picked at random.
     */
    private String[] DEFAULT_MESSAGES = {"Hii \uD83D\uDE42",
            "How are you? \uD83D\uDE42",
            "Hey! What's up?",
            "Hello", "Hii stranger",
            "Hey ya!",
            "Want to chat?",
            "Who's there?",
            "Hello there",
            "Hiii \uD83D\uDE42",
            "Heyyy \uD83D\uDE42"};


    public ConversationFragment() {
        // Required empty public constructor
    }


    /**
     * Stores all four values as fragment arguments, which survive re-creation of the fragment;
     * onCreate reads them back.
     */
    public static ConversationFragment newInstance(boolean liveCamStatus, boolean developerModeStatus, String matchType, String partnerProfileJson) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putBoolean(LIVE_CAM_PARAM, liveCamStatus);
        args.putBoolean(DEVELOPER_MODE_PARAM, developerModeStatus);
        args.putString(MATCH_TYPE, matchType);
        args.putString(PARTNER_PROFILE, partnerProfileJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: both flags false, and matchType and
        // partnerProfile null.
        if (getArguments() != null) {
            liveCameraStatus = getArguments().getBoolean(LIVE_CAM_PARAM);
            isDeveloperMode = getArguments().getBoolean(DEVELOPER_MODE_PARAM);
            matchType = getArguments().getString(MATCH_TYPE);
            try {
                partnerProfile = new JSONObject(getArguments().getString(PARTNER_PROFILE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Falls back to plain "Stranger" when the age is missing; with an age of 24 the title
        // becomes "Stranger  24", with two spaces.
        String name = "Stranger";
        try {
            name = "Stranger  " + partnerProfile.getInt("age");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mListener.updateTitle(name);
        mEtMessage = view.findViewById(R.id.et_message);
        // Disabling long-click and returning false from onCreateActionMode stop the text selection
        // toolbar from appearing, so copy and paste are not offered.
        mEtMessage.setLongClickable(false);
        mEtMessage.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        mBtnSend = view.findViewById(R.id.btn_send);
        mIvPickImage = view.findViewById(R.id.iv_pick_image);
        mIvPickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Photos unlock only after getPartnerConvoLength reports more than zero.
                    if (((UserInteractionHandler) getActivity()).getPartnerConvoLength() > 0) {
                        callPickImage();
                    } else {
                        Toast.makeText(getActivity(), "It is too early to share picture. Let your chat partner be comfortable with you", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects null text, empty text and text that starts with a line break; "hi\n" is
                // sent, but "\nhi" is not.
                if (mEtMessage.getText() != null && !mEtMessage.getText().toString().equals("") && mEtMessage.getText().toString().indexOf("\n") != 0) {

                    String text = mEtMessage.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The message is stored first, as type 0 with 0 as the third argument, so
                        // that its returned row id can go out as "id" in the socket payload.
                        long returnId = DatabaseHandler.getInstance(getActivity()).insertMessage(0, text, 0, 0);
                        Log.i(TAG, "return id is :" + returnId);
                        jsonObject.put("text", text);
                        jsonObject.put("id", returnId);
                        jsonObject.put("type", 0);
                        mSocketHandler.sendMessage(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Re-queries after the insert so the new row shows; the catch keeps a failed
                    // scroll from skipping the input reset.
                    mCursor = DatabaseHandler.getInstance(getActivity()).selectMessageCursor();
                    mChatListAdapter.changeCursor(mCursor);
                    try {
                        mRvChats.smoothScrollToPosition(mCursor.getCount() - 1);
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                    mEtMessage.setText("");
                }
            }
        });
        mHandler = new Handler();
        // For premium matches, onPremiumMatch fires once, 3000 ms after the view is set up, unless
        // onDestroy removes the callback first.
        if (matchType != null && matchType.equalsIgnoreCase(MATCH_TYPE_PREMIUM)) {
            mHandler.postDelayed(mCreditDeductionRunnable, 1000 * 3);
        }
        mEtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the first change after each quiet period schedules a typing signal; later
                // changes within the 2000 ms window only update the image button.
                if (isReady) {
                    isReady = false;
                    mHandler.postDelayed(mTypingStateRunnable, 1000 * 2);
                }
                // The image button is hidden while the field has text and comes back when the
                // field is emptied.
                if (charSequence.toString().length() > 0) {
                    mIvPickImage.setVisibility(View.GONE);
                } else {
                    mIvPickImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mRvChats = view.findViewById(R.id.rv_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the
        // input.
        linearLayoutManager.setStackFromEnd(true);
        mRvChats.setLayoutManager(linearLayoutManager);
        mRvChats.setItemAnimator(new DefaultItemAnimator());

        mCursor = DatabaseHandler.getInstance(getActivity()).selectMessageCursor();
        mChatListAdapter = new ChatListAdapter(getActivity(), mCursor, this);
        mRvChats.setAdapter(mChatListAdapter);
        mChatListAdapter.changeCursor(mCursor);

        // The popup is bound to the root view so it can take the keyboard's place above
        // mEtMessage.
        emojiPopup = EmojiPopup.Builder.fromRootView(view).build(mEtMessage);

        mBtnEmoji = view.findViewById(R.id.btn_emoji);
        mBtnEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle();
            }
        });

        // Tapping the field closes the emoji panel so the regular keyboard is used.
        mEtMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.dismiss();
            }
        });


        Handler handler = new Handler();
        // Posted so it runs after the current setup finishes; setting the text also fires the
        // TextWatcher, which hides the image button and arms the first typing signal.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // nextInt(length) yields 0 to 10 for the 11 greetings, so the index is always
                // valid.
                int randomNumber = random.nextInt(DEFAULT_MESSAGES.length);
                mEtMessage.requestFocus();
                mEtMessage.setText(DEFAULT_MESSAGES[randomNumber]);
                // Puts the cursor after the greeting so the user can keep typing or send it as is.
                mEtMessage.setSelection(DEFAULT_MESSAGES[randomNumber].length());
                showSoftInput(mEtMessage);
            }
        });

    }


    /**
     * Opens the camera with an output file; if no file could be created, nothing is started.
     */
    private void callPickImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        if (photoFile != null) {
            // The content URI lets the camera app write into the app's private cache directory
            // through the FileProvider.
            Uri photoURI = FileProvider.getUriForFile(getContext(),
                    "velsarel.chatmeet.fileprovider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Each call makes a new, uniquely named temp .jpg in cacheDir/private and records its path in
     * currentPhotoPath, replacing the previous path.
     */
    private File createImageFile() throws IOException {
        File mediaStorageDir = new File(getContext().getCacheDir(), "private");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // Create an image file name
        File image = File.createTempFile("temp", ".jpg", mediaStorageDir);

        currentPhotoPath = image.getAbsolutePath();
        Log.i(TAG, "absolute " + currentPhotoPath);
        return image;
    }


    /**
     * Skipped while the activity is gone or finishing; SHOW_IMPLICIT lets the system decline the
     * request.
     */
    private void showSoftInput(View v) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items fall through to super, so the method returns whatever the base class returns.
        switch (item.getItemId()) {
            case R.id.menu_next:
                handleNextPress();
                break;
            case R.id.menu_report:
                mListener.onReportUser();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces: UserInteractionHandler is checked, and a host
        // without it is rejected with a RuntimeException naming the host, while SocketHandler is
        // cast directly.
        mSocketHandler = (SocketHandler) getActivity();
        if (context instanceof UserInteractionHandler) {
            mListener = (UserInteractionHandler) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement UserInteractionHandler");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }

        // Pending callbacks are removed so neither runnable touches the activity or the socket
        // after destruction.
        if (mCreditDeductionRunnable != null) {
            mHandler.removeCallbacks(mCreditDeductionRunnable);
        }
        mHandler.removeCallbacks(mTypingStateRunnable);
        if (mCursor != null) {
            mCursor.close();
        }

    }

    /**
     * True when the result carries neither a data URI nor clip data, which is how a capture
     * written to EXTRA_OUTPUT comes back; a null intent also counts as true.
     */
    private static boolean isPhoto(Intent data) {
        return data == null || (data.getData() == null && (data.getClipData() == null));
    }

    /**
     * Called by the host with its activity result; any RESULT_OK uploads the file at
     * currentPhotoPath whatever the request code, and other result codes do nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult()>> called " + requestCode);


        if (resultCode == Activity.RESULT_OK) {
            try {
                // Feeds newImageUpload, where a true value together with liveCameraStatus gives
                // type 2.
                isCamera = isPhoto(data);
                newImageUpload(new File(currentPhotoPath), isCamera);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Last result of isPhoto, kept for the type choice in newImageUpload.
     */
    private boolean isCamera = false;


    /**
     * Expects JSON with "text", "type" and "id"; a missing key throws JSONException, which is
     * logged and stops both the insert and the read receipt.
     */
    public void handleEventMessage(String message) {
        try {
            JSONObject receivedMessage = new JSONObject(message);
            Log.i(TAG, "message" + receivedMessage.getString("text"));
            final String msgText = receivedMessage.getString("text");
            final int msgType = receivedMessage.getInt("type");
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The insert and the cursor swap run on the UI thread; the third argument
                        // is 1 here, against 0 for the fragment's own sends.
                        if (getActivity() != null) {
                            DatabaseHandler.getInstance(getActivity()).insertMessage(msgType, msgText, 1, 0);
                            mCursor = DatabaseHandler.getInstance(getActivity()).selectMessageCursor();
                            mChatListAdapter.changeCursor(mCursor);
                            try {
                                mRvChats.smoothScrollToPosition(mCursor.getCount() - 1);
                            }catch (IllegalArgumentException e){
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }

            // The read receipt goes out on the calling thread, even when the activity is finishing
            // and the message was therefore not stored.
            if (mSocketHandler != null) {
                mSocketHandler.sendReadReceipt(receivedMessage.getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps the receipt type to a status: "sent" gives 1, "delivery" gives 2, and any other string
     * leaves 0; the row named by "messageid" gets that status.
     */
    public void handleEventReceipt(String message) {
        try {
            JSONObject receivedMessage = new JSONObject(message);
            final int id = receivedMessage.getInt("messageid");

            String typeString = receivedMessage.getString("type");
            int status = 0;
            if (typeString.equals("sent")) {
                status = 1;
            } else if (typeString.equals("delivery")) {
                status = 2;
            }
            // The update is written on the calling thread; only the cursor swap moves to the UI
            // thread.
            DatabaseHandler.getInstance(getActivity()).updateMessageReadStatus(id, status);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        mCursor = DatabaseHandler.getInstance(getActivity()).selectMessageCursor();
                        mChatListAdapter.changeCursor(mCursor);

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before leaving; yes calls onUserLeaveChat, and any exception while
     * building or showing the dialog is only logged.
     */
    public void handleBackPress() {
        AlertDialog.Builder builder = null;
        try {
            builder = new AlertDialog.Builder(getActivity())
                    .setTitle("Leave?")
                    .setMessage("Are you sure you want Leave chat?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without an activity, the positive button leaves the dialog
                            // undismissed.
                            if (getActivity() != null) {
                                ((UserInteractionHandler) getActivity()).onUserLeaveChat();

                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleNextPress() {
        // The keyboard is closed first so it does not cover the dialog.
        hideSoftInput();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Next Stranger?")
                .setMessage("Are you sure you want Leave this chat & connect to new stranger?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed either way, but onUserNext is called only while
                        // the activity is alive and not finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((UserInteractionHandler) getActivity()).onUserNext();

                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    private void hideSoftInput() {
        // Hides the keyboard only when some view in the activity holds focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Marks the row as uploading and runs a fresh upload task; passing false for newUpload skips
     * the auto-scroll.
     */
    @Override
    public void onRetryUpload(String filePath, long messageId, int type) {
        DatabaseHandler.getInstance(getActivity()).updateMediaStatus(messageId, ChatListAdapter.CURRENT_MEDIA_UPLOADING);
        Log.i(TAG, "retrying  " + messageId);
        new ImageUploadTask(new File(filePath), messageId, type, false).execute();
    }

    @Override
    public void onReportImage(long id) {
        mListener.onReportUser();
    }

    /**
     * Type is 1 by default and 2 when live camera is on and the image was captured:
     * liveCameraStatus true with isImageCaptured true gives 2, and true with false gives 1;
     * developer mode forces 2 either way.
     */
    private void newImageUpload(File imageFile, boolean isImageCaptured) {
        int type = 1;
        if (liveCameraStatus && isImageCaptured) {
            type = 2;
        }

        if (isDeveloperMode) {
            type = 2;
        }
        // The row's text is the local file path, and its returned id doubles as the upload's
        // message id.
        long uniqueUploadId = DatabaseHandler.getInstance(getActivity()).insertMessage(type, imageFile.getAbsolutePath(), 0, 0);

        Log.i(TAG, "initially it is " + uniqueUploadId);
        new ImageUploadTask(imageFile, uniqueUploadId, type, true).execute();
    }


    /**
     * Blocking network call, used here only from doInBackground; it posts the file as image/jpeg
     * in a multipart form with the auth token and message id, using 60-second connect and read
     * timeouts.
     */
    public String request(File file, long messageId) throws IOException {
        int timeout = 60;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();

        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JPEG, file);

// Build the request parameters
        RequestBody data = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", RandomClass.mSharedPreference.getAuthToken())
                .addFormDataPart("messageid", String.valueOf(messageId))
                .addFormDataPart("post_image", "xyz.png", requestBody)
                .build();

        Request request = new Request.Builder()
                .url(imageUploadUrl)
                .post(data)
                .build();

        Response response = client.newCall(request).execute();
        System.out.println("response is" + response.code());

        // Non-2xx responses are closed and turned into an IOException, which the task maps back to
        // the to-upload status.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // Headers are only printed.
        Headers responseHeaders = response.headers();
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
        }

        // The body is read fully as a string; the task parses "messageid" and "filename" from it.
        return response.body().string();
    }


    /**
     * Runs compression and upload off the UI thread; the Uri parameters are not used, and the row
     * ends as CURRENT_MEDIA_UPLOADED on success or CURRENT_MEDIA_TO_UPLOAD on any exception.
     */
    private class ImageUploadTask extends AsyncTask<Uri, Void, Void> {
        File mImageFile;
        long messageId = 0;
        int mType;

        public ImageUploadTask(File file, long id, int type, boolean newUpload) {
            mImageFile = file;
            messageId = id;
            mType = type;
            // The constructor runs on the caller's thread, so the new or retried row shows its
            // state before the background work starts; a new upload also scrolls to that row.
            mCursor = DatabaseHandler.getInstance(getActivity()).selectMessageCursor();
            mChatListAdapter.changeCursor(mCursor);
            if (newUpload) {
                mRvChats.smoothScrollToPosition(mCursor.getCount() - 1);
            }
        }

        @Override
        protected Void doInBackground(Uri... uris) {
            try {

                // Quality-50 recompression shrinks the file before sending; a compression failure
                // lands in the catch and marks the row for retry.
                File compressedFile = new Compressor(getActivity()).setQuality(50).compressToFile(mImageFile);

                String responseUpload = request(compressedFile, messageId);
                // Marked uploaded as soon as the HTTP call succeeds and before the response is
                // parsed; a malformed response is only logged, and the row keeps this status.
                DatabaseHandler.getInstance(getActivity()).updateMediaStatus(messageId, ChatListAdapter.CURRENT_MEDIA_UPLOADED);

                try {
                    JSONObject jsonObject = new JSONObject(responseUpload);
                    // The server's messageid is read with getInt, then widened to long.
                    long newId = jsonObject.getInt("messageid");
                    Log.i(TAG, "upload response it is " + newId);
                    String filename = jsonObject.getString("filename");

                    JSONObject uploadMessage = new JSONObject();
                    try {

                        // The peer gets the server filename, not the local path, together with the
                        // server's id and the same type.
                        uploadMessage.put("text", filename);
                        uploadMessage.put("id", newId);
                        uploadMessage.put("type", mType);
                        mSocketHandler.sendMessage(uploadMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }



            } catch (IOException e) {
                e.printStackTrace();
                // Network failures and any other exception both return the row to the to-upload
                // state.
                DatabaseHandler.getInstance(getActivity()).updateMediaStatus(messageId, ChatListAdapter.CURRENT_MEDIA_TO_UPLOAD);
            } catch (Exception e) {
                e.printStackTrace();
                DatabaseHandler.getInstance(getActivity()).updateMediaStatus(messageId, ChatListAdapter.CURRENT_MEDIA_TO_UPLOAD);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Runs on the UI thread after the background work so the final status shows.
                mCursor = DatabaseHandler.getInstance(getActivity()).selectMessageCursor();
                mChatListAdapter.changeCursor(mCursor);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Posted only for premium matches; the checks skip the callback if the fragment has left its
     * activity by the time it runs.
     */
    Runnable mCreditDeductionRunnable = new Runnable() {
        @Override
        public void run() {
            //credit deduction
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                ((UserInteractionHandler) getActivity()).onPremiumMatch();
            }
        }
    };

    Runnable mTypingStateRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-arms the throttle before sending, so the next keystroke can schedule the
            // following signal.
            isReady = true;
            mSocketHandler.sendTyping();
        }
    };

}
