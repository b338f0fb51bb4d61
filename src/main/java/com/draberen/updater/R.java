package com.draberen.updater;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165296;
        public static final int activity_vertical_margin = 2131165298;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231190;

        private drawable() {}
    }

    public static final class id {
        public static final int action_settings = 2131296301;
        public static final int additem = 2131296308;
        public static final int flush = 2131296550;

        private id() {}
    }

    public static final class layout {
        public static final int main = 2131493043;

        private layout() {}
    }

    public static final class menu {
        public static final int main = 2131558400;

        private menu() {}
    }

    public static final class string {
        public static final int action_settings = 2131820586;
        public static final int app_name = 2131820606;
        public static final int auto_update_var_wifi = 2131820612;
        public static final int check_update = 2131820644;
        public static final int check_update_fail = 2131820645;
        public static final int force_update__var_mobile = 2131820788;
        public static final int force_update__var_wifi = 2131820789;
        public static final int hello_world = 2131820807;
        public static final int no_network = 2131820946;
        public static final int no_updated_version = 2131820948;
        public static final int os_update_dlg_cancel_btn = 2131820957;
        public static final int os_update_dlg_msg = 2131820958;
        public static final int os_update_dlg_ok_btn = 2131820959;
        public static final int os_update_dlg_title = 2131820960;
        public static final int ota_upate_hint = 2131820961;
        public static final int system_downloader_err = 2131821190;
        public static final int update_cancel = 2131821292;
        public static final int update_download = 2131821294;
        public static final int update_install = 2131821295;
        public static final int updating = 2131821297;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131886087;
        public static final int AppTheme = 2131886088;

        private style() {}
    }
}
