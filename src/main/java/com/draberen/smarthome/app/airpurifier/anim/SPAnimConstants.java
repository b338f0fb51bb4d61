/*
 * Defines the timing of a three-scene animation in frames and maps a running frame number to the
 * scene it falls in.
 */
package com.draberen.smarthome.app.airpurifier.anim;

public class SPAnimConstants {

    // 一秒N帧
    public static final int FRAMES_PRE_SECOND = 55;
    // 场景1持续时长
    public static final int SCENE_SECOND_1 = 4;
    // 场景2持续时长
    public static final int SCENE_SECOND_2 = 1;
    // 场景3持续时长
    public static final int SCENE_SECOND_3 = 4;


    public enum SPScene {
        Scene1, Scene2, Scene3, Stay
    }

    /**
     * Frames count from 1, so at 55 frames per second frames 1 to 220 are Scene1, 221 to 275 are
     * Scene2 and 276 to 495 are Scene3. Any later frame is Stay.
     */
    public static SPScene getScene(int frame) {
        if (frame <= getScene1FrameCount()) return SPScene.Scene1;
        if (frame <= getScene1FrameCount() + getScene2FrameCount()) return SPScene.Scene2;
        if (frame <= getScene1FrameCount() + getScene2FrameCount() + getScene3FrameCount())
            return SPScene.Scene3;
        return SPScene.Stay;
    }

    public static int getScene1FrameCount() {
        return SCENE_SECOND_1 * FRAMES_PRE_SECOND;
    }

    public static int getScene2FrameCount() {
        return SCENE_SECOND_2 * FRAMES_PRE_SECOND;
    }

    public static int getScene3FrameCount() {
        return SCENE_SECOND_3 * FRAMES_PRE_SECOND;
    }
}
