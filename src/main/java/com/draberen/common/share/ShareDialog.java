/*
 * Shows a bottom-anchored dialog where the user picks a share target from a paged grid, with a
 * page indicator and a cancel button. The constructors only build the views and the window layout.
 * The target list and the adapter are built in show(), so each show queries the targets again
 * unless a list was passed to the constructor. Queried targets merge package-manager results with
 * ResolveInfoUtil results and are ordered by its sort. The adapter receives this dialog and the
 * ShareInfos, and callback() passes a chosen component on to the registered ShareCallback.
 */
package com.draberen.common.share;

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
import android.widget.TextView;

import com.draberen.common.share.sharedata.ShareInfos;
import com.draberen.common.share.util.ResolveInfoUtil;

import java.util.List;

import smartisan.util.Utils;
import smartisan.widget.MenuDialogTitleBar;

public class ShareDialog extends Dialog {

    private Context mContext;
    private IndicatorView mIndicatorView;
    /**
     * Optional preset target list; when null, refreshDialog calls loadResolveInfos on every show.
     */
    private List<ResolveInfo> mResInfos;
    private MenuDialogTitleBar mTitleBar;
    private ViewPager mViewPager;
    private CharSequence mTitleText;
    private ShareType shareType;
    /**
     * Null until the first show() with a non-null ShareInfos, so listeners must check it before
     * use.
     */
    private PagerViewAdapter mPagerAdapter;
    private ShareInfos mShareInfos;

    public interface ShareCallback {
        void shareCallback(ComponentName cm);
    }

    private ShareCallback mCallback;

    public void setShareCallback(ShareCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Package-private so that classes in this package, such as the adapter that is handed this
     * dialog, can report a choice; with no callback set the choice is ignored.
     */
    void callback(ComponentName cn) {
        if (mCallback != null) {
            mCallback.shareCallback(cn);
        }
    }

    public ShareDialog(Context context, ShareType mShareType, ShareInfos shareInfos) {
        super(context, R.style.MenuDialogTheme);
        mContext = context;
        shareType = mShareType;
        mShareInfos = shareInfos;

        // Runs after the fields are assigned, but builds no targets; those wait for show().
        init();
    }

    public ShareDialog(Context context, ShareType mShareType, List<ResolveInfo> infoList,
            ShareInfos shareInfos) {
        super(context, R.style.MenuDialogTheme);
        mContext = context;
        shareType = mShareType;
        mResInfos = infoList;
        mShareInfos = shareInfos;

        init();
    }

    private void init() {
        setContentView(R.layout.resolver_layout);
        mTitleBar = (MenuDialogTitleBar) findViewById(R.id.titlePanel);
        // Nothing in the constructors sets mTitleText, so the default share string is always used
        // here; setTitleText can change it later.
        if (mTitleText == null) {
            mTitleText = getContext().getResources().getText(R.string.share);
        }
        mTitleBar.setTitle(mTitleText);
        TextView titleTextView = mTitleBar.getTitleView();
        Utils.setMaxTextSizeForTextView(titleTextView,
                Utils.dipTopx(mContext, mContext.getResources().getDimension(R.dimen.title_max_text_size)));

        mViewPager = (ViewPager) findViewById(R.id.share_viewPager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The adapter only exists once show() has run, so an early page event would
                // otherwise hit a null adapter.
                if (mPagerAdapter != null) {
                    mIndicatorView.setState(mPagerAdapter.getCount(), index);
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

        // Anchors the dialog at the bottom, full width and only as tall as its content; a touch
        // outside cancels it.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Does nothing until init() has found the title bar; because the constructors call init(), any
     * call made after construction takes effect.
     */
    public void setTitleText(CharSequence text) {
        if (mTitleBar != null) {
            mTitleText = text;
            mTitleBar.setTitle(mTitleText);
        }
    }

    public enum ShareType {
        TEXT_AND_IMG, ONLY_IMG, IMAGE_NO_SDK_FOR_WEIXIN, ONLY_TEXT
    }

    private View.OnClickListener mCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Rebuilding the adapter on each show resets the indicator to page 0 of the new page count.
     * When mShareInfos is null, only an error is logged, and the dialog still shows with whatever
     * adapter it had before, or none.
     */
    private void refreshDialog() {
        initLeftRightHands();
        final List<ResolveInfo> list = mResInfos != null ? mResInfos
                : loadResolveInfos();
        if (mShareInfos != null) {
            mPagerAdapter = new PagerViewAdapter(mContext, this, shareType,
                    list, mShareInfos);
            mViewPager.setAdapter(mPagerAdapter);
            mIndicatorView.setState(mPagerAdapter.getCount(), 0);
        } else {
            Log.e("new shareDialog error", "ShareDialog.java");
            return;
        }
    }

    private List<ResolveInfo> loadResolveInfos() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        List<ResolveInfo> resolveInfos = null;
        if (ShareType.ONLY_IMG == shareType || ShareType.IMAGE_NO_SDK_FOR_WEIXIN == shareType) {
            shareIntent.setType("image/*");
            List<ResolveInfo> tempInfos = mContext.getPackageManager().queryIntentActivities(
                    shareIntent, 0);
            List<ResolveInfo> dopplegangerResolveInfos = ResolveInfoUtil.getDoppelgangerInfos(
                    mContext, 0, shareIntent);
            // getDoppelgangerInfos returns null when its reflective lookup fails, so this check
            // leaves just the normal query results.
            if (dopplegangerResolveInfos != null && dopplegangerResolveInfos.size() > 0) {
                for (ResolveInfo info : dopplegangerResolveInfos) {
                    if (ResolveInfoUtil.WX_PACKAGE_NAME.equals(info.activityInfo.packageName)) {
                        continue;
                    }
                    tempInfos.add(info);
                }
            }
            resolveInfos = ResolveInfoUtil.sortResolveInfo(tempInfos);
        } else {
            shareIntent.setType("text/plain");
            List<ResolveInfo> tempInfos = mContext.getPackageManager().queryIntentActivities(
                    shareIntent, 0);
            List<ResolveInfo> dopplegangerResolveInfos = ResolveInfoUtil.getDoppelgangerInfos(
                    mContext, 0, shareIntent);
            if (dopplegangerResolveInfos != null && dopplegangerResolveInfos.size() > 0) {
                for (ResolveInfo info : dopplegangerResolveInfos) {
                    if (ResolveInfoUtil.WX_PACKAGE_NAME.equals(info.activityInfo.packageName)) {
                        continue;
                    }
                    tempInfos.add(info);
                }
            }
            ResolveInfo weixin_timeline_RI = ResolveInfoUtil.
                    getWXTimeLineResolveInfo(mContext);
            if (weixin_timeline_RI != null) {
                tempInfos.add(weixin_timeline_RI);
            }
            resolveInfos = ResolveInfoUtil.sortResolveInfo(tempInfos);
        }


        return resolveInfos;
    }

    /**
     * Puts the cancel action on one title-bar button and hides the other. A one_hand_mode value of
     * 0 uses the left button, and any other value uses the right. Example: below API 17, or when
     * the setting is absent, handMode stays 1, so the right button cancels.
     */
    private void initLeftRightHands() {

        TextView btnCancel;
        // get default hand mode
        int handMode = 1;
        // Settings.Global only exists from API 17, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= 17) {
            handMode = Settings.Global.getInt(mContext.getContentResolver(),
                    "one_hand_mode", 1);
        }

        if (handMode == 0) {
            btnCancel = mTitleBar.getLeftButton();
            mTitleBar.setLeftButtonVisibility(View.VISIBLE);
            mTitleBar.setRightButtonVisibility(View.INVISIBLE);
            mTitleBar.setOnLeftButtonClickListener(mCancelListener);
        } else {
            btnCancel = mTitleBar.getRightButton();
            mTitleBar.setLeftButtonVisibility(View.INVISIBLE);
            mTitleBar.setRightButtonVisibility(View.VISIBLE);
            mTitleBar.setOnRightButtonClickListener(mCancelListener);
        }
        Utils.setMaxTextSizeForTextView(btnCancel, Utils.dipTopx(mContext,
                mContext.getResources().getDimension(R.dimen.cancel_btn_max_text_size)));
    }

    @Override
    public void show() {
        // Refreshes first so that the adapter and cancel button are ready before the window
        // appears.
        refreshDialog();
        super.show();
    }
}
