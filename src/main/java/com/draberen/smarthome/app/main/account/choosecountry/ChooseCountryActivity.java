/*
 * Shows a letter-indexed, sorted list of countries and returns the one the user taps to the
 * calling activity through setResult. onCreate finds the views and builds mSections from
 * string-array resources, with an optional default country placed first and the caller's previous
 * choice marked. Tapping the search field animates into search mode: the content slides up over
 * the title bar, the search bar narrows and a dimming background fades in. Each text change runs a
 * SearchCountryTask that filters mSections off the main thread and shows the hits in a plain list.
 * Result code 1 carries the chosen country (null on back), and onStop may finish with code 2
 * instead.
 */
package com.draberen.smarthome.app.main.account.choosecountry;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.CommonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import smartisan.widget.letters.QuickBarEx;

public class ChooseCountryActivity extends AppCompatActivity {

    private static final String TAG = "ChooseCountryActivity";
    
    /**
     * Duration in milliseconds shared by every animator that enters or leaves search mode.
     */
    private static final int SEARCH_MODE_ANIM_DURATION = 200;

    /**
     * Subtracted from the animated width only while entering search mode; it is applied as raw
     * pixels, not converted from dp.
     */
    private static final int SEARCH_BAR_RIGHT_MARGIN = 18;
    
    /**
     * Delay in milliseconds between hiding the keyboard and starting the exit animation, so the
     * keyboard starts closing before the layout changes.
     */
    private static final int HIDE_IME_KEYBOARD_DELAY = 100;

    /**
     * Sorted full list, with the default country at index 0 when present. SearchCountryTask reads
     * it from a background thread, and clear() sets it to null in onDestroy, so both search
     * methods check for null before iterating.
     */
    private List<SectionListItem> mSections = new CopyOnWriteArrayList<SectionListItem>(); // array of countries

    private TitleBarCustom mTitleBar;
    private EditText mSearchEdit;
    private ImageView mSearchBackground;
    private TextView mEmptySearchBackground;
    private TextView mClearSearch;
    private TextView mSearchEditCancel;
    private ImageView mSearchBarShadow;
    /**
     * Holds search results only; it is swapped with mAllCountryView by startSearchMode and
     * exitSearchMode.
     */
    private ListView mNormalList;
    private LetterListView2 mLetterListView;
    private PinnedHeaderListView mAllCountryView;
    private RelativeLayout mConversationRelative;
    private RelativeLayout mSectionLayout;
    private LinearLayout mSearchEditLayout;
    private SectionListAdapter mDapter;
    /**
     * Created once by initAnimation; its listener and child animators are added only on the first
     * entry into search mode.
     */
    private AnimatorSet mStartSearchAnimation;
    private int mScreenWidth;

    private SearchCountryTask mSearchTask;
    private ConfiguraionChangedReceiver mConfiguraionChangedReceiver;
    private String mOriginAppTag;
    /**
     * True from the end of exeStartSearchAnimation until exeExitSearchAnimation or an item click;
     * onStop, onBackPressed and the entry animation's end callback all branch on it.
     */
    private boolean mSearchMode;
    /**
     * Tells onStop that the activity is closing because of back or a selection, so the code-1
     * result already set is not replaced by code 2; onResume resets it.
     */
    private boolean mBackPressed;

    /**
     * Last value passed to sendResultBack; onCreate starts it as an empty item.
     */
    private SectionListItem mCountry;
    
    private Context mContext;

    /**
     * Dispatches clicks by view id; the search field itself has id search_key, so tapping it
     * starts the entry animation.
     */
    private OnClickListener mBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.clear_text) {
                // Emptying the field makes mSearchWatcher call exitSearchMode, which brings the
                // full list back.
                mSearchEdit.setText("");
                mLetterListView.setVisibility(View.GONE);
                mEmptySearchBackground.setVisibility(View.GONE);
            } else if (viewId == R.id.search_key) {
                exeStartSearchAnimation();
            } else if (viewId == R.id.list_background) {
                hideIME(mSearchEdit);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        exeExitSearchAnimation(true);
                    }
                }, HIDE_IME_KEYBOARD_DELAY);
            } else if (viewId == R.id.cancel_search) {
                hideIME(mSearchEdit);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        exeExitSearchAnimation(true);
                    }
                }, HIDE_IME_KEYBOARD_DELAY);
            }
        }
    };

    /**
     * Created during construction on the main thread, so every runnable posted to it runs on the
     * UI thread after the current message finishes.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_choose_country_activity);

        // findView must run before initView, which uses the found views; the screen width read
        // next is the full search-bar width used by both search animations.
        findView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        initAnimation();
        initView();
        setOrigionTag();

        mCountry = new SectionListItem();

        mConfiguraionChangedReceiver = new ConfiguraionChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Registered here and unregistered in onDestroy; the receiver finishes the activity
        // whenever the device configuration changes.
        registerReceiver(mConfiguraionChangedReceiver, filter);
    }

    private void findView() {
        // initialize all views
        mTitleBar = (TitleBarCustom)this.findViewById(R.id.main_account_choose_country_title_bar);
        mSearchEdit = (EditText)this.findViewById(R.id.search_key);
        mConversationRelative = (RelativeLayout)this.findViewById(R.id.conversation_screen_relative);
        mSectionLayout = (RelativeLayout)this.findViewById(R.id.section_layout);
        mSearchEditLayout = (LinearLayout)this.findViewById(R.id.searchbar_edit_layout);
        mAllCountryView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
        mSearchBarShadow = (ImageView)this.findViewById(R.id.search_bar_shadow);
        mSearchBackground = (ImageView)this.findViewById(R.id.list_background);
        mEmptySearchBackground = (TextView)this.findViewById(R.id.search_empty_view);
        mLetterListView = (LetterListView2)this.findViewById(R.id.letter_bar);
        mClearSearch = (TextView)this.findViewById(R.id.clear_text);
        mSearchEditCancel = (TextView)this.findViewById(R.id.cancel_search);
        mNormalList = (ListView)this.findViewById(R.id.listview);
    }

    /**
     * Reads the caller's origin tag and falls back to "from_launcher" when the extra is missing or
     * empty; only "register_login_from_settings" changes behaviour, in onStop.
     */
    protected void setOrigionTag() {
        setOrigionTag(getIntent().getStringExtra("smartisan_origin_app_tag"));
        if (TextUtils.isEmpty(mOriginAppTag)) {
            setOrigionTag("from_launcher");
        }
    }

    protected void setOrigionTag(String origionTag) {
        mOriginAppTag = origionTag;
    }
    @Override
    protected void onResume() {
        super.onResume();
        mBackPressed = false;
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop ");
        // Leaves search mode without animation so the screen is in list mode if it is shown again.
        mLetterListView.hideLetterGrid();
        if (mSearchMode) {
            exeExitSearchAnimation(false);
        }
        super.onStop();
        // When opened from settings and stopped for any reason other than back or a selection,
        // such as leaving the app, the activity closes itself with result code 2.
        if (!mBackPressed && TextUtils.equals(mOriginAppTag, "register_login_from_settings")) {
            LogUtil.d("onStop settings password retrieval finish");
            setResult(2, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption keeps onPostExecute from running, so no results are pushed
        // into views of a destroyed activity.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
        // After this mSections is null; searchCountry and searchByAllLetters return early in that
        // case.
        clear();
        unregisterReceiver(mConfiguraionChangedReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Set before finishing so the onStop that follows finish() does not replace the result with
        // code 2. In search mode, back only leaves search; otherwise the result carries a null country.
        if (mSearchMode) {
            exeExitSearchAnimation(true);
        } else {
            mBackPressed = true;
            sendResultBack(null);
        }
    }

    private void clear() {
        if (mSections != null) {
            mSections.clear();
            mSections = null;
        }
    }

    private void initAnimation() {
        if (mStartSearchAnimation == null) {
            mStartSearchAnimation = new AnimatorSet();
        }
    }

    /**
     * Builds the sorted country list, marks the previously chosen country, then wires the adapter,
     * the letter bar and every listener.
     */
    private void initView() {

        initTitleBar();

        mSearchBarShadow.setVisibility(View.VISIBLE);
        mSearchBackground.setOnClickListener(mBtnListener);
        mSearchBackground.setVisibility(View.GONE);
        SectionListItem mDefaultCountry = null;
        String[] defaultCountryInfo = this.getResources().getStringArray(R.array.default_country_info);
        // A default country is created only when the resource array has exactly two entries; it
        // gets the default_header string as its header.
        if (defaultCountryInfo != null && defaultCountryInfo.length == 2) {
            mDefaultCountry = new SectionListItem(
                defaultCountryInfo[0], defaultCountryInfo[1], this.getString(R.string.default_header));
        }
        Intent intent = getIntent();
        // The caller's previous choice is matched by mCountryName alone, both against the default
        // item and against every parsed entry, so each item with that name gets its check mark.
        SectionListItem selectedCountry = (SectionListItem) intent.getExtras().getSerializable("selected_country");
        if (mDefaultCountry != null && selectedCountry != null
                && mDefaultCountry.mCountryName.equals(selectedCountry.mCountryName)) {
            mDefaultCountry.mIsNeedShowCheckBox = true;
        }
        String[] countries = this.getResources().getStringArray(R.array.countries_name_code);
        for (String item : countries) {
            // Each resource string is parsed by SectionListItem's own one-argument constructor.
            SectionListItem temp =new SectionListItem(item);
            if (selectedCountry != null && temp.mCountryName.equals(selectedCountry.mCountryName)) {
                temp.mIsNeedShowCheckBox = true;
            }
            mSections.add(temp);
        }
        // The items are copied into an array-backed list, sorted by SectionListItem's natural
        // order, and written back into mSections.
        List result = Arrays.asList(mSections.toArray());
        Collections.sort(result);
        mSections.clear();
        mSections.addAll(result);
        // Inserted after sorting so the default country stays first whatever its name.
        if (mDefaultCountry != null) {
            mSections.add(0, mDefaultCountry);
        }
        // Must run on the final order, because it stores each item's index and decides headers by
        // comparing neighbours.
        setVisibilityForHeaderView(mSections);
        mDapter = new SectionListAdapter(mSections,this.getLayoutInflater());
        mDapter.setOnScrollListener(mOnScrollListener);

        mLetterListView.setQBListener(new OnTouchLetterListViewListener());
        // The surname hooks are required by QuickBarEx; here clicks are ignored and no surnames
        // are offered.
        mLetterListView.setSurnameListener(new QuickBarEx.SurnameListener() {

            @Override
            public void onSurnameClicked(String surname) {
            }

            @Override
            public List<String> getMatchedSurnames(String indexing) {
                return null;
            }
        });
        mAllCountryView.setAdapter(mDapter);
        // The adapter itself receives the pinned list's scroll events, and mOnScrollListener was
        // handed to it just above.
        mAllCountryView.setOnScrollListener(mDapter);
        mAllCountryView.setOnItemClickListener(mOnCountryItemClick);
        mAllCountryView.setPinnedHeaderView(
            this.getLayoutInflater().inflate(R.layout.account_sections, mAllCountryView, false));
        mAllCountryView.setQuickBar(mLetterListView);
        mClearSearch.setOnClickListener(mBtnListener);
        mSearchEditCancel.setOnClickListener(mBtnListener);
        // The field starts unfocused; prepareSearchView makes it focusable only when search mode
        // begins.
        mSearchEdit.clearFocus();
        mSearchEdit.addTextChangedListener(mSearchWatcher);
        mSearchEdit.setOnClickListener(mBtnListener);

        // Search results share the same click handler, which turns the tapped row into the result.
        mNormalList.setOnItemClickListener(mOnCountryItemClick);
        mNormalList.setOnScrollListener(mOnScrollListener);
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Does nothing if already in search mode. The content container is made taller by the title
     * bar's height and slid up by that height, so it covers the title bar without leaving a gap at
     * the bottom. For example, a 1700 px container under a 150 px title bar becomes 1850 px tall
     * with translationY -150.
     */
    private void exeStartSearchAnimation() {
        if (mSearchMode) {
            return;
        }
        prepareSearchView(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                mConversationRelative.getHeight() + mTitleBar.getHeight());
        mConversationRelative.setLayoutParams(params);

        float targetY = -mTitleBar.getHeight();
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mConversationRelative, "translationY",
                new float[]{targetY});
        translationAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mSearchBackground, "alpha", new float[]{0, 0.6f});
        alphaAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);

        // Narrows the search bar to make room for the cancel button. With a 1080 px screen and
        // dip2px(this, 60) returning 180, the value runs from 1080 to 900 and the layout width set
        // each frame runs from 1062 to 882.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] { mScreenWidth, mScreenWidth
                - CommonUtil.dip2px(this, 60) });
        widthAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = Integer.valueOf(animation.getAnimatedValue().toString());
                mSearchEditLayout.setLayoutParams(new LinearLayout.LayoutParams(width - SEARCH_BAR_RIGHT_MARGIN,
                        LayoutParams.MATCH_PARENT));
            }
        });
        // Only the first call installs the interpolator, the listener and the three children;
        // later calls start the set with the animators it already holds.
        if (mStartSearchAnimation.getListeners() == null || mStartSearchAnimation.getListeners().isEmpty()) {
            mStartSearchAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
                    android.R.anim.linear_interpolator));
            mStartSearchAnimation.addListener(new Animator.AnimatorListener() {

                // As the slide begins, the letter bar and its grid are hidden and the cancel
                // button and dim background are shown.
                @Override
                public void onAnimationStart(Animator animation) {
                    mLetterListView.hideLetterGrid();
                    mLetterListView.setVisibility(View.GONE);
                    mSearchEditCancel.setVisibility(View.VISIBLE);
                    mSearchBackground.setVisibility(View.VISIBLE);
                    mSearchBarShadow.setVisibility(View.VISIBLE);
                    hideIME(mSearchEdit);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel also delivers onAnimationEnd, and exeExitSearchAnimation
                    // cancels this set; it clears mSearchMode before the posted runnable runs, so
                    // the check keeps the keyboard from reopening after an exit.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!mSearchMode) {
                                return;
                            }
                            mSearchBackground.setClickable(true);
                            showIME(mSearchEdit);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mStartSearchAnimation.play(widthAnimator).with(translationAnimator).with(alphaAnimator);
        }
        // Starting is posted, so mSearchMode is already true when the set starts and ends.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mStartSearchAnimation.start();
            }
        });
        mSearchMode = true;
    }

    /**
     * Passing true readies the field for typing (focusable, focused, cursor shown); passing false
     * makes it unfocusable and empties it, which through mSearchWatcher switches back to the full
     * list.
     */
    private void prepareSearchView(boolean key) {
        mSearchEditLayout.setEnabled(!key);
        mSearchBackground.setClickable(key);
        mSearchEdit.setFocusable(key);
        mSearchEdit.setFocusableInTouchMode(key);

        if (!key) {
            mSearchEdit.setText("");
            mSearchEdit.clearFocus();
            mEmptySearchBackground.setVisibility(View.GONE);
        } else {
            mSearchEdit.requestFocus();
        }
        mSearchEdit.setCursorVisible(key);
    }

    /**
     * With needAnimation false, which onStop uses, sizes snap back at once and only the slide back
     * to 0 is animated. With true, the search bar widens from its current width to the screen
     * width while the content slides back, and the container's height is restored when the set
     * ends.
     */
    private void exeExitSearchAnimation(boolean needAnimation) {
        prepareSearchView(false);
        // Stops an entry animation still in progress so it cannot keep resizing the search bar
        // while this exit runs.
        mStartSearchAnimation.cancel();
        if (!needAnimation) {
            mSearchEditLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
                    LayoutParams.MATCH_PARENT));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mConversationRelative.setLayoutParams(params);
            // Posted so it runs after the text cleared by prepareSearchView has made
            // exitSearchMode show the dim background; this runnable then hides it again.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideIME(mSearchEdit);
                    mClearSearch.setVisibility(View.GONE);
                    mLetterListView.setVisibility(View.VISIBLE);
                    mSearchBackground.setVisibility(View.GONE);
                    mSearchBarShadow.setVisibility(View.VISIBLE);
                    mSearchEditCancel.setVisibility(View.GONE);
                }
            });
            float targetY = 0;
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mConversationRelative, "translationY",
                    new float[] { targetY });
            translationAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);
            translationAnimator.start();
            mSearchMode = false;
            return;
        }
        // Widens the bar from its current width, so an exit started mid-entry does not jump.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] { mSearchEditLayout.getWidth(), mScreenWidth });
        widthAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = Integer.valueOf(animation.getAnimatedValue().toString());
                mSearchEditLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        });

        float targetY = 0;
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mConversationRelative, "translationY",
                new float[] { targetY });
        translationAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);

        AnimatorSet endAnimSet = new AnimatorSet();
        endAnimSet.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
        endAnimSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The taller container from the entry animation is only reset to MATCH_PARENT once
                // the slide back has finished, so no gap shows while it moves.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                mConversationRelative.setLayoutParams(params);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mClearSearch.setVisibility(View.GONE);
                        mLetterListView.setVisibility(View.VISIBLE);
                        mSearchBackground.setVisibility(View.GONE);
                        mSearchBarShadow.setVisibility(View.VISIBLE);
                        mSearchEditCancel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // With an empty field the dim background fades out from 0.6, reversing the entry fade.
        if (TextUtils.isEmpty(mSearchEdit.getText().toString())) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mSearchBackground, "alpha", new float[] { 0.6f, 0 });
            alphaAnimator.setDuration(SEARCH_MODE_ANIM_DURATION);

            endAnimSet.play(widthAnimator).with(translationAnimator).with(alphaAnimator);
        } else {
            endAnimSet.play(widthAnimator).with(translationAnimator);
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                endAnimSet.start();
            }
        });
        // Cleared before the posted start runs; the entry set's end callback checks this value.
        mSearchMode = false;
    }

    /**
     * First records each item's index in the list, which letter jumps use as the scroll target. A
     * header is then shown on the first item and wherever the header letter differs from the
     * previous item's; letters A, A, B give true, false, true.
     */
    private void setVisibilityForHeaderView(List<SectionListItem> sectionList) {
        final int len = sectionList.size();
        for (int j = 0; j < len; j++) {
            sectionList.get(j).mPositionForListView = j;
        }

        for (int i = 0; i < len; i++) {
            if(i == 0) {
                sectionList.get(i).mIsNeedShowHeader = true;
            } else {
                if(sectionList.get(i).mHeaderLetter.equals(sectionList.get(i-1).mHeaderLetter)) {
                    sectionList.get(i).mIsNeedShowHeader = false;
                } else {
                    sectionList.get(i).mIsNeedShowHeader = true;
                }
            }
        }
    }

    /**
     * Linear scan returning the stored position of the first item with that header letter; because
     * the list is sorted, equal letters are adjacent and the first match is where the section
     * starts. Returns -1 when no item has the letter.
     */
    private int parseLetterForPosition(String letter) {
        for (SectionListItem object : this.mSections) {
            String item = object.mHeaderLetter;
            if (item.equals(letter)) {
                return object.mPositionForListView;
            }
        }
        return -1;
    }

    /**
     * Code 1 with the item under "country", null when the user backed out; finish() runs right
     * away.
     */
    private void sendResultBack(SectionListItem country) {
        mCountry = country;                                          
        Intent result = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("country", mCountry);
        result.putExtras(data);
        setResult(1, result);
        finish();
    }

    private class OnTouchLetterListViewListener implements QuickBarEx.QBListener {

        @Override
        public boolean onLetterChanged(String sbIndex, int changeType) {
            final int index = parseLetterForPosition(sbIndex);
            if (index != -1) {
                mAllCountryView.setSelection(index);
                return true;
            }
            if (changeType == LetterListView2.LETTER_CHANGED_CLICK) {
                final String msg = getString(R.string.no_contact_started_with_letter, sbIndex);
                ToastShowUtil.showSmartisanToast(ChooseCountryActivity.this, msg, Toast.LENGTH_SHORT);
            }

            return false;
        }


        @Override
        public void onLetterGridShow() {

        }

        @Override
        public void onLetterGridHidden() {
        }
    }

    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        // Remembers the last state so repeated reports of the same state are ignored.
        private int oldState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (oldState == scrollState) {
                return;
            }
            if (mSearchEdit == null) {
                return;
            }

            oldState = scrollState;
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                // Any state other than idle (touch scroll or fling) closes the keyboard and the
                // letter grid.
                default:
                    hideIME(mSearchEdit);
                    mLetterListView.hideLetterGrid();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private OnItemClickListener mOnCountryItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long idValue) {
            // The header count of the full country list is subtracted, and the row is used only
            // when the result lies within the adapter's range.
            int realPosition = position - mAllCountryView.getHeaderViewsCount();
            if (realPosition > -1 && realPosition < adapterView.getCount()) {
                mSearchMode = false;
                SectionListItem selected = (SectionListItem) adapterView.getItemAtPosition(realPosition);
                // Set before finishing so onStop does not replace result code 1 with code 2.
                mBackPressed = true;
                sendResultBack(selected);
            }
        }

    };

    private class ConfiguraionChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any device configuration change closes the picker instead of rebuilding it.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                finish();
            }
        }
    }

    private TextWatcher mSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Non-empty text shows the results list and starts a new search; empty text returns to
            // the full list.
            String search = edit.toString();
            if (!TextUtils.isEmpty(search)) {
                startSearchMode();
                // The older task is cancelled, so it cannot call onPostExecute and overwrite newer
                // results.
                if (mSearchTask != null) {
                    mSearchTask.cancel(true);
                    mSearchTask = null;
                }
                mSearchTask = new SearchCountryTask();
                mSearchTask.execute(search);
            } else {
                exitSearchMode();
            }
        }
    };

    private class SearchCountryTask extends AsyncTask<String, Void, List<SectionListItem>> {

        @Override
        protected List<SectionListItem> doInBackground(String... strings) {
            // The query is uppercased here; searchCountry and its helpers compare against this
            // uppercased form.
            String search = strings[0];
            if (search == null || search.length() <= 0) {
                return null;
            }
            search = search.toUpperCase();
            return searchCountry(search);

        }

        @Override
        protected void onPostExecute(List<SectionListItem> searchList) {
            super.onPostExecute(searchList);
            updateSearchListView(searchList);
        }
    }

    /**
     * A null list (empty query or no data) changes nothing; an empty list hides the results and
     * shows the empty-search view. A new adapter is built for every update.
     */
    private void updateSearchListView(List<SectionListItem> countries) {
        if(countries == null) {
            return;
        }
        if (countries.size() == 0) {
            mNormalList.setVisibility(View.GONE);
            mEmptySearchBackground.setVisibility(View.VISIBLE);
        } else {
            mNormalList.setVisibility(View.VISIBLE);
            mEmptySearchBackground.setVisibility(View.GONE);
        }
        SearchListAdapter adapter =  new SearchListAdapter(this, getLayoutInflater(), countries);
        mNormalList.setAdapter(adapter);
    }

    /**
     * Picks a matching rule by the device language and this uppercased query. In a "zh" locale a
     * query of only A to Z goes to letter matching, so "CH" uses searchByAllLetters; any other
     * "zh" query is matched as a substring of the name. In other locales a row matches if its
     * uppercased name contains the query or its mSpell starts with it.
     */
    private List<SectionListItem> searchCountry(String search) {
        List<SectionListItem> searchResult = null;
        List<SectionListItem> sections = mSections;
        if (TextUtils.isEmpty(search) || sections == null) {
            return null;
        }
        searchResult = new ArrayList<SectionListItem>();
        if (AndroidUtil.getLanguage().startsWith("zh") && search.matches("[A-Z]*")) {
            searchResult = searchByAllLetters(search);
        } else if (AndroidUtil.getLanguage().startsWith("zh")) {
            for (SectionListItem value : sections) {
                if (value.mCountryName.contains(search)) {
                    searchResult.add(value);
                }
            }
        } else {
            for (SectionListItem section : sections) {
                if (section.mCountryName.toUpperCase().contains(search)
                        || section.mSpell.startsWith(search)) {
                    searchResult.add(section);
                }
            }
        }
        return removeDuplicated(searchResult);
    }

    /**
     * Each element that still occurs more than once, by equals, is removed as it is passed, so of
     * several equal items only the last one stays. For example [X, Y, X] becomes [Y, X]. The cost
     * is quadratic in the number of hits.
     */
    private List<SectionListItem> removeDuplicated(List<SectionListItem> sections) {
        if(sections == null || sections.size() <= 1) {
            return sections;
        }
        Iterator<SectionListItem> iterator = sections.iterator();
        while(iterator.hasNext()) {
            SectionListItem item = iterator.next();
            if(Collections.frequency(sections, item) > 1) {
                iterator.remove();
            }
        }
        return sections;
    }

    /**
     * Shows the results list and the clear button and hides the full list, the letter bar and the
     * dim background.
     */
    private void startSearchMode() {
        mClearSearch.setVisibility(View.VISIBLE);
        mSearchBackground.setVisibility(View.GONE);
        mLetterListView.setVisibility(View.GONE);
        mAllCountryView.setVisibility(View.GONE);
        mNormalList.setVisibility(View.VISIBLE);
    }

    /**
     * The dim background is shown again because search mode can still be active with an empty
     * field.
     */
    private void exitSearchMode() {
        mClearSearch.setVisibility(View.GONE);
        mSearchBackground.setVisibility(View.VISIBLE);
        mLetterListView.setVisibility(View.VISIBLE);
        mAllCountryView.setVisibility(View.VISIBLE);
        mNormalList.setVisibility(View.GONE);
        mEmptySearchBackground.setVisibility(View.GONE);
    }


    private void showIME(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard for this view and then forces it on with toggleSoftInput.
        imm.showSoftInput(view, 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideIME(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A row matches if its mSpell starts with the query or the query can be spread across its
     * spelled syllables, as decided by isContainLettersByHanzi.
     */
    private List<SectionListItem> searchByAllLetters(String str) {
        List<SectionListItem> result = new ArrayList<SectionListItem>();
        String search = str;
        List<SectionListItem> sections = mSections;
        if (sections == null) {
            return result;
        }
        for (SectionListItem section : sections) {
            if (section.mSpell.startsWith(search) || isContainLettersByHanzi(section, search)) {
                result.add(section);
            }
        }
        return result;
    }

    /**
     * Splits mSortPinyinName on spaces into syllables and walks the query through them left to
     * right, returning true only if every query letter is used. A letter that does not continue
     * the current syllable moves on to the next one. If it does not start that syllable either,
     * the walk steps back to the last earlier letter that does, so one letter can end one syllable
     * and start the next.
     */
    public static boolean isContainLettersByHanzi(final SectionListItem item, final String context) {
        String mSortPinyinName = item.mSortPinyinName;
        String[] nameSpell = mSortPinyinName.split(" ");
        int nameLength = nameSpell.length;
        // Each row is replaced by the syllable's own char array in the loop below, so the width of
        // 10 is never used.
        char[][] name2char = new char[nameLength][10];
        for (int i = 0; i < nameSpell.length; i++) {
            name2char[i] = nameSpell[i].toCharArray();
        }
        char[] contextChar = context.toCharArray();
        int contextPosition = 0;
        int namePosition = 0;

        int nameIndex = name2char.length;
        int spellIndex = 0;
        while (contextPosition < contextChar.length && namePosition < nameIndex) {
            if (spellIndex < name2char[namePosition].length
                    && contextChar[contextPosition] == name2char[namePosition][spellIndex]) {
                spellIndex++;
                contextPosition++;
            } else if (namePosition == nameIndex - 1) {
                return false;
            } else {
                namePosition++;
                if (contextChar[contextPosition] != name2char[namePosition][0]) {
                    // A mismatch on the first query letter just skips this syllable, and matching
                    // starts again at its first letter.
                    if (contextPosition <= 0) {
                        spellIndex = 0;
                        continue;
                    }
                    // step back to the last typed letter that starts the next syllable
                    contextPosition--;
                    // Example with syllables ZHONG and GUO and query ZHONGUO: after ZHONG, the U
                    // is not the start of GUO, so the walk steps back to the G, reuses it as the
                    // start of GUO, then matches U and O and returns true.
                    while (contextPosition >= 0 && contextChar[contextPosition] != name2char[namePosition][0]) {
                        contextPosition--;
                    }
                    // No earlier letter starts this syllable either, so it is skipped too and the
                    // query restarts from its first letter.
                    if (contextPosition < 0) {
                        spellIndex = 0;
                        namePosition++;
                        contextPosition = 0;
                        continue;
                    }
                }
                // Moves past the letter that starts the new syllable and continues matching at
                // that syllable's second letter.
                contextPosition++;
                spellIndex = 1;
            }
        }

        if (contextPosition == contextChar.length) {
            return true;
        }
        return false;
    }
}
