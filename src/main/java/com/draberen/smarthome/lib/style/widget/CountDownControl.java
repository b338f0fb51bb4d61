/*
 * Counts down a fixed number of ticks on an RxJava interval and reports each tick, and the end, to
 * a CountDownCallback on the Android main thread. start subscribes once; while that subscription
 * is held in the CompositeDisposable, further start calls are ignored. mTimes counts delivered
 * ticks. It is reset, and the subscription cleared, on stop, on completion or on error, so a later
 * start begins again from the full count.
 */
package com.draberen.smarthome.lib.style.widget;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时控制器
 */
public class CountDownControl {
    private static final int DEFAULT_STEP = 1;
    /**
     * A number of ticks, not seconds. With step 2 and value 5, ticks arrive at 0, 2, 4, 6 and 8 s.
     */
    private int mCountDownValue = 0;
    private int mCountDownStep = DEFAULT_STEP;
    private int mTimes = 0;

    private CompositeDisposable mCompositeDisposable;

    private CountDownCallback mCountDownCallback = null;

    public interface CountDownCallback {
        void onTick(int current);

        void onFinish();
    }

    public CountDownControl(int countDown) {
        this(countDown, DEFAULT_STEP);
    }

    public CountDownControl(int countDown, int countDownStep) {
        mCountDownValue = countDown;
        mCountDownStep = countDownStep;
        mCompositeDisposable = new CompositeDisposable();
    }

    public void setCountDownCallback(CountDownCallback listener) {
        mCountDownCallback = listener;
    }

    public void start() {
        // size counts the disposables added and clear removes them, so a size above 0 means a
        // countdown is active.
        if (mCompositeDisposable.size() > 0) {
            return;
        }

        processStart();
    }

    public void stop() {
        processStop();
    }

    private void processStart() {
        // The first tick fires at once (initial delay 0), then one every mCountDownStep seconds,
        // and take caps the total at mCountDownValue. For example, value 3 with step 1 gives ticks
        // at 0, 1 and 2 s, then onComplete.
        mCompositeDisposable.add(Observable.interval(0, mCountDownStep, TimeUnit.SECONDS)
                .take(mCountDownValue)
                .observeOn(AndroidSchedulers.mainThread()) // 回调在主线程执行
                .subscribeWith(getObserver()));
    }

    private void processPause() {
        mCompositeDisposable.clear();
    }

    private void processStop() {
        // clear disposes the subscription and empties the container, which lets start subscribe
        // again.
        if (mCompositeDisposable.size() > 0) {
            mCompositeDisposable.clear();
            mTimes = 0;
        }
    }

    /**
     * 订阅管理
     */
    private DisposableObserver getObserver() {
        return new DisposableObserver<Object>() {

            @Override
            public void onNext(Object value) {
                Log.e("wdebug", "onNext");
                if (mCountDownCallback != null) {
                    // The reported value counts down from the full count: with 3 ticks, onTick
                    // receives 3, 2 and 1. It never receives 0; onFinish follows the last tick.
                    mCountDownCallback.onTick(mCountDownValue - mTimes);
                }
                ++mTimes;
            }

            @Override
            public void onError(Throwable e) {
                Log.e("wdebug", "onError");
                processStop();
            }

            @Override
            public void onComplete() {
                Log.e("wdebug", "onComplete");
                if (mCountDownCallback != null) {
                    mCountDownCallback.onFinish();
                }
                // Clears the container and resets mTimes after the finish callback, so isRunning
                // returns false and start works again.
                processStop();
            }
        };
    }

    public boolean isRunning() {
        return mCompositeDisposable.size() > 0;
    }

}
