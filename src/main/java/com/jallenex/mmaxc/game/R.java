package com.jallenex.mmaxc.game;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static final int app_icon = 2131361792;
    }

    public static final class drawable {
        private drawable() {}
        public static final int chahao = 2131099737;
        public static final int close = 2131099738;
        public static final int close01 = 2131099739;
        public static final int icon = 2131099740;
        public static final int jkyx = 2131099741;
        public static final int unity_static_splash = 2131099883;
    }

    public static final class id {
        private id() {}
        public static final int center = 2131165235;
        public static final int close = 2131165240;
        public static final int down = 2131165248;
        public static final int jump = 2131165266;
        public static final int jump1 = 2131165267;
        public static final int jump3 = 2131165268;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131427359;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_splash = 2131296283;
        public static final int closeview_oppo = 2131296285;
        public static final int closeview_other = 2131296286;
        public static final int closeview_vivo = 2131296287;
        public static final int closeview_xiaomi = 2131296288;
        public static final int jkyx = 2131296289;
    }
}
