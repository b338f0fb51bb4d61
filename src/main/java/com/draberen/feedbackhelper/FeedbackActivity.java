/*
 * Collects and sends one feedback form: onSubmitButtonClicked copies the fragment's fields into
 * mDescriptionText and mEmailText, then sendReport validates the e-mail, zips the text and the
 * files of mFileList, wraps it all in a ComplainReport and hands it to ReportSender behind a
 * progress dialog. sendReport reads those fields, so it depends on onSubmitButtonClicked having
 * run first. onUploadFinished closes the dialog and, only on success, clears the form and
 * finishes; images the user picks arrive through onActivityResult into mScreenShotsAdapter.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.draberen.feedbackhelper.upload.ReliableUploader;
import com.draberen.feedbackhelper.upload.ReportSender;
import com.draberen.feedbackhelper.upload.UploadWorker;
import com.draberen.feedbackhelper.utils.ComplainReport;
import com.draberen.feedbackhelper.utils.ScreenShotsAdapter;
import com.draberen.feedbackhelper.utils.Title;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Feedback screen: hosts ReportProblemDescriptionFragment (also for text and images sent to the
 * app) and sends the report (the text, the e-mail, and a zip of the text and the screenshots)
 * through ReportSender. The form's values live here, so they outlive the fragment.
 */
public class FeedbackActivity extends Activity implements UploadWorker {
    /**
     * Request code that onActivityResult matches; ScreenShotsAdapter starts the image picker with
     * it.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    private static final String EXTRA_APP_NAME = "app_name";
    private static final String EXTRA_PACKAGE_NAME = "package_name";

    public Title title;
    public String mDescriptionText;
    public String mEmailText;
    public ArrayList<String> mFileList = new ArrayList<>();
    public ScreenShotsAdapter mScreenShotsAdapter;
    private ReportProblemDescriptionFragment mFragment;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        title = (Title) findViewById(R.id.feedback_title);
        title.setBackButtonTextByIntent(getIntent());
        mScreenShotsAdapter = new ScreenShotsAdapter(this);
        // On recreation the fragment manager has already restored the fragment, so one is added
        // only when none is found; adding every time would stack a second copy in the container.
        mFragment = (ReportProblemDescriptionFragment) getFragmentManager().findFragmentById(R.id.feedback_fragment_container);
        if (mFragment == null) {
            mFragment = new ReportProblemDescriptionFragment();
            getFragmentManager().beginTransaction().add(R.id.feedback_fragment_container, mFragment).commit();
        }
    }

    /**
     * Takes the form's text and e-mail, on every tap of submit.
     */
    public void onSubmitButtonClicked() {
        mDescriptionText = mFragment.mEditText.getText().toString();
        mEmailText = mFragment.mEmailText.getText().toString().trim();
    }

    /**
     * The e-mail may be left empty; one that is given must be well formed.
     */
    public void sendReport() {
        // An empty or null e-mail passes; only a non-empty one that fails the platform pattern
        // stops the send, with a toast.
        if (!TextUtils.isEmpty(mEmailText) && !Patterns.EMAIL_ADDRESS.matcher(mEmailText).matches()) {
            Toast.makeText(this, R.string.feedback_email_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        String appName = getIntent().getStringExtra(EXTRA_APP_NAME);
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        File zip;
        try {
            zip = zipReport(mDescriptionText, mEmailText, mFileList);
        } catch (IOException e) {
            Toast.makeText(this, R.string.feedback_send_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        // The extras name the app the report is about; without them the report falls back to this
        // app's own label and package name.
        ComplainReport report = new ComplainReport(mDescriptionText, mEmailText,
                appName == null ? String.valueOf(getApplicationInfo().loadLabel(getPackageManager())) : appName,
                packageName == null ? getPackageName() : packageName, mFileList, zip.getAbsolutePath());
        // Not cancelable, so the user waits for the result; onUploadFinished dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.feedback_sending), true, false);
        new ReportSender(new ReliableUploader(this), this).sendReport(report);
    }

    private File zipReport(String text, String email, ArrayList<String> files) throws IOException {
        File zip = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("report.txt"));
            // report.txt holds the text on its first line and the e-mail, or an empty line, on the
            // second.
            out.write((text + "\n" + (email == null ? "" : email) + "\n").getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            HashSet<String> names = new HashSet<>();
            names.add("report.txt");
            for (String path : files) {
                String name = new File(path).getName();
                // Entry names must be unique in a zip, so a clash is retried with a growing
                // prefix; e.g. two shot.png files give shot.png and 1_shot.png, and report.txt is
                // reserved up front.
                for (int i = 1; !names.add(name); i++) {
                    name = i + "_" + new File(path).getName();
                }
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(path)) {
                    // Copies the file in 8 KB chunks until read has no more bytes;
                    // try-with-resources closes each input and then the zip, even when a read
                    // fails.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return zip;
    }

    @Override
    public void onUploadFinished(Result result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result == Result.SUCCESSFUL) {
            Toast.makeText(this, R.string.feedback_send_success, Toast.LENGTH_SHORT).show();
            // Only a successful send clears the form; on failure the fields stay, so the user can
            // submit again.
            mFragment.cleanFormData();
            finish();
        } else {
            Toast.makeText(this, R.string.feedback_send_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves without sending; the form is dropped.
     */
    public void onExit() {
        mDescriptionText = null;
        mEmailText = null;
        mScreenShotsAdapter.clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick with data adds a file; getRealFilePath turns the returned URI into
        // a path, which addShotsFile ignores when null or already attached.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            mScreenShotsAdapter.addShotsFile(ReportProblemDescriptionFragment.getRealFilePath(this, data.getData()));
        }
    }
}
