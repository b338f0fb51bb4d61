/*
 * Drives a link animation screen from a RelativeLayout that holds a LinkDeviceView and a result
 * ImageView, mapping start, stop, idle and result calls onto the view's status and the image's
 * visibility. It registers itself as the view's layout callback and passes the link type on. The
 * view reads that type on its first layout, so this controller must be built before that layout
 * happens. A result stops the sweep and shows a success or fail icon that pops in with a scale
 * animation.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.lib.style.animator.callback.OnLayoutCallback;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class LinkDeviceViewControl implements OnLayoutCallback {
    private RelativeLayout mRoot = null;
    private LinkDeviceView mAnim = null;
    private ImageView mLinkDeviceResult = null;
    private boolean mIsCompleteLayout = false;
    private int mLinkType;

    /**
     * The cast requires v to be a RelativeLayout, and both children are looked up from it right
     * away.
     */
    public LinkDeviceViewControl(View v, int pt) {
        mRoot = (RelativeLayout) v;
        mLinkType = pt;
        initView(mRoot);
    }

    /**
     * Defaults to link type 1, which makes the view show the air purifier icon.
     */
    public LinkDeviceViewControl(View v) {
        this(v, 1);
    }

    private void initView(View view) {
        mLinkDeviceResult = (ImageView) view.findViewById(R.id.link_module_result);
        mAnim = (LinkDeviceView) view.findViewById(R.id.link_module_anim);
        mAnim.setCallbackListener(this);
        mAnim.setLinkType(mLinkType);
    }

    public void startProcess() {
        // The result image is hidden first, so an earlier success or fail icon does not stay on
        // screen over a new run.
        disableResult();
        mAnim.setStatus(LinkDeviceView.ProcessStatus.PLAYING);
    }

    public void stopProcess() {
        mAnim.setStatus(LinkDeviceView.ProcessStatus.STOP);
    }

    public void setIdle() {
        disableResult();
        mAnim.setStatus(LinkDeviceView.ProcessStatus.IDLE);
    }

    public void setLinkResult(boolean result) {
        // Stopping first leaves the dots in their resting look beneath the result icon.
        stopProcess();
        setAnim(mLinkDeviceResult, result);
        mLinkDeviceResult.setImageResource(result ? R.drawable.link_device_success
                : R.drawable.link_device_fail);
        mLinkDeviceResult.setVisibility(View.VISIBLE);
    }

    public void disableResult() {
        mLinkDeviceResult.setVisibility(View.GONE);
    }

    @Override
    public void onLayoutComplete() {
        // Records that the animation view has completed at least one layout.
        mIsCompleteLayout = true;
        LogUtil.d("wdebug view " + "" + " onLayoutComplete");
    }

    /**
     * On success, both axes grow from 0.3 to 1.2 in 100 ms, then settle from 1.2 to 1 in 200 ms.
     * On failure, both axes grow from 0 to 1 in 300 ms with no overshoot. Every part decelerates
     * with factor 1.5.
     */
    private void setAnim(View v, boolean ok) {
        if (ok) {
            ObjectAnimator scaleAnimatorOut1 = ObjectAnimator.ofFloat(v, View.SCALE_X, 0.3f, 1.2f)
                    .setDuration(100);
            DecelerateInterpolator interpolatorOut1 = new DecelerateInterpolator(1.5f);
            scaleAnimatorOut1.setInterpolator(interpolatorOut1);
            ObjectAnimator scaleAnimatorOut2 = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0.3f, 1.2f)
                    .setDuration(100);
            DecelerateInterpolator interpolatorOut2 = new DecelerateInterpolator(1.5f);
            scaleAnimatorOut2.setInterpolator(interpolatorOut2);
            AnimatorSet animOut = new AnimatorSet();
            animOut.playTogether(scaleAnimatorOut1, scaleAnimatorOut2);

            ObjectAnimator scaleAnimatorIn1 = ObjectAnimator.ofFloat(v, View.SCALE_X, 1.2f, 1f)
                    .setDuration(200);
            DecelerateInterpolator interpolatorIn1 = new DecelerateInterpolator(1.5f);
            scaleAnimatorIn1.setInterpolator(interpolatorIn1);
            ObjectAnimator scaleAnimatorIn2 = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1.2f, 1f)
                    .setDuration(200);
            DecelerateInterpolator interpolatorIn2 = new DecelerateInterpolator(1.5f);
            scaleAnimatorIn2.setInterpolator(interpolatorIn2);
            AnimatorSet animIn = new AnimatorSet();
            animIn.playTogether(scaleAnimatorIn1, scaleAnimatorIn2);
            AnimatorSet anim = new AnimatorSet();
            anim.playSequentially(animOut, animIn);
            anim.start();
        } else {
            AnimatorSet anim = new AnimatorSet();
            ObjectAnimator scaleAnimatorIn1 = ObjectAnimator.ofFloat(v, View.SCALE_X, 0.0f, 1f)
                    .setDuration(300);
            DecelerateInterpolator interpolatorIn1 = new DecelerateInterpolator(1.5f);
            scaleAnimatorIn1.setInterpolator(interpolatorIn1);
            ObjectAnimator scaleAnimatorIn2 = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0.0f, 1f)
                    .setDuration(300);
            DecelerateInterpolator interpolatorIn2 = new DecelerateInterpolator(1.5f);
            scaleAnimatorIn2.setInterpolator(interpolatorIn2);
            anim.playTogether(scaleAnimatorIn1, scaleAnimatorIn2);
            anim.start();
        }
    }
}
