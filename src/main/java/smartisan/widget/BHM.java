/*
 * Builds and drives a dialog anchored to the bottom of the screen that holds two list views, a
 * combined list and a single list, under a shared title bar. initBottomFolderListDialog inflates
 * the layout, wires the adapters and click forwarding, caps the content height and loads the slide
 * animations. Most other methods dereference what it creates, so it must run first, while
 * setSingleOnlyMode and custom adapters set before it shape what it builds. enterSingleList and
 * enterCombinedList swap which list is visible, either directly or through paired slide animations
 * whose listeners finish the swap. Item clicks, title button clicks, back presses and show and
 * dismiss events are forwarded to listeners the caller registers.
 */
package smartisan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class BHM {
    private static final String TAG = BHM.class.getSimpleName();

    /**
     * Created by initBottomFolderListDialog; showBHM, dismissBHM and setDialogListener dereference
     * it without a null check, so they need that call to have run.
     */
    private BHMDialog mDialog;
    private BHMDialogListener mDialogListener;
    private Window mWindow;

    /**
     * Holds the custom single adapter when one was set, otherwise a default adapter over
     * mSingleItems; it stays null when there is neither, and enterSingleList then refuses to
     * switch.
     */
    private BHMListAdapter<BHMDrawerItem> mSingleAdapter;
    private OnBHMListItemClickListener mSingleListItemClickListener;

    private BHMListAdapter<BHMDrawerItem> mCombinedAdapter;
    private OnBHMListItemClickListener mCombinedListItemClickListener;

    /**
     * Found in onViewCreated and null until then; only setTitle checks for null, the other title
     * bar setters and getters dereference it directly.
     */
    private MenuDialogTitleBar titleBar;
    /**
     * Read during initBottomFolderListDialog, so it must be set before that call; when true the
     * combined list, its adapter and the animations are never created, which is why every path
     * that touches them tests this flag first.
     */
    private boolean isSingleOnly;

    /**
     * Loaded only by initAnim; the two slide-out animations carry listeners that complete the
     * visibility swap, the slide-in ones only move their list.
     */
    private Animation mSlideInFromRight;
    private Animation mSlideOutToLeft;
    private Animation mSlideOutToRight;
    private Animation mSlideInFromLeft;

    private ListView mSingleListView;
    private ListView mCombinedListView;

    private View dialogContentView;
    private BHMContentLayout mContentLayout;

    private OnTitleButtonClickListener mLeftLitener;
    private OnTitleButtonClickListener mRightLitener;

    private List<BHMDrawerItem> mCombinedItems;
    private List<BHMDrawerItem> mSingleItems;

    /**
     * Kept so enterCombinedList can restore this title after enterSingleList replaced it with the
     * single list's own title.
     */
    private String mTitle;

    /**
     * After init the list view exists and gets the adapter at once; before init only the fields
     * are set and initBottomFolderListDialog picks the adapter up from mCustomCombinedAdapter.
     */
    public void setCustomCombinedAdapter(BHMListAdapter customAdapter) {
        mCustomCombinedAdapter = customAdapter;
        mCombinedAdapter = mCustomCombinedAdapter;
        if(mCombinedListView != null) {
            mCombinedListView.setAdapter(mCombinedAdapter);
        }
    }

    public void setCustomSingleAdapter(BHMListAdapter customAdapter) {
        mCustomSingleAdapter = customAdapter;
        mSingleAdapter = mCustomSingleAdapter;
        if(mSingleListView != null) {
            mSingleListView.setAdapter(mSingleAdapter);
        }
    }

    /**
     * A custom adapter takes precedence over the default one both in initBottomFolderListDialog
     * and in setData, which then only notifies it.
     */
    private BHMListAdapter mCustomSingleAdapter;
    private BHMListAdapter mCustomCombinedAdapter;

    /**
     * Without items, a list gets an adapter only if a custom adapter was set beforehand.
     */
    public void initBottomFolderListDialog(Context context) {
        initBottomFolderListDialog(context, null, null);
    }

    /**
     * Has no effect on a dialog already built; call it before initBottomFolderListDialog.
     */
    public void setSingleOnlyMode(boolean singleOnlyMode) {
        isSingleOnly = singleOnlyMode;
    }

    /**
     * The context is cast to Activity for its layout inflater, so any other Context fails with
     * ClassCastException. Null or empty item lists leave that list without a default adapter.
     */
    public void initBottomFolderListDialog(Context context, ArrayList<BHMDrawerItem> combinedItems, ArrayList<BHMDrawerItem> singleItems) {
        this.mCombinedItems = combinedItems;
        this.mSingleItems = singleItems;

        mDialog = new BHMDialog(context, R.style.BHMDialog);
        mWindow = mDialog.getWindow();
        if (mWindow != null) {
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setWindowAnimations(R.style.BHMWindowAnim);
        }
        Activity cnxt = (Activity) context;
        dialogContentView = cnxt
                .getLayoutInflater().inflate(R.layout.bhm_content_layout, null);

        mSingleListView = (ListView) dialogContentView.findViewById(R.id.single_list_view);
        mSingleListView.setSelector(android.R.color.transparent);
        mSingleListView.setDividerHeight(0);
        // The separator header is added as not selectable with no data, so it cannot be clicked,
        // yet it still takes position 0: the first adapter item reaches the listeners as position
        // 1.
        View headerSingle = cnxt.getLayoutInflater().inflate(R.layout.bhm_list_header_separator, mSingleListView, false);
        mSingleListView.addHeaderView(headerSingle, null, false);

        // The combined list does not exist yet here; showSingleList returns before touching it
        // because isSingleOnly is true.
        if (isSingleOnly) {
            showSingleList();
        }

        // Precedence is custom adapter, then a default adapter over a non-empty item list, then
        // none.
        if (mCustomSingleAdapter != null) {
            mSingleAdapter = mCustomSingleAdapter;
        } else if (mSingleItems != null && mSingleItems.size() > 0) {
            mSingleAdapter = new BHMListAdapter<BHMDrawerItem>(mSingleItems);
        }

        if (mSingleAdapter != null) {
            mSingleListView.setAdapter(mSingleAdapter);
        }

        mSingleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSingleListItemClickListener != null) {
                    mSingleListItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // The combined list sits in a ViewStub that is inflated only in two-list mode; the
        // inflated list is then looked up by its own id because the stub itself leaves the
        // hierarchy.
        if (!isSingleOnly) {
            ViewStub combinedListViewStub = (ViewStub) dialogContentView.findViewById(R.id.combined_list_view_view_stub);
            if (combinedListViewStub != null) {
                combinedListViewStub.inflate();
            }

            mCombinedListView = (ListView) dialogContentView.findViewById(R.id.combined_list_view);
            mCombinedListView.setSelector(android.R.color.transparent);
            mCombinedListView.setDividerHeight(0);
            View headerCombined = cnxt.getLayoutInflater().inflate(R.layout.bhm_list_header_separator, mCombinedListView, false);
            mCombinedListView.addHeaderView(headerCombined, null, false);

            if (mCustomCombinedAdapter != null) {
                mCombinedAdapter = mCustomCombinedAdapter;
            } else if (mCombinedItems != null && mCombinedItems.size() > 0) {
                mCombinedAdapter = new BHMListAdapter<BHMDrawerItem>(mCombinedItems);
            }

            if (mCombinedAdapter != null) {
                mCombinedListView.setAdapter(mCombinedAdapter);
            }

            mCombinedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mCombinedListItemClickListener != null) {
                        mCombinedListItemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
        }

        // getRealSize gives the full display size; for a display 2400 pixels high the content is
        // capped at 2 * 2400 / 3 = 1600, and integer division truncates, so 1000 gives 666.
        Point screenSize = getScreenSize(context);
        int height = screenSize.y;
        int maxContentLayoutHeight = 2 * height / 3;
        int width = screenSize.x;
        mContentLayout = (BHMContentLayout) dialogContentView.findViewById(R.id.bhm_content_layout);
        mContentLayout.setMaxHeight(maxContentLayoutHeight);
        // The content spans the full screen width and wraps its height, bounded by the maximum set
        // just above.
        mDialog.setContentView(dialogContentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Title bar setup needs the inflated content view; until this runs titleBar is null.
        onViewCreated(dialogContentView);

        if (!isSingleOnly) {
            initAnim(context);
        }
    }

    public Window getDialogWindow() {
        return mWindow;
    }

    public BHMDialog getDialog() {
        return mDialog;
    }

    public void setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /**
     * In single-only mode the combined list view is null, so only the single list is made visible.
     */
    public void showSingleList() {
        mSingleListView.setVisibility(View.VISIBLE);
        if (isSingleOnly) {
            return;
        }
        mCombinedListView.setVisibility(View.GONE);
    }

    public void showCombinedList() {
        if (isSingleOnly) {
            return;
        }
        mSingleListView.setVisibility(View.GONE);
        mCombinedListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the single list with the given title.
     *
     * @param isSearchFolder when true, the left button is hidden and the list is shown without animation
     */
    public void enterSingleList(String title, boolean animate, boolean isSearchFolder) {
        // Nothing changes when no single adapter exists; only a warning is logged.
        if (mSingleAdapter != null) {
            // Pins the root view's layout height to its current measured height, so the dialog
            // keeps its size instead of resizing to fit the single list; the height is not
            // released afterwards.
            dialogContentView.getLayoutParams().height = dialogContentView.getHeight();

            titleBar.setTitle(title);
            // The left button is shown only when there is a combined list to return to and the
            // caller did not mark this as a search folder.
            if (!isSearchFolder && !isSingleOnly) {
                titleBar.setLeftButtonVisibility(View.VISIBLE);
                // Both animations start together; the slide-out listener makes both lists visible
                // at its start and calls showSingleList at its end.
                if (animate) {
                    mCombinedListView.startAnimation(mSlideOutToLeft);
                    mSingleListView.startAnimation(mSlideInFromRight);
                } else {
                    showSingleList();
                }
            } else {
                titleBar.setLeftButtonVisibility(View.INVISIBLE);
                showSingleList();
                return;
            }
        } else {
            Log.w(TAG, "mSingleAdapter is null, can not enter single list.");
        }
    }

    /**
     * Hides the left button and restores the title last given to setTitle before switching lists.
     */
    public void enterCombinedList(boolean animate) {
        if (isSingleOnly) {
            return;
        }
        titleBar.setLeftButtonVisibility(View.INVISIBLE);
        setTitle(mTitle);
        if (animate) {
            mCombinedListView.startAnimation(mSlideInFromLeft);
            mSingleListView.startAnimation(mSlideOutToRight);
        } else {
            showCombinedList();
        }
    }

    public ListView getCombinedListView() {
        return mCombinedListView;
    }

    public ListView getSingleListView() {
        return mSingleListView;
    }

    /**
     * Called only in two-list mode, because the listeners below touch the combined list view.
     */
    private void initAnim(Context context) {
        mSlideInFromRight = AnimationUtils.loadAnimation(context, R.anim.bhm_slide_in_from_right);
        mSlideOutToLeft = AnimationUtils.loadAnimation(context, R.anim.bhm_slide_out_to_left);
        mSlideOutToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both lists stay visible during the slide so the outgoing and incoming lists are
                // seen moving together.
                mCombinedListView.setVisibility(View.VISIBLE);
                mSingleListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSingleList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mSlideInFromLeft = AnimationUtils.loadAnimation(context, R.anim.bhm_slide_in_from_left);
        mSlideOutToRight = AnimationUtils.loadAnimation(context, R.anim.bhm_slide_out_to_right);
        mSlideOutToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Scrolls the single list back to its first row while it slides away, so the next
                // time it is entered it starts at the top.
                mSingleListView.setSelection(0);
                mCombinedListView.setVisibility(View.VISIBLE);
                mSingleListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCombinedList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setOnCombinedListItemClickListener(OnBHMListItemClickListener listener) {
        mCombinedListItemClickListener = listener;
    }

    public void setOnSingleListItemClickListener(OnBHMListItemClickListener listener) {
        mSingleListItemClickListener = listener;
    }

    public interface OnBHMListItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Routes back presses through the caller's BHMDialogListener before letting the dialog handle
     * them.
     */
    private class BHMDialog extends Dialog {

        public BHMDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            // The dialog's default back handling runs only when a listener is set and returns
            // false; with no listener a back press does nothing.
            if(mDialogListener != null && !mDialogListener.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    private Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getRealSize reports the whole display, including areas used by system bars.
        wm.getDefaultDisplay().getRealSize(outSize);
        return outSize;
    }

    public void setOnLeftButtonClickListener(OnTitleButtonClickListener listener) {
        mLeftLitener = listener;
    }

    public void setOnRightButtonClickListener(OnTitleButtonClickListener listener) {
        mRightLitener = listener;
    }

    public interface OnTitleButtonClickListener {
        void onClick(View v);
    }

    /**
     * Looks up the title bar and forwards its button clicks to the listeners held in mLeftLitener
     * and mRightLitener, which can be set before or after this runs.
     */
    private void onViewCreated(View view) {
        titleBar = (MenuDialogTitleBar) view.findViewById(R.id.menu_dialog_title_bar);
        // The left button acts as a back button and is set up only when there is a combined list
        // to go back to.
        if (!isSingleOnly) {
            titleBar.getLeftButton().setBackgroundResource(R.drawable.selector_small_btn_back);
            titleBar.setLeftButtonText(view.getResources().getString(
                    R.string.bhm_title_bar_left_btn));
            titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mLeftLitener != null) {
                        mLeftLitener.onClick(v);
                    }
                }
            });
        }
        titleBar.setTitleSingleLine(true);
        titleBar.setRightButtonText(view.getResources().getString(R.string.bhm_title_bar_right_btn));
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRightLitener != null) {
                    mRightLitener.onClick(v);
                }
            }
        });
    }

    /**
     * Safe before init; the title is always stored for enterCombinedList and applied only when the
     * title bar exists.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Needs initBottomFolderListDialog to have run, since titleBar is dereferenced directly.
     */
    public void setTitleBarTopShadowVisibility(boolean showed) {
        titleBar.showTopShadow(showed);
    }

    public int getTitleBarTopShadowHeight() {
        return titleBar.getTopShadowHeight();
    }

    public void setLeftButtonText(String text) {
        titleBar.setLeftButtonText(text);
    }

    public void setRightButtonText(String text) {
        titleBar.setRightButtonText(text);
    }

    /**
     * A null listener is ignored and the previous one kept. Otherwise it replaces the dialog's
     * show and dismiss listeners; each event calls its own callback and then
     * onDialogStatueChanged. Requires mDialog, so call it after init.
     */
    public void setDialogListener(BHMDialogListener listener) {
        if(listener == null) {
            return;
        }
        this.mDialogListener = listener;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mDialogListener != null) {
                    mDialogListener.onDialogDismiss();
                    mDialogListener.onDialogStatueChanged();
                }
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(mDialogListener != null) {
                    mDialogListener.onDialogShow();
                    mDialogListener.onDialogStatueChanged();
                }
            }
        });
    }

    /**
     * Needs initBottomFolderListDialog to have run first, since the list views come from its
     * layout. Lists without a custom adapter get a new default adapter over the new items.
     */
    public void setData(ArrayList<BHMDrawerItem> combined, ArrayList<BHMDrawerItem> single) {
        // In single-only mode the combined argument is ignored. With a custom adapter the new list
        // is stored but not handed to the adapter; it is only notified.
        if (!isSingleOnly) {
            mCombinedItems = combined;
            if (mCustomCombinedAdapter == null) {
                mCombinedAdapter = new BHMListAdapter<BHMDrawerItem>(mCombinedItems);
                mCombinedListView.setAdapter(mCombinedAdapter);
            }
            mCombinedAdapter.notifyDataSetChanged();
        }

        mSingleItems = single;
        if (mCustomSingleAdapter == null) {
            mSingleAdapter = new BHMListAdapter<BHMDrawerItem>(mSingleItems);
            mSingleListView.setAdapter(mSingleAdapter);
        }
        mSingleAdapter.notifyDataSetChanged();
    }

    /**
     * Overrides the two-thirds-of-screen cap set at init; before init it does nothing.
     */
    public void setMaxHeight(int maxHeight) {
        if(mContentLayout != null) {
            mContentLayout.setMaxHeight(maxHeight);
        }
    }

    /**
     * onDialogStatueChanged is called right after onDialogShow and after onDialogDismiss, so it
     * fires for both transitions.
     */
    public interface BHMDialogListener {
        void onDialogShow();
        void onDialogDismiss();
        void onDialogStatueChanged();

        /**
         * @return true if the back press was handled and the dialog should stay open
         */
        boolean onBackPressed();
    }

    public void showBHM() {
        mDialog.show();
    }

    public void dismissBHM() {
        mDialog.dismiss();
    }

    /**
     * Unlike showBHM and dismissBHM, this is null-safe and reports false before init.
     */
    public boolean isBHMShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
