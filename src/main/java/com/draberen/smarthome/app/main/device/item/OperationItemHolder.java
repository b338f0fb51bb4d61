package com.draberen.smarthome.app.main.device.item;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the operation popup, kept in the row's tag.
 */
public class OperationItemHolder {
    public ImageView mImageView;
    public TextView mTextView;
}
