/*
 * Pairs each activity start and finish with a transition animation chosen by an int extra on the
 * Intent. A caller tags the outgoing Intent with setSceneSwitchType. The start overrides read that
 * tag after launching and play the matching enter animation. finish reads the same tag from this
 * activity's own launch Intent and plays the matching exit animation. A missing tag falls back to
 * the module type, and TYPE_ANIM_WITHOUT matches no case, so no animation helper is called for it.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

/**
 * 场景切换
 */

public class BaseAppCompatActivity extends AppCompatActivity {
    protected static final int TYPE_ANIM_MODULE = 1;    // 模块场景
    protected static final int TYPE_ANIM_SUB = 2;   // 子场景
    /**
     * The default aliases the module value, so the TYPE_ANIM_DEFAULT case in finish is the module
     * case.
     */
    protected static final int TYPE_ANIM_DEFAULT = TYPE_ANIM_MODULE;
    protected static final int TYPE_ANIM_WITHOUT = 3;   // 无动画效果
    protected static final String INTENT_ENTER_ANIM_TYPE = "intent_enter_anim_type";

    @Override
    public void finish() {
        super.finish();
        // 获取进入时的属性
        int type = getIntent().getIntExtra(INTENT_ENTER_ANIM_TYPE, TYPE_ANIM_DEFAULT);
        // Only the module and sub values trigger an exit animation; any other value, including
        // TYPE_ANIM_WITHOUT, falls through with no call.
        switch (type) {
            case TYPE_ANIM_DEFAULT:
                ActivitySwitchUtil.exitModule(this);
                break;
            case TYPE_ANIM_SUB:
                ActivitySwitchUtil.exitSub(this);
                break;
        }
    }

    /**
     * A null intent is ignored and nothing is tagged.
     */
    protected static void setSceneSwitchType(Intent intent, int type) {
        if (intent != null) {
            intent.putExtra(INTENT_ENTER_ANIM_TYPE, type);
        }
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        startSceneSwitchByType(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        startSceneSwitchByType(intent);
    }

    private void startSceneSwitchByType(Intent intent) {
        // Reads the tag from the Intent being launched, not from this activity's own Intent.
        int type = intent.getIntExtra(INTENT_ENTER_ANIM_TYPE, TYPE_ANIM_DEFAULT);
        switch (type) {
            case TYPE_ANIM_MODULE:
                ActivitySwitchUtil.enterModule(this);
                break;
            case TYPE_ANIM_SUB:
                ActivitySwitchUtil.enterSub(this);
                break;
        }
    }

    protected void finishWithoutAnim() {
        // Overwrites the tag on this activity's own Intent, so the switch in finish matches no
        // case and skips the exit animation.
        getIntent().putExtra(INTENT_ENTER_ANIM_TYPE, TYPE_ANIM_WITHOUT);
        finish();
    }
}
