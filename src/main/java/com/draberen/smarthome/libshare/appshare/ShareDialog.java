/*
 * Bottom sheet dialog that lists share targets across pages, with an indicator showing the current
 * page. The constructors only set fields and build the layout through init. Each show() calls
 * refreshDialog, which picks the target list, either supplied by the caller or queried from
 * ACTION_SEND activities, and builds a fresh PagerViewAdapter before the dialog appears. The grid
 * adapters reach back through callback() and dismiss() once a target is chosen.
 */
package com.draberen.smarthome.libshare.appshare;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draberen.smarthome.libshare.R;
import com.draberen.smarthome.libshare.appshare.util.ResolveInfoUtil;

import java.util.List;

public class ShareDialog extends Dialog {

    public enum ShareType {
        TEXT_APP, TEXT_ARTICLE, IMAGE, IMAGE_NO_SDK_FOR_WEIXIN,
    }

    /**
     * Receives the component the user picked. The grid adapters invoke it through callback().
     */
    public interface ShareCallback {
        void shareCallback(ComponentName channel);
    }

    private Context mContext;
    private ShareCallback mCallback;
    private ShareType shareType;
    private List<ResolveInfo> mResInfos;
    private TextView mCancelButtonRight = null;
    private TextView mCancelButtonLeft = null;
    private TextView mTitle;
    private IndicatorView mIndicatorView;
    private ViewPager mViewPager;
    private PagerViewAdapter mPagerAdapter;
    private Object shareContent;

    /**
     * Leaves shareContent null, so refreshDialog builds pages only when type is TEXT_APP.
     */
    public ShareDialog(Context context, ShareType type) {
        super(context, R.style.MenuDialogTheme);
        mContext = context;
        shareType = type;
        init();
    }

    public ShareDialog(Context context, ShareType type, Object extra) {
        super(context, R.style.MenuDialogTheme);
        mContext = context;
        shareType = type;
        shareContent = extra;
        init();
    }

    /**
     * A non-null list is used as given, and the ACTION_SEND query is skipped.
     */
    public ShareDialog(Context context, ShareType type, List<ResolveInfo> list,
            Object extra) {
        super(context, R.style.MenuDialogTheme);
        mContext = context;
        shareType = type;
        mResInfos = list;
        shareContent = extra;
        init();
    }

    public void setShareCallback(ShareCallback cb) {
        mCallback = cb;
    }

    /**
     * Does nothing while no ShareCallback has been set.
     */
    void callback(ComponentName model) {
        if (mCallback != null) {
            mCallback.shareCallback(model);
        }
    }

    /**
     * Runs from every constructor, before any adapter exists. Both cancel buttons share one
     * dismiss listener, and refreshDialog later shows just one of them.
     */
    private void init() {
        setContentView(R.layout.resolver_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.share);
        mCancelButtonRight = (TextView) findViewById(R.id.btn_right);
        mCancelButtonRight.setOnClickListener(mCancelListener);
        mCancelButtonLeft = (TextView) findViewById(R.id.btn_left);
        mCancelButtonLeft.setOnClickListener(mCancelListener);
        mViewPager = (ViewPager) findViewById(R.id.share_viewPager);

        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // mPagerAdapter stays null until the first show(), so page events before then
                // leave the indicator alone.
                if (mPagerAdapter != null) {
                    mIndicatorView.setState(mPagerAdapter.getCount(), arg0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        mIndicatorView = (IndicatorView) findViewById(R.id.indicator);
        // Pins the dialog to the bottom at full width, and lets a touch outside cancel it.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(true);
    }

    /**
     * A non-TEXT_APP dialog without share content logs an error and returns before setting any
     * adapter. That early return also skips the indicator update.
     */
    private void refreshDialog() {
        initLeftRightHands();
        List<ResolveInfo> list;
        if (null == mResInfos) {
            list = loadResolveInfos();
        } else {
            list = mResInfos;
        }
        if (ShareType.TEXT_APP == shareType) {
            mPagerAdapter = new PagerViewAdapter(mContext, this, shareType,
                    list);
        } else {
            if (null == shareContent) {
                Log.e("new shareDialog error", "ShareDialog.java");
                return;
            }
            mPagerAdapter = new PagerViewAdapter(mContext, this, shareType,
                    list, shareContent);
        }

        mViewPager.setAdapter(mPagerAdapter);

        // The indicator starts on page 0 of the freshly built pages.
        mIndicatorView.setState(mPagerAdapter.getCount(), 0);
    }

    private List<ResolveInfo> loadResolveInfos() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        List<ResolveInfo> list;
        if (ShareType.IMAGE == shareType
                || ShareType.IMAGE_NO_SDK_FOR_WEIXIN == shareType) {
            shareIntent.setType("image/*");
            list = mContext.getPackageManager().queryIntentActivities(
                    shareIntent, 0);
            list = ResolveInfoUtil.sortResolveInfo(list);
        } else {
            shareIntent.setType("text/plain");
            list = mContext.getPackageManager().queryIntentActivities(
                    shareIntent, 0);
            list = ResolveInfoUtil.sortResolveInfo(list);
        }
        return list;
    }

    /**
     * Reads the global "one_hand_mode" setting on API 17 and up, defaulting to 1. A value of 0
     * shows the left cancel button. Any other value, and every older API, shows the right one.
     */
    private void initLeftRightHands() {
        int oneHandMode = 1;
        if (Build.VERSION.SDK_INT >= 17) {
            oneHandMode = Settings.Global.getInt(mContext.getContentResolver(),
                    "one_hand_mode", 1);
        }
        if (oneHandMode == 0) {
            mCancelButtonLeft.setVisibility(View.VISIBLE);
            mCancelButtonRight.setVisibility(View.INVISIBLE);
        } else {
            mCancelButtonLeft.setVisibility(View.INVISIBLE);
            mCancelButtonRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // The pages are rebuilt before the dialog appears, so each show() reflects the current
        // target list and button side.
        refreshDialog();
        super.show();
    }

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
