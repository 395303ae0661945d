package com.telratro.notifications;

public final class R {

    public static final class drawable {
        public static final int cat_i = 2130837589;
        public static final int check_i = 2130837590;
        public static final int chest_i = 2130837591;
        public static final int crystal_i = 2130837611;
        public static final int flash_i = 2130837612;
        public static final int i_i = 2130837615;
        public static final int lamp_i = 2130837616;
        public static final int plane_i = 2130837627;
        public static final int tank_i = 2130837628;
        public static final int target_i = 2130837629;
        public static final int train_i = 2130837630;
    }
}
