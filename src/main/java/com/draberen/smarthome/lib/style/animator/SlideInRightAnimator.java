/*
 * The animate calls queue holders in pending lists, and runPendingAnimations then starts them in
 * one pass: removes at once, moves after the remove duration, adds after both. Each started holder
 * goes into mRunning until its Listener or endAnimation takes it out and dispatches its finish.
 * The group finish follows once all four lists are empty. Changes between two holders are not
 * animated but reported finished at once.
 */
package com.draberen.smarthome.lib.style.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.draberen.smarthome.lib.style.animator.holder.AnimateViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator: added items slide in from the right, removed items slide out to the right and the
 * rest move to their new places. A holder implementing AnimateViewHolder supplies its own add/remove.
 */
public class SlideInRightAnimator extends SimpleItemAnimator {

    /**
     * Used only by animations started through start(); AnimateViewHolder implementations are not
     * given it.
     */
    private final Interpolator mInterpolator;
    private final List<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    /**
     * Holds the holders whose animation has started but is not yet finished. A holder is reported
     * finished only by whichever of endAnimation or the Listener removes it from here first, so it
     * is reported once.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    public SlideInRightAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * The slide distance is the root view's width; e.g. with a 1080-pixel root, an added item
     * starts at translationX 1080.
     */
    private static float width(RecyclerView.ViewHolder holder) {
        return holder.itemView.getRootView().getWidth();
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending any earlier animation first settles the view and dispatches its finish, so the
        // new animation starts from rest.
        endAnimation(holder);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateRemoveImpl(holder);
        }
        mPendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateAddImpl(holder);
        } else {
            // Places a plain added item one root width to the right, so runPendingAnimations can
            // slide it back to 0.
            holder.itemView.setTranslationX(width(holder));
        }
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // A move with no offset finishes at once and returns false, so nothing is queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view already sits at its new layout position. The negative offset puts it back where
        // it was: e.g. moving from y 100 to 300 sets translationY to -200, which is later animated
        // to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The same holder before and after the change is treated as a plain move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // Different holders are not animated; both are reported finished, and false means nothing
        // waits for runPendingAnimations.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // The delays chain the phases. With a remove duration of 120 ms and a move duration of 250
        // ms, moves wait 120 ms and adds wait 370 ms; with nothing to remove or move, adds start
        // at once.
        long removeDelay = mPendingRemoves.isEmpty() ? 0 : getRemoveDuration();
        long addDelay = removeDelay + (mPendingMoves.isEmpty() ? 0 : getMoveDuration());
        for (RecyclerView.ViewHolder holder : mPendingRemoves) {
            Listener l = new Listener(holder, Listener.REMOVE);
            // start() is bypassed for custom holders, so they are registered in mRunning here.
            if (holder instanceof AnimateViewHolder) {
                mRunning.add(holder);
                ((AnimateViewHolder) holder).animateRemoveImpl(holder, l);
            } else {
                start(holder, getRemoveDuration(), 0, l).translationX(width(holder)).start();
            }
        }
        for (RecyclerView.ViewHolder holder : mPendingMoves) {
            start(holder, getMoveDuration(), removeDelay, new Listener(holder, Listener.MOVE))
                    .translationX(0).translationY(0).start();
        }
        for (RecyclerView.ViewHolder holder : mPendingAdds) {
            Listener l = new Listener(holder, Listener.ADD);
            if (holder instanceof AnimateViewHolder) {
                mRunning.add(holder);
                ((AnimateViewHolder) holder).animateAddImpl(holder, l);
            } else {
                // addDelay reaches only plain holders; animateAddImpl receives no delay.
                start(holder, getAddDuration(), addDelay, l).translationX(0).start();
            }
        }
        // After this, the holders live only in mRunning until they finish.
        mPendingRemoves.clear();
        mPendingMoves.clear();
        mPendingAdds.clear();
    }

    private ViewPropertyAnimatorCompat start(RecyclerView.ViewHolder holder, long duration, long delay,
                                             ViewPropertyAnimatorListener listener) {
        // Registering before the animation starts lets endAnimation finish the holder even if it
        // is cancelled early.
        mRunning.add(holder);
        return ViewCompat.animate(holder.itemView).setDuration(duration).setStartDelay(delay)
                .setInterpolator(mInterpolator).setListener(listener);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Stops any translation in progress before the holder is settled.
        ViewCompat.animate(holder.itemView).cancel();
        finishPending(holder);
        if (mRunning.remove(holder)) {
            reset(holder.itemView);
            dispatchAnimationFinished(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * A holder still queued is reset and reported finished under its queued type, so each animate
     * call that returned true gets its finish.
     */
    private void finishPending(RecyclerView.ViewHolder holder) {
        if (mPendingRemoves.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdds.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        if (mPendingMoves.remove(holder)) {
            reset(holder.itemView);
            dispatchMoveFinished(holder);
        }
    }

    @Override
    public void endAnimations() {
        // endAnimation removes holders from these lists, so they are copied first; walking the
        // lists directly would throw ConcurrentModificationException.
        List<RecyclerView.ViewHolder> all = new ArrayList<>(mPendingRemoves);
        all.addAll(mPendingMoves);
        all.addAll(mPendingAdds);
        all.addAll(mRunning);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // Queued holders count as running, so RecyclerView waits for them too.
        return !(mPendingRemoves.isEmpty() && mPendingAdds.isEmpty() && mPendingMoves.isEmpty()
                && mRunning.isEmpty());
    }

    private static void reset(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
    }

    private class Listener implements ViewPropertyAnimatorListener {
        /**
         * Selects which start and finish callbacks to dispatch; ADD also covers any value other
         * than REMOVE and MOVE.
         */
        static final int REMOVE = 0, MOVE = 1, ADD = 2;
        private final RecyclerView.ViewHolder mHolder;
        private final int mType;

        Listener(RecyclerView.ViewHolder holder, int type) {
            mHolder = holder;
            mType = type;
        }

        @Override
        public void onAnimationStart(View view) {
            if (mType == REMOVE) {
                dispatchRemoveStarting(mHolder);
            } else if (mType == MOVE) {
                dispatchMoveStarting(mHolder);
            } else {
                dispatchAddStarting(mHolder);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            // The view's animator is reused, so the listener is detached to keep it from firing
            // for a later animation.
            ViewCompat.animate(view).setListener(null);
            reset(view);
            // If endAnimation already removed the holder and dispatched its finish, returning here
            // avoids a second finish.
            if (!mRunning.remove(mHolder)) {
                return;
            }
            if (mType == REMOVE) {
                dispatchRemoveFinished(mHolder);
            } else if (mType == MOVE) {
                dispatchMoveFinished(mHolder);
            } else {
                dispatchAddFinished(mHolder);
            }
            if (!isRunning()) {
                dispatchAnimationsFinished();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
