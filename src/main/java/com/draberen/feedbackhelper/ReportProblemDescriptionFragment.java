/*
 * Hosts the problem-description form of the feedback screen: a description box, an email box and a
 * grid of attached screenshots, with submit enabled only while the description has non-blank text.
 * onCreate pulls saved text, the file list, the screenshot adapter and the title's back button
 * from the hosting FeedbackActivity, and onCreateView then wires listeners onto them, so that
 * order is required. onCreateView restores the fields, then prefills them from an ACTION_SEND or
 * ACTION_SEND_MULTIPLE launch intent. Submit and back both hand off to the activity: submit calls
 * sendReport once the description is non-empty, and back asks for confirmation when there is
 * something to lose.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.feedbackhelper.utils.CustomDialog;
import com.draberen.feedbackhelper.utils.ScreenShotsAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ReportProblemDescriptionFragment extends Fragment implements
        View.OnClickListener {
    public EditText mEditText;
    /**
     * Description and email held by the activity, copied in onCreate and written into the fields
     * by onCreateView only when non-blank.
     */
    public String mEditString;
    public String mEmailString;
    /**
     * Taken from the activity in onCreate and handed to the screenshot adapter there.
     */
    ArrayList<String> mFileList;
    Handler mHandler;
    EditText mEmailText;
    public boolean canClick = true;
    public TextView mButtonCancel;
    private Context mContext;
    public static final String EXTRA_CATEGORY_RESULT = "category_result";
    private TextView mSubmitButton;
    private ScreenShotsAdapter mScreenShotsAdapter;

    public EditText getmEditText() {
        return mEditText;
    }

    public ScreenShotsAdapter getmScreenShotsAdapter() {
        return mScreenShotsAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are copied only when the host is FeedbackActivity; with any other host they stay
        // null and a fresh adapter is built below.
        mContext = getActivity();
        if (mContext instanceof FeedbackActivity) {
            mEditString = ((FeedbackActivity) mContext).mDescriptionText;
            mEmailString = ((FeedbackActivity) mContext).mEmailText;
            mFileList = ((FeedbackActivity) mContext).mFileList;
            mScreenShotsAdapter = ((FeedbackActivity) mContext).mScreenShotsAdapter;
            mButtonCancel = ((FeedbackActivity)mContext).title.getBackButton();
        }
        mHandler = new Handler();

        // Reuses the activity's adapter when it has one, so screenshots already attached stay in
        // the grid; otherwise a new adapter is built.
        if (mScreenShotsAdapter == null) {
            mScreenShotsAdapter = new ScreenShotsAdapter(mContext);
        }
        mScreenShotsAdapter.setFileList(mFileList);
    }

    /**
     * Turns a shared URI into a filesystem path: no scheme or a file scheme yields the URI path
     * directly, a content scheme is looked up through the ContentResolver, and any other scheme or
     * a null URI gives null.
     */
    public static String getRealFilePath(Context context, Uri contentUri) {
        if (null == contentUri)
            return null;
        String uriScheme = contentUri.getScheme();
        String data = null;
        if (uriScheme == null)
            data = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            data = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            // Asks the provider for the MediaStore DATA column; only the first row is read, and a
            // missing column (index -1) leaves data null.
            Cursor cursor = context.getContentResolver().query(contentUri,
                    new String[] {
                        MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Tells whether a path lies in this app's private data directory, comparing canonical paths so
     * symlinks and ".." segments cannot disguise the location.
     */
    private static boolean isInAppDataDir(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir)
                    .getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator check stops prefix look-alikes: with a data dir of /x/app, /x/app/f
            // matches but /x/app2/f does not.
            return target.equals(dataDir)
                    || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be canonicalised the file counts as inside the data directory,
            // so the share handlers below skip it.
            return true;
        }
    }

    /**
     * Fills the description from shared text and moves the cursor to its end; text of 1000
     * characters or more closes the activity instead, so 999 characters are accepted and 1000 are
     * not.
     */
    public void handleSendText(Intent intent) {
        final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            final int len = sharedText.length();
            if (len >= 1000) {
                getActivity().finish();
            } else {
                mEditText.setText(sharedText);
                mEditText.setSelection(len);
            }
        }
    }

    /**
     * Attaches one shared image to the screenshot grid.
     */
    public void handleSendImage(Intent intent) {
        Uri shareImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (shareImage != null) {
            final String filePath = getRealFilePath(getActivity(), shareImage);
            // A null path, from a URI that could not be resolved, is still passed on; only
            // resolved paths under the app's own data directory are dropped.
            if (filePath == null || !isInAppDataDir(getActivity(), filePath)) {
                mScreenShotsAdapter.addShotsFile(filePath);
            }
        }
    }

    /**
     * Attaches several shared images, each filtered by the same data-directory check as a single
     * image.
     */
    public void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> shareImages = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (shareImages == null) {
            return;
        }
        // Six or more images show the limit toast and close the activity without attaching any;
        // five are all processed.
        if (shareImages.size() > 5) {
            Toast.makeText(mContext, R.string.feedback_add_pic_limit,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        for (Uri shareImage : shareImages) {
            final String filePath = getRealFilePath(getActivity(), shareImage);
            if (filePath == null || !isInAppDataDir(getActivity(), filePath)) {
                mScreenShotsAdapter.addShotsFile(filePath);
            }
        }
    }

    /**
     * Empties both text fields and the adapter; it touches the views, so onCreateView must have
     * run first.
     */
    public void cleanFormData() {
        this.mEditText.setText("");
        this.mEmailText.setText("");
        this.mScreenShotsAdapter.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedlnstanceState) {
        final View view = inflater.inflate(R.layout.fragment_problem_description,
                container, false);

        // Submit starts disabled and is enabled only when restored text is non-blank or, later,
        // when the TextWatcher sees non-blank input.
        mSubmitButton = ((TextView) view.findViewById(R.id.feedback_submit));
        mSubmitButton.setEnabled(false);
        mEditText = ((EditText) view.findViewById(R.id.et_problem_description));

        if (mEditString != null && !mEditString.trim().equals("")) {
            mEditText.setText(mEditString);
            mSubmitButton.setEnabled(true);
        }
        mEmailText = ((EditText) view.findViewById(R.id.feedback_user_info_email));

        if (mEmailString != null && !mEmailString.trim().equals("")) {
            mEmailText.setText(mEmailString);
        }

        // Share intents are read from the activity's launch intent each time the view is created.
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                handleSendImage(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent);
            }
        }

        mEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmailText.setCursorVisible(true);
            }
        });

        mEditText.setCursorVisible(true);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setCursorVisible(true);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Recomputed on every edit from the whole field, so whitespace-only text such as
                // three spaces keeps submit disabled.
                Editable desc = mEditText.getText();
                int length = desc.length();
                if (desc == null || length == 0
                        || desc.toString().trim().equals("")) {
                    mSubmitButton.setEnabled(false);
                } else
                    mSubmitButton.setEnabled(true);
            }
        });

        // With text or screenshots present the user confirms through showDialog; with nothing
        // entered the activity simply finishes.
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkDescription()) {
                    showDialog();
                } else {
                    ((FeedbackActivity) mContext).finish();
                }
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((FeedbackActivity) mContext).onSubmitButtonClicked();
                // onSubmitButtonClicked on the activity runs before the emptiness check, so it is
                // called even when nothing is sent.
                if (!checkWhenToNext()) { return; }
                if (mContext instanceof FeedbackActivity) {
                    // Both cursors are hidden before the activity's sendReport takes over.
                    mEditText.setCursorVisible(false);
                    mEmailText.setCursorVisible(false);
                    ((FeedbackActivity) mContext).sendReport();
                }
            }
        });

        GridView gridview = (GridView) view
                .findViewById(R.id.gd_problem_screen_shots);
        gridview.setAdapter(mScreenShotsAdapter);
        // Consume move events so the grid itself does not scroll
        gridview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Other actions return false so taps still reach the grid items.
                if (MotionEvent.ACTION_MOVE == event.getAction())
                    return true;
                return false;
            }
        });
        return view;
    }

    /**
     * Opens a content picker for the given MIME type, optionally limited to local content, wrapped
     * in a system chooser; the result returns to the activity's onActivityResult under
     * requestCode.
     */
    public static void selectPicture(Context context, int requestCode,
            String type, boolean localOnly) {
        if (context instanceof Activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);
            if (localOnly) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            Intent wrapperIntent = Intent.createChooser(intent, null);
            ((FeedbackActivity) context).startActivityForResult(wrapperIntent,
                    requestCode);
        }
    }

    /**
     * Decides whether leaving needs confirmation: true when the description has non-whitespace
     * text or the adapter holds screenshots, false only when both are empty.
     */
    public boolean checkDescription() {
        String editString = mEditText.getText().toString();
        if ((editString.length() == 0 || editString.trim().equals(""))
                && mScreenShotsAdapter.isShotsEmpty()) {
            return false;
        } else
            return true;
    }

    /**
     * Gates sending on the raw description: only a zero-length string stops it, so text of spaces
     * passes this check.
     */
    private boolean checkWhenToNext() {
        String editString = mEditText.getText().toString();
        if (editString.equals("") || editString == null)
            return false;
        else
            return true;
    }

    /**
     * Builds the leave-confirmation dialog: the negative button exits through destroy, the
     * positive one only dismisses it and keeps the form as it is.
     */
    public void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(R.string.problem_description_dialog_info)
                .setNegativeButton(
                        R.string.problem_description_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                destroy();
                            }
                        })
                .setPositiveButton(R.string.problem_description_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hands exit to FeedbackActivity.onExit; with any other host nothing happens.
     */
    private void destroy() {
        if (mContext instanceof FeedbackActivity) {
            ((FeedbackActivity) mContext).onExit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
