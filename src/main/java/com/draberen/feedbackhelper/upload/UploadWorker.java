package com.draberen.feedbackhelper.upload;

/**
 * Told on the main thread how the upload of one report ended.
 */
public interface UploadWorker {

    enum Result {
        SUCCESSFUL, FAILED
    }

    void onUploadFinished(Result result);
}
