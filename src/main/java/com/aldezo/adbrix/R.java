package com.aldezo.adbrix;

public final class R {

    public static final class drawable {
        public static final int ic_action_search = 0x7f02002c;
        public static final int ic_launcher = 0x7f02002d;
    }

    public static final class style {
        public static final int AppTheme = 0x7f050005;
    }
}
