/*
 * An abstract PopupWindow that builds its content from a layout resource chosen by the subclass
 * and lets the subclass bind its views. It then applies size and touch settings. The constructor
 * fixes this order: setContentViewResId is called to inflate, onCreateContentView receives the
 * attached view, then initPopupWindow runs. Because these hooks run inside the constructor, a
 * subclass's own field initializers have not yet run when they are called.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class ListViewPopupWindow extends PopupWindow {
    private int mHeight = -1;
    private int mWidth = -1;

    private Context mContext;

    public ListViewPopupWindow(Context context, int width, int height) {
        super(context);

        mWidth = width;
        mHeight = height;
        mContext = context;

        // 绑定布局
        setContentView(onContentViewCreated(context));

        // 初始化控件
        onCreateContentView(getContentView());

        // 初始化参数
        initPopupWindow();
    }

    private void initPopupWindow() {
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // 设置弹窗外部可点击
        setFocusable(true);
        // With focusable and outside-touchable set and a non-null background drawable, a tap
        // outside the window or the back key dismisses it.
        setOutsideTouchable(true);
        setWidth(mWidth);
        setHeight(mHeight);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable());
        update();
    }


    /**
     * Init ContentView
     */
    public View onContentViewCreated(Context context) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied; the
        // width and height passed to the constructor set the window size.
        return LayoutInflater.from(context).inflate(setContentViewResId(), null);
    }

    public abstract int setContentViewResId();

    public abstract void onCreateContentView(View contentView);
}
