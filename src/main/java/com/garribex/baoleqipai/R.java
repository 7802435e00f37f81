package com.garribex.baoleqipai;

public final class R {
    
    public static final class mipmap {

        public static final int icon = 0x7f010000;
    }
    
    public static final class string {

        public static final int BUGLY_APPID = 0x7f020000;
        public static final int BUGLY_APP_VERSION = 0x7f020001;
        public static final int BUGLY_ENABLE_DEBUG = 0x7f020002;
        public static final int android_app_lib_name = 0x7f020003;
        public static final int app_name = 0x7f020004;
        public static final int com_baidu_lbsapi_API_KEY = 0x7f020005;
        public static final int qp_app_scheme = 0x7f020006;
        public static final int qq_app_id = 0x7f020007;
        public static final int qq_scheme = 0x7f020008;
        public static final int weixin_app_id = 0x7f020009;
        public static final int weixin_app_secret = 0x7f02000a;
        public static final int xianliao_app_id = 0x7f02000b;
        public static final int xianliao_app_secret = 0x7f02000c;
        public static final int xianliao_host = 0x7f02000d;
    }
}
