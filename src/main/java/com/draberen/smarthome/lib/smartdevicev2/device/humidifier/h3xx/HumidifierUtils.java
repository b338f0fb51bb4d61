/*
 * Static helpers that turn humidifier readings into display levels and labels. Humidity comfort is
 * judged either against fixed 30/60 thresholds or against a band that depends on temperature.
 * getHumidityRange builds that band's lower and upper bounds from straight-line segments, each an
 * anchor point plus a slope chosen by temperature, and getPointY evaluates them. Water height is
 * sorted into low/full flags, a display string or five tank levels, with negatives giving
 * LEVEL_ERROR where they are checked. No state is held, and each method depends only on its
 * arguments and HumidifierConstant's range checks.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx;

import android.graphics.Point;

import com.draberen.smarthome.libcommonutil.object.TwoTuple;

public class HumidifierUtils {
    // 水位等级
    public static final int HUMIDIFIER_WATER_LEVEL_1 = 1;
    public static final int HUMIDIFIER_WATER_LEVEL_2 = 2;
    public static final int HUMIDIFIER_WATER_LEVEL_3 = 3;
    public static final int HUMIDIFIER_WATER_LEVEL_4 = 4;
    public static final int HUMIDIFIER_WATER_LEVEL_5 = 5;

    // 水量等级
    public static final int WATER_VOLUME_LEVEL_LOW  = 1;
    public static final int WATER_VOLUME_LEVEL_FULL = 2;

    /**
     * 低水位线13，满水位线99
     */
    public static final double WATER_VOLUME_LEVEL_1 = 13;
    /**
     * Both water thresholds are strict, so heights of exactly 13 or 99 count as normal in
     * getWaterLevel and give null in getWaterVolume.
     */
    public static final double WATER_VOLUME_LEVEL_2 = 99;

    // 适宜度
    public static final int HUMIDITY_LEVEL_DRYING = 1;
    public static final int HUMIDITY_LEVEL_GOOD = 2;
    public static final int HUMIDITY_LEVEL_DAMP = 3;
    public static final int LEVEL_ERROR = -1;

    /**
     * 温度范围： [-20, 45]
     * 湿度阈值：[30%, 60%]
     * 适宜范围低于30%为干燥，高于60%为潮湿
     */
    public static final double TEMPERATURE_MIN = -20.0;
    /** 干燥环境的相对湿度低于这个值 */
    public static final int HUMIDITY_LEVEL_1 = 30;
    /** 潮湿环境的相对湿度高于这个值 */
    public static final int HUMIDITY_LEVEL_2 = 60;

    /**
     * 获取湿度适宜度等级
     *
     * @param rh          相对湿度(Relative Humidity)
     * @param temperature 摄氏度
     * @return {@see LEVEL_ERROR, HUMIDITY_LEVEL_DRYING, HUMIDITY_LEVEL_GOOD, HUMIDITY_LEVEL_DAMP}
     */
    public static int getHumidityLevel(float rh, float temperature) {
        // Math.round rounds halves up before classifying, so 24.5 becomes 25 and 29.5 becomes 30.
        return getHumidityLevel(Math.round(rh), Math.round(temperature));
    }

    /**
     * 获取湿度适宜度等级
     *
     * @param rh          相对湿度(Relative Humidity)
     * @param temperature 摄氏度
     * @return {@see LEVEL_ERROR, HUMIDITY_LEVEL_DRYING, HUMIDITY_LEVEL_GOOD, HUMIDITY_LEVEL_DAMP}
     */
    public static int getHumidityLevel(int rh, int temperature) {
        int level;
        // 出错
        if (HumidifierConstant.Temperature.isOutOfRange(temperature) || HumidifierConstant.Humidity.isOutOfRange(rh)) {
            level = LEVEL_ERROR;
        } else {
            TwoTuple<Integer, Integer> humiRange = getHumidityRange(temperature);
            // Both ends of the band count as good. With lower 30 and upper 55, rh 30 and rh 55 are
            // good, 29 is drying and 56 is damp.
            if (rh < humiRange.first) {
                level = HUMIDITY_LEVEL_DRYING;
            } else if (rh <= humiRange.second) {
                level = HUMIDITY_LEVEL_GOOD;
            } else {
                level = HUMIDITY_LEVEL_DAMP;
            }
        }
        return level;
    }

    /**
     * 获取在一定温度下的湿度适宜范围
     *
     * @param temperature 摄氏度
     * @return 湿度适宜范围的上界和下界
     */
    private static TwoTuple<Integer, Integer> getHumidityRange(int temperature) {
        // 湿度上下界
        int lowerY;
        // Each bound is an anchor point plus a slope, both chosen by temperature band. At 25 the
        // lower bound is (25-20)*-3+45 = 30 and the upper bound is (25-20)*-5+80 = 55.
        int lowerSlope = getHumidityLowerSlope(temperature);
        Point lowerPoint = getHumidityLowerPoint(temperature);
        lowerY = getPointY(temperature, lowerPoint, lowerSlope);

        int upperY;
        int upperSlope = getHumidityUpperSlope(temperature);
        Point upperPoint = getHumidityUpperPoint(temperature);
        upperY = getPointY(temperature, upperPoint, upperSlope);

        return new TwoTuple<>(lowerY, upperY);
    }

    /**
     * 获取分段函数在propX的函数值
     *
     * @param propX 插值点
     * @param point 分段函数的一个点
     * @param slope 分段函数的斜率
     * @return 分段函数在提供自变量的函数值
     */
    private static int getPointY(int propX, Point point, int slope) {
        // Gives the y of the straight line through point with the given slope. It uses integer
        // arithmetic only, so no rounding happens.
        return (propX - point.x) * slope + point.y;
    }

    /**
     * 获取湿度的下界
     */
    private static Point getHumidityLowerPoint(int temperature) {
        Point point;
        // Lower bound: 70 up to -5, then 69 at -4, falling to 45 at 20, 15 at 30 and
        // 10 at 35, and staying at 10 above that.
        if (temperature <= -5) {
            point = new Point(0, 70);
        } else if (temperature <= 20) {
            // The anchors are chosen so that neighbouring segments meet: the -1 slope from (0,65)
            // reaches 45 at 20, which is the next anchor, so the bound never jumps at a band edge.
            point = new Point(0, 65);
        } else if (temperature <= 30) {
            point = new Point(20, 45);
        } else if (temperature <= 35) {
            point = new Point(30, 15);
        } else {
            point = new Point(35, 10);
        }
        return point;
    }

    /**
     * 获取湿度的上界
     */
    private static Point getHumidityUpperPoint(int temperature) {
        Point point;
        // The upper bound is flat at 90 up to 15. It then falls by 2, 5 and 2 per degree to 80 at
        // 20, 30 at 30 and 20 at 35, and stays at 20 beyond that; each anchor is where the
        // previous segment ends.
        if (temperature <= 15) {
            point = new Point(0, 90);
        } else if (temperature <= 20) {
            point = new Point(15, 90);
        } else if (temperature <= 30) {
            point = new Point(20, 80);
        } else if (temperature <= 35) {
            point = new Point(30, 30);
        } else {
            point = new Point(35, 20);
        }
        return point;
    }

    /**
     * 获取湿度适宜度等级
     *
     * @param rh 相对湿度
     * @return {LEVEL_ERROR, HUMIDITY_LEVEL_DRYING, HUMIDITY_LEVEL_GOOD, HUMIDITY_LEVEL_DAMP}
     */
    public static int getHumidityLevel(float rh) {
        // This variant ignores temperature. It compares only against the fixed thresholds, so 30
        // itself is good, 60 itself is damp, and the good range is [30, 60).
        if (rh < 0) {
            return LEVEL_ERROR;
        }
        if (rh < HUMIDITY_LEVEL_1) {
            return HUMIDITY_LEVEL_DRYING;
        }
        if (rh < HUMIDITY_LEVEL_2) {
            return HUMIDITY_LEVEL_GOOD;
        }
        return HUMIDITY_LEVEL_DAMP;
    }

    /**
     * 湿度下界分段函数的斜率，温度不超出(-5, 35]时才有斜率，否则为0
     *
     * @param temperature 温度
     */
    private static int getHumidityLowerSlope(int temperature) {
        int slope;
        // A slope of 0 outside (-5, 35] keeps the bound flat at the anchor's y: 70 at or below -5,
        // and 10 above 35.
        if (temperature <= -5 || temperature > 35) {
            slope = 0;
        } else if (temperature <= 20) {
            slope = -1;
        } else if (temperature <= 30) {
            slope = -3;
        } else {
            slope = -1;
        }
        return slope;
    }

    private static int getHumidityUpperSlope(int temperature) {
        int slope;
        // These bands and slopes must stay in step with getHumidityUpperPoint. Changing one
        // without the other would break the joins between segments of the upper bound.
        if (temperature <= 15 || temperature > 35) {
            slope = 0;
        } else if (temperature <= 20) {
            slope = -2;
        } else if (temperature <= 30) {
            slope = -5;
        } else {
            slope = -2;
        }
        return slope;
    }

    /**
     * 水箱水量标识：水位大于99为满，小于13为低；否则为正常水量；负值表示出错
     *
     * @param heightMm 水位
     */
    public static int getWaterLevel(double heightMm) {
        // Heights from 13 to 99 inclusive return plain 0, which is not one of the named level
        // constants.
        if (heightMm < 0) {
            return LEVEL_ERROR;
        }
        if (heightMm < WATER_VOLUME_LEVEL_1) {
            return WATER_VOLUME_LEVEL_LOW;
        }
        if (heightMm > WATER_VOLUME_LEVEL_2) {
            return WATER_VOLUME_LEVEL_FULL;
        }
        return 0;
    }

    /**
     * 水量显示：水位低于13为低，高于99为满，否则不显示(null)
     *
     * @param heightMm 水位
     */
    public static String getWaterVolume(double heightMm) {
        String waterVolume = null;
        // There is no negative check here, so any height below 13, negatives included, shows 低.
        if (heightMm < WATER_VOLUME_LEVEL_1) {
            waterVolume = "低";

        }
        if (heightMm > WATER_VOLUME_LEVEL_2) {
            waterVolume = "满";
        }
        return waterVolume;
    }

    /**
     * 湿度等级对应：干燥，适宜，潮湿
     * =1=过低
     * =2=适宜
     * =3=过高
     */
    public static String getSuitabilityDegree(int suitability) {
        String degree;
        // Any value other than -1, 1 and 2, such as 0, falls through to 潮湿.
        if (suitability == LEVEL_ERROR) {
            degree = "--";
        } else if (suitability == HUMIDITY_LEVEL_DRYING) {
            degree = "干燥";
        } else if (suitability == HUMIDITY_LEVEL_GOOD) {
            degree = "适宜";
        } else {
            degree = "潮湿";
        }
        return degree;
    }

    /**
     * 获取水箱水量等级
     *
     * @param heightMm 水位
     */
    public static int getSinkLevel(double heightMm) {
        if (heightMm < 0) {
            return LEVEL_ERROR;
        }
        // Above the low mark the bands are 25 units wide: 13 up to 38 is level 2, 38 up to 63 is
        // level 3, 63 up to 88 is level 4, and 88 or more is level 5. For example, 50 gives level
        // 3.
        if (heightMm < WATER_VOLUME_LEVEL_1) {
            return HUMIDIFIER_WATER_LEVEL_1;
        }
        if (heightMm < 38) {
            return HUMIDIFIER_WATER_LEVEL_2;
        }
        if (heightMm < 63) {
            return HUMIDIFIER_WATER_LEVEL_3;
        }
        if (heightMm < 88) {
            return HUMIDIFIER_WATER_LEVEL_4;
        }
        return HUMIDIFIER_WATER_LEVEL_5;
    }

}
