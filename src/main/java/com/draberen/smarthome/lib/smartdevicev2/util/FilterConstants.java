/*
 * Groups constants for air purifier filters: lifetime limits and replacement thresholds per filter
 * type, and codes for type, position, factory and manufacturer. It also holds sector indexes,
 * default text values for sector 1, and the separators and fill byte used when formatting or
 * padding data.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

public class FilterConstants {
    // 滤网的更换周期
    public static int CurrentLifeDefault = 1840000;

    public static class BadAir{
        public static final int Default = 12;
    }

    public static class MediumAir{
        public static final int Default = 11;
    }

    // 滤网的更换周期阈值
    public static class FilterThresholdLife {
        // 默认值
        public static final int Default = 150000;
        // 活性炭
        public static final int ActiveCarbon = 50;
        // 碳布
        public static final int CarbonCloth = 30;
        // 玻纤
        public static final int GlassFibre = 40;
        // 高效
        public static final int HEPA = 60;
        // 其他
        public static final int Other = 20;
    }

    // 滤网最大可用周期
    public static class FilterMaxLife {
        // 默认值
        public static final int Default = 1840000;
        // 活性炭
        public static final int ActiveCarbon = 5000;

        public static final int CarbonCloth = 3000;

        public static final int GlassFibre = 4000;

        public static final int HEPA = 6000;

        public static final int Other = 2000;
    }


    public static class Gears {


        public static final String Default = "0708090A0B0C";
    }

    public static class FilterFactory {
        /**
         * Same value as VS.
         */
        public static final int Default = 2;

        public static final int HF = 1;

        public static final int VS = 2;

    }

    public static class Manufacturer {
        /**
         * Same value as WanEn.
         */
        public static final int Default = 1;

        public static final int WanEn = 1;

        public static final int Appollo = 2;

        public static final int Other = 3;
    }


    // 数据扇区数量
    public static final short MAX_DATA_SECTOR_COUNT = 3;

    public static final short SECTOR_UID = 0;

    public static final short SECTOR_CLEAR_CODE = 1;

    public static final short SECTOR_FILTER = 2;

    // 使用寿命扇区
    public static final short SECTOR_USE_LIFE = 3;

    public static final short SECTOR_TABLE = 4;

    // 分隔线
    public static final String SPLIT_LINE = "----------------------------------------------------";
    //分隔词
    public static final String SPLIT_WORD = "|";


    // 滤网类型
    public static class FilterType {
        /**
         * Same value as NONE, meaning no filter type is set.
         */
        public static final int SlaveDefault = 0;

        /**
         * Equals HEPA | ActiveCarbon, which is 1 | 2 = 3.
         */
        public static final int MasterDefault = 3;

        public static final int NONE = 0;

        /**
         * The type codes 1, 2, 4, 8 and 16 are distinct single bits, so several types can be
         * combined with OR and tested with AND.
         */
        public static final int HEPA = 1;

        public static final int ActiveCarbon = 2;

        public static final int GlassFibre = 4;

        public static final int CarbonCloth = 8;

        public static final int Other = 16;
    }

    // 滤网位置
    public static class FilterPosition {

        public static final int Up = 0;

        public static final int Down = 1;

        public static final int Default = Down;
    }
    public static class Sector1Default{
        public static final String ClearCode = "A380";

        public static final String SubCode = "abcdefg12345";

        /**
         * Both descriptions are 16 characters long, padded at the front with zeros.
         */
        public static final String Describe1 = "0000000ChangHuXi";

        public static final String Describe2 = "00000AirPurifier";


    }

    // 填充字节
    public static final byte FILL_BYTE = 0x00;
}
