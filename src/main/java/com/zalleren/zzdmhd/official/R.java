package com.zalleren.zzdmhd.official;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131427369;
        public static int hy_permission_str_1 = 2131427386;
        public static int hy_permission_str_2 = 2131427387;
        public static int hy_permission_str_3 = 2131427388;
        public static int hy_permission_str_4 = 2131427389;
        public static int hy_permission_str_5 = 2131427390;
        public static int hy_permission_str_6 = 2131427391;
        public static int hy_permission_str_7 = 2131427392;
        public static int hy_permission_str_8 = 2131427393;
        public static int hy_permission_str_9 = 2131427394;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;

        private mipmap() {
        }
    }
}
