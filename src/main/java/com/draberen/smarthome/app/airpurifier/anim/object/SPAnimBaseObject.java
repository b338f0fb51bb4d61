/*
 * Holds the state shared by the animated map objects: an anchor position converted from dp to
 * pixels, the icon bitmap, the density and the current scene.
 */
package com.draberen.smarthome.app.airpurifier.anim.object;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.draberen.smarthome.app.airpurifier.anim.SPAnimConstants;

public class SPAnimBaseObject {

    protected Point mPosition = null;
    protected Bitmap mSelfIcon = null;
    protected float mDensity = 1f;
    protected SPAnimConstants.SPScene mScene = SPAnimConstants.SPScene.Scene1;

    /**
     * For example, x = 126 dp at density 3 becomes 378 px, and any fraction is truncated by the
     * int cast.
     */
    public SPAnimBaseObject(float x, float y, float density, Bitmap mSelfIcon) {
        // 坐标直接乘以density，换算成手机上的像素坐标
        this.mPosition = new Point((int) (x * density), (int) (y * density));
        this.mSelfIcon = mSelfIcon;
        this.mDensity = density;
    }


}
