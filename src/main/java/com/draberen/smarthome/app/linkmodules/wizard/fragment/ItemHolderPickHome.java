/*
 * Holds the name view of one home row, so a recycled row's TextView is reused rather than looked
 * up again.
 */
package com.draberen.smarthome.app.linkmodules.wizard.fragment;

import android.widget.TextView;

public class ItemHolderPickHome {
    public TextView name;
}
