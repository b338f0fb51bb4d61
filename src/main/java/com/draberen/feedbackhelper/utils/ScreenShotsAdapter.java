/*
 * Backs the screenshot grid with mFileList: getCount adds one trailing cell while there is room,
 * getItem returns null for that cell, and getView shows the null item as the add button and the
 * others as scaled-down bitmaps. addShotsFile, clear and the tap-to-remove listener change the
 * list and refresh the grid.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.feedbackhelper.R;
import com.draberen.feedbackhelper.ReportProblemDescriptionFragment;

import java.util.ArrayList;

/**
 * Screenshot cells of a report, then one "add" cell while fewer than MAX_SHOTS are attached.
 * Tapping a screenshot removes it; tapping "add" lets the user pick an image.
 */
public class ScreenShotsAdapter extends BaseAdapter {
    public static final int MAX_SHOTS = 5;
    private final Context mContext;
    private ArrayList<String> mFileList = new ArrayList<>();

    public ScreenShotsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, so the screen that owns it sees the same files.
     */
    public void setFileList(ArrayList<String> fileList) {
        // A null list keeps the current one but still refreshes.
        if (fileList != null) {
            mFileList = fileList;
        }
        notifyDataSetChanged();
    }

    public void addShotsFile(String path) {
        // Null paths and duplicates are ignored; with MAX_SHOTS already attached, a toast explains
        // the limit and nothing is added.
        if (path == null || mFileList.contains(path)) {
            return;
        }
        if (mFileList.size() >= MAX_SHOTS) {
            Toast.makeText(mContext, R.string.feedback_add_pic_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        mFileList.add(path);
        notifyDataSetChanged();
    }

    public void clear() {
        mFileList.clear();
        notifyDataSetChanged();
    }

    public boolean isShotsEmpty() {
        return mFileList.isEmpty();
    }

    @Override
    public int getCount() {
        // E.g. 3 files give 4 cells, the last being add; 5 files give 5 cells and no add cell.
        return mFileList.size() < MAX_SHOTS ? mFileList.size() + 1 : mFileList.size();
    }

    @Override
    public String getItem(int position) {
        return position < mFileList.size() ? mFileList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is reused, so its image and listener are reset below for whichever item it
        // now shows.
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.feedback_screen_shot_item, parent, false));
        final String path = getItem(position);
        if (path == null) {
            view.setImageResource(R.drawable.feedback_add_screen_shot);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the picker with the request code that
                    // FeedbackActivity.onActivityResult checks for.
                    ReportProblemDescriptionFragment.selectPicture(mContext,
                            FeedbackActivity.REQUEST_PICK_IMAGE, "image/*", true);
                }
            });
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, a sixteenth of the pixels, which is
            // enough for a thumbnail.
            options.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeFile(path, options));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing by path is exact, since addShotsFile rejects duplicates.
                    mFileList.remove(path);
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }
}
