/*
 * Shows a preview image and lets the user share or save a separate image file; both paths arrive
 * as Intent extras. onCreate reads the extras, binds the title bar buttons and loads the preview.
 * The share and save buttons each run onSaveImageCompleteTask synchronously on the UI thread
 * against mFileToShare. mFileSaved links saving and cleanup: it is set when a save succeeds,
 * carried across recreation in the saved instance state, and read in onDestroy to decide whether
 * the shared file is kept.
 */
package com.draberen.smarthome.app.airpurifier;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libshare.appshare.ShareDialog;

import java.io.File;

public class ShareCenterActivity extends AppCompatActivity {
    /**
     * This is the Bundle key under which mFileSaved survives activity recreation.
     */
    private static final String STATE_FILE_SAVED = "STATE_FILE_SAVED";
    private String mFileToShare;
    private String mFileToShow;
    /**
     * Becomes true once the share file has been saved, which stops onDestroy from deleting it.
     */
    private boolean mFileSaved;

    private Context mContext;

    private TextView mTitleBarBtnBack;
    private ImageView mShareContent;

    /**
     * The scanner is created on the first save and reused afterwards.
     */
    private SingleFileScanner mScanner;

    private View mTitleBarBtnShare;
    private View mTitleBarBtnSave;

    // Either opens the share dialog for the file, or keeps the file and adds it to the media store.
    private class onSaveImageCompleteTask implements Runnable {
        /**
         * true selects the save path and false the share path.
         */
        boolean save;
        File file;


        public onSaveImageCompleteTask(boolean save, File file) {
            this.save = save;
            this.file = file;
        }

        @Override
        public void run() {
            if (!save) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                ShareDialog mShareDialog = new ShareDialog(mContext, ShareDialog.ShareType.IMAGE, null, Uri.fromFile(file).toString());
                mShareDialog.show();
            } else {
                // Saving a file that does not exist changes no state and shows no toast.
                if (file.exists()) {
                    mFileSaved = true;
                    scanPhoto(file);
                    ToastShowUtil.showSingleSmartisanToast(mContext, R.string.save_successful, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Restores the saved flag; a fresh launch with a null bundle starts unsaved.
        mFileSaved = savedInstanceState != null && savedInstanceState.getBoolean(STATE_FILE_SAVED);
        setContentView(R.layout.share_center_activity);
        // Order matters: the paths must be read before initView decodes the preview, and findView
        // must bind the views before initView attaches listeners to them.
        initParams();
        findView();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FILE_SAVED, mFileSaved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both files are kept while the activity is only being recreated. On finishing, the shared
        // file is removed unless the user saved it, and the preview file is always removed.
        if (isFinishing()) {
            if (!mFileSaved) {
                deleteFile(mFileToShare);
            }

            deleteFile(mFileToShow);
        }

        // Image resources are released on every destroy, including one that only recreates the
        // activity.
        AndroidUtil.releaseImageViewResouce(mShareContent);

    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitModule(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) return false;
        return file.delete();
    }

    private void initParams() {
        Intent intent = getIntent();
        mFileToShare = intent.getStringExtra("EXTRA_FILE_TO_SHARE");
        mFileToShow = intent.getStringExtra("EXTRA_FILE_TO_SHOW");
    }

    private void findView() {
        mTitleBarBtnBack = (TextView) findViewById(R.id.main_title_bar_btn_left);
        mTitleBarBtnShare = findViewById(R.id.main_title_bar_icon_share);
        mTitleBarBtnSave = findViewById(R.id.main_title_bar_icon_save);
        mShareContent = (ImageView) findViewById(R.id.share_content);
    }

    private void initView() {
        initTitleBar();
        // Decodes the preview once just to read its pixel height, so the ImageView is at least as
        // tall as the image. The drawable is then loaded separately from the same path.
        int height = BitmapFactory.decodeFile(mFileToShow).getHeight();
        mShareContent.setMinimumHeight(height);
        mShareContent.setImageDrawable(BitmapDrawable.createFromPath(mFileToShow));
    }

    private void initTitleBar() {
        mTitleBarBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBarBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task runs directly on the click, so the share dialog opens at once.
                new onSaveImageCompleteTask(false, new File(mFileToShare)).run();
            }
        });

        mTitleBarBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving targets the share file, not the preview file. This makes it the file
                // whose deletion mFileSaved prevents.
                new onSaveImageCompleteTask(true, new File(mFileToShare)).run();
            }
        });
    }

    /**
     * Hands the file to SingleFileScanner, which is built from the application context rather than
     * the activity.
     */
    public void scanPhoto(File imageFileName) {
        if (mScanner == null) {
            mScanner = new SingleFileScanner(getApplicationContext());
        }
        mScanner.scan(imageFileName);
    }

}
