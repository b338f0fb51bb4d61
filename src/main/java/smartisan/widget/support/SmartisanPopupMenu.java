package smartisan.widget.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A panel shown in a popup window over an Activity. Subclasses build mMenuPanelView and fill it in
 * prepareShow, which runs before every show. The panel gets a rounded background whose edge, one
 * shadow width wide, stands for the shadow.
 */
public abstract class SmartisanPopupMenu {
    protected Context mContext;
    protected View mMenuPanelView;
    /** Width of the panel's content; 0 lets the popup wrap its content. */
    protected int mContentAreaWidth;
    private PopupWindow mPopupWindow;

    public SmartisanPopupMenu(Context context) {
        mContext = context;
    }

    protected abstract void prepareShow();

    public int getLeftRightShadowWidth() {
        return dipToPx(4);
    }

    public int getMenuPanelBgRoundCornerRadius() {
        return dipToPx(8);
    }

    public int getPopupWindowWidth() {
        return mContentAreaWidth > 0 ? mContentAreaWidth + 2 * getLeftRightShadowWidth()
                : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Shows the panel in the middle of the Activity window. mContext must be an Activity.
     */
    public void showCenter() {
        prepareShow();
        int shadow = getLeftRightShadowWidth();
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(getMenuPanelBgRoundCornerRadius());
        bg.setStroke(shadow, 0x33000000);
        mMenuPanelView.setBackground(bg);
        mMenuPanelView.setPadding(shadow, shadow, shadow, shadow);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mMenuPanelView, getPopupWindowWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        View anchor = ((Activity) mContext).getWindow().getDecorView();
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private int dipToPx(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
