/*
 * Declares hooks on a RecyclerView holder for add and remove animations: two preparation hooks and
 * two animate hooks that also take a ViewPropertyAnimatorListener.
 */
package com.draberen.smarthome.lib.style.animator.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface AnimateViewHolder {

    void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener animListener);

    void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener animListener);

}
