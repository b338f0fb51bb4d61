/*
 * Displays an image decoded from one file path and lets the user share or save the image at a
 * second path, both passed as intent extras by start(). onCreate restores the saved flag, reads
 * both paths, binds the title-bar views and the image view, then wires the buttons. Share and Save
 * both run the inner task synchronously on the UI thread. Share opens an image-only share dialog
 * built around the file's URI. Save marks the file as kept and hands it to a lazily created
 * scanner. When the activity is destroyed while finishing, the displayed file is deleted, and the
 * shared file is deleted too unless it was saved.
 */
package com.draberen.smarthome.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.share.ShareDialog;
import com.draberen.common.share.sharedata.ShareInfos;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libshare.R;

import java.io.File;

/**
 * Shows one image file and offers share and save actions on a second file. Both files are
 * temporary: the activity deletes them when it is destroyed while finishing, unless the user saved
 * the shared one.
 */
public class ShareCenterActivity extends AppCompatActivity {

  /**
   * The extras carry full file paths, not names; STATE_FILE_SAVED stores the save flag in the
   * instance state.
   */
  private static final String EXTRA_FILE_TO_SHARE = "EXTRA_FILE_TO_SHARE";
  private static final String EXTRA_FILE_TO_SHOW = "EXTRA_FILE_TO_SHOW";
  private static final String STATE_FILE_SAVED = "STATE_FILE_SAVED";

  private Context mContext;

  private TextView mTitleBarBtnBack;
  private View mTitleBarBtnShare;
  private View mTitleBarBtnSave;

  private ImageView mShareContent;
  private String mFileToShare;
  private String mFileToShow;

  /**
   * Set to true only when Save runs on a file that exists; it is persisted in onSaveInstanceState
   * so that a recreated activity still keeps the file.
   */
  private boolean mFileSaved;

  /**
   * Created on the first save and reused for later ones, built on the application context.
   */
  private SingleFileScanner mScanner;


  /**
   * The context is cast to Activity after startActivity, so a non-Activity context throws
   * ClassCastException once the start request is already made.
   */
  public static void start(Context context, String fileToShare, String fileToShow) {
    Intent intent = new Intent(context,
        ShareCenterActivity.class);
    intent.putExtra(EXTRA_FILE_TO_SHARE, fileToShare);
    intent.putExtra(EXTRA_FILE_TO_SHOW, fileToShow);
    context.startActivity(intent);
    ActivitySwitchUtil.enterModule((Activity) context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.mContext = this;
    mFileSaved = savedInstanceState != null && savedInstanceState.getBoolean(STATE_FILE_SAVED);
    setContentView(R.layout.share_center_activity);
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
    // Both files are kept while the activity is only being recreated. On finishing, pressing Save is
    // the only thing that keeps the shared file; the displayed file is always deleted.
    if (isFinishing()) {
      if (!mFileSaved) {
        deleteFile(mFileToShare);
      }
      deleteFile(mFileToShow);
    }
    // This runs on every destroy, including recreation, unlike the file deletion above it.
    AndroidUtil.releaseImageViewResouce(mShareContent);
  }

  @Override
  public void finish() {
    super.finish();
    // The exit transition runs after finish(), pairing with enterModule in start().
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
  public boolean deleteFile(String filePath) {
    File file = new File(filePath);
    if (file.exists()) {
      return file.delete();
    } else {
      return false;
    }
  }


  private void initParams() {
    Intent sintent = getIntent();
    mFileToShare = sintent.getStringExtra(EXTRA_FILE_TO_SHARE);
    mFileToShow = sintent.getStringExtra(EXTRA_FILE_TO_SHOW);
  }

  private void findView() {
    mTitleBarBtnBack = (TextView) findViewById(R.id.main_title_bar_btn_left);
    mTitleBarBtnShare = findViewById(R.id.main_title_bar_icon_share);
    mTitleBarBtnSave = findViewById(R.id.main_title_bar_icon_save);
    mShareContent = (ImageView) findViewById(R.id.share_content);
  }

  private void initView() {
    initTitleBar();
    // The first decode is used only for its pixel height, which becomes the view's minimum height;
    // the image itself is loaded a second time from the same path as a drawable.
    Bitmap b = BitmapFactory.decodeFile(mFileToShow);
    mShareContent.setMinimumHeight(b.getHeight());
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
        // run() is called directly rather than posted, so the dialog is built on the click's UI
        // thread.
        new onSaveImageCompleteTask(false, new File(mFileToShare)).run();
      }
    });

    mTitleBarBtnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new onSaveImageCompleteTask(true, new File(mFileToShare)).run();
      }
    });
  }

  public void scanPhoto(File imageFile) {
    if (mScanner == null) {
      mScanner = new SingleFileScanner(getApplicationContext());
    }
    mScanner.scan(imageFile);
  }

  /**
   * Both buttons share this task, and the save flag chooses between the share branch and the save
   * branch.
   */
  private class onSaveImageCompleteTask implements Runnable {

    boolean save;
    File file;

    public onSaveImageCompleteTask(boolean b, File file) {
      this.save = b;
      this.file = file;
    }

    @Override
    public void run() {
      if (!save) {
        ShareInfos infos = new ShareInfos(
            null,
            Uri.fromFile(file).toString(),
            null,
            null,
            null,
            null,
            null,
            null,
            "YOUR_WECHAT_APP_ID");

        ShareDialog dialog = new ShareDialog(ShareCenterActivity.this, ShareDialog.ShareType.ONLY_IMG,
            infos);
        dialog.show();
      } else {
        // A missing file does nothing: there is no flag, no scan and no toast. Saving does not
        // copy the file; it only stops onDestroy from deleting it and passes it to the scanner.
        if (file.exists()) {
          mFileSaved = true;
          scanPhoto(file);
          ToastShowUtil.showSingleSmartisanToast(mContext, R.string.save_successful, Toast.LENGTH_SHORT);
        }
      }
    }
  }

}
