/*
 * TextView that applies a named typeface from TypeFaceUtil, taking the name from the
 * CustomTypeFace attribute or from setCustomTypeFace. The name is matched against the preloaded
 * typeface list, so TypeFaceUtil.initTypeFaces must have run first.
 */
package com.draberen.smarthome.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.lib.style.util.TypeFaceUtil;

public class TypefaceTextView extends TextView {
    /**
     * Holds the name only; the typeface is applied straight to the TextView.
     */
    private Typeface mTypeface;
    /**
     * 字体的名字
     */
    private String mTypeFaceString;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the lookup is skipped, since the typeface list is filled at app
        // start-up.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
            mTypeFaceString = typedArray.getString(R.styleable.TypefaceTextView_CustomTypeFace);
            chooseTypeFace();
            // The TypedArray is recycled only after the name has been read.
            typedArray.recycle();
        }
    }

    /**
     * Linear search that applies the first entry with an equal name; with no match, or a null
     * name, the current typeface stays.
     */
    private void chooseTypeFace() {
        TypeFaceUtil.TypeFaceBean typeFaceBean;
        for (int i = 0; i < TypeFaceUtil.mTypeFaces.length; i++) {
            typeFaceBean = TypeFaceUtil.mTypeFaces[i];
            if (typeFaceBean.typeFaceString.equals(mTypeFaceString)) {
                setTypeface(typeFaceBean.mTypeface);
                break;
            }
        }
    }

    /**
     * Lets code change the typeface after inflation using the same name lookup.
     */
    public void setCustomTypeFace(String typeFace) {
        mTypeFaceString = typeFace;
        chooseTypeFace();
    }
}
