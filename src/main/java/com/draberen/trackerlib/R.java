package com.draberen.trackerlib;

public final class R {
    private R() {
    } 

    public static final class id {
        private id() {}

        public static final int action_settings = 0x7f09002d;
        public static final int additem = 0x7f090034;
        public static final int flush = 0x7f090126;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f070070;
        public static final int activity_vertical_margin = 0x7f070072;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f0801d6;
    }

    public static final class layout {
        private layout() {}

        public static final int main = 0x7f0c00b3;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f0d0000;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f11002a;
        public static final int app_name = 0x7f11003e;
        public static final int hello_world = 0x7f110107;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f120007;
        public static final int AppTheme = 0x7f120008;
    }
}
