package com.draberen.feedbackhelper.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One feedback report: the user's text and e-mail, the app it is about, and the zip (logPath)
 * holding the text and the screenshots. The server's upload id is kept once the report is created,
 * so a retry sends the file to the same report.
 */
public class ComplainReport {
    private final String mDescription;
    private final String mEmail;
    private final String mAppName;
    private final String mPackageName;
    private final List<String> mScreenShots;
    private final String mLogPath;
    private String mUploadId;

    public ComplainReport(String description, String email, String appName, String packageName,
                          List<String> screenShots, String logPath) {
        mDescription = description;
        mEmail = email;
        mAppName = appName;
        mPackageName = packageName;
        mScreenShots = new ArrayList<>(screenShots);
        mLogPath = logPath;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public List<String> getScreenShots() {
        return mScreenShots;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public String getUploadId() {
        return mUploadId;
    }

    public void smartisanloadId(String uploadId) {
        mUploadId = uploadId;
    }
}
