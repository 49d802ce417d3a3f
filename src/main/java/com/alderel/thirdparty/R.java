package com.alderel.thirdparty;

public final class R {
    private R(){}
    public static final class string {
        public static final int app_name = 2131624117;
        public static final int create_gesture_activity = 2131624200;
        public static final int create_gesture_correct = 2131624203;
        public static final int create_gesture_confirm_correct = 2131624201;
        public static final int create_gesture_confirm_error = 2131624202;
        public static final int create_gesture_default = 2131624204;
        public static final int create_gesture_less_error = 2131624205;
        public static final int create_gesture_reset = 2131624206;
        public static final int gesture_correct = 2131624261;
        public static final int gesture_default = 2131624262;
        public static final int gesture_error = 2131624263;
        public static final int gesture_forget_gesture = 2131624264;
        public static final int hello_blank_fragment = 2131624277;
        public static final int validate_correct = 2131624802;
        public static final int validate_fail = 2131624803;
        public static final int validate_gesture_default = 2131624804;
        private string(){}
    }

    public static final class layout {
        public static final int activity_create_gesture = 2131361847;
        public static final int activity_gesture_login = 2131361864;
        public static final int fragment_create_gesture = 2131361968;
        public static final int fragment_validate_gesture = 2131361970;

        private layout(){}
    }

    public static final class id {
        public static final int forgetGestureBtn = 2131231063;
        public static final int lockPatterIndicator = 2131231199;
        public static final int lockPatternView = 2131231200;
        public static final int messageTv = 2131231234;
        public static final int resetBtn = 2131231381;

        private id() {

        }
    }

    public static final class drawable {
        public static final int layout_grey_bg = 2131165592;
        public static final int layout_grey_sel_bg = 2131165593;
        private drawable() {

        }
    }

    public static final class dimen {
        public static final int _0dp = 2131099660;
        public static final int _0_5dp = 2131099659;
        public static final int _100dp = 2131099661;
        public static final int _10dp = 2131099662;
        public static final int _14sp = 2131099663;
        public static final int _150dp = 2131099664;
        public static final int _16sp = 2131099665;
        public static final int _1dp = 2131099666;
        public static final int _20dp = 2131099667;
        public static final int _270dp = 2131099668;
        public static final int _2dp = 2131099669;
        public static final int _30dp = 2131099670;
        public static final int _40dp = 2131099671;
        public static final int _50dp = 2131099672;
        public static final int _5dp = 2131099673;
        public static final int activity_horizontal_margin = 2131099749;
        public static final int activity_vertical_margin = 2131099750;

        private dimen() {
        }

    }

    public static final class color {
        public static final int blue_00aaee = 2131034164;
        public static final int blue_01aaee = 2131034165;
        public static final int blue_78d2f6 = 2131034166;
        public static final int colorAccent = 2131034188;
        public static final int colorPrimary = 2131034189;
        public static final int colorPrimaryDark = 2131034190;
        public static final int grey_a5a5a5 = 2131034247;
        public static final int grey_b2b2b2 = 2131034248;
        public static final int grey_dark_3A3D46 = 2131034250;
        public static final int grey_dde1e7 = 2131034251;
        public static final int grey_f6f6f6 = 2131034252;
        public static final int red_f3323b = 2131034377;
        public static final int red_f4333c = 2131034378;
        public static final int white_ffffff = 2131034518;
        public static final int yellow_F7D05B = 2131034521;

        private color() {}
    }
}
