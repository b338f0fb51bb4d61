package com.draberen.smarthome.app.main.account.choosecountry;

import android.content.Context;
import android.util.AttributeSet;

import smartisan.widget.letters.QuickBarEx;

/** The letter bar beside the country list. */
public class LetterListView2 extends QuickBarEx {

    public LetterListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
