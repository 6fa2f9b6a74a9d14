package com.aldezo.partytrack;

public final class R {
    public static final class style {
        public static final int AppTheme = 2131034117;
    }
    public static final class drawable {
        public static final int ic_action_search = 2130837548;
        public static final int ic_launcher = 2130837549;
    }
}
