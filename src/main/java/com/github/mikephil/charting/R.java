package com.github.mikephil.charting;

public final class R {

    public static final class color {
        public static final int colorful_1 = 2131165241;
        public static final int colorful_2 = 2131165242;
        public static final int colorful_3 = 2131165243;
        public static final int colorful_4 = 2131165244;
        public static final int colorful_5 = 2131165245;
        public static final int fresh_1 = 2131165226;
        public static final int fresh_2 = 2131165227;
        public static final int fresh_3 = 2131165228;
        public static final int fresh_4 = 2131165229;
        public static final int fresh_5 = 2131165230;
        public static final int greens_1 = 2131165246;
        public static final int greens_2 = 2131165247;
        public static final int greens_3 = 2131165248;
        public static final int greens_4 = 2131165249;
        public static final int greens_5 = 2131165250;
        public static final int joyful_1 = 2131165251;
        public static final int joyful_2 = 2131165252;
        public static final int joyful_3 = 2131165253;
        public static final int joyful_4 = 2131165254;
        public static final int joyful_5 = 2131165255;
        public static final int liberty_1 = 2131165236;
        public static final int liberty_2 = 2131165237;
        public static final int liberty_3 = 2131165238;
        public static final int liberty_4 = 2131165239;
        public static final int liberty_5 = 2131165240;
        public static final int mono_1 = 2131165231;
        public static final int mono_2 = 2131165232;
        public static final int mono_3 = 2131165233;
        public static final int mono_4 = 2131165234;
        public static final int mono_5 = 2131165235;
        public static final int pastel_1 = 2131165256;
        public static final int pastel_2 = 2131165257;
        public static final int pastel_3 = 2131165258;
        public static final int pastel_4 = 2131165259;
        public static final int pastel_5 = 2131165260;
        public static final int vordiplom_1 = 2131165261;
        public static final int vordiplom_2 = 2131165262;
        public static final int vordiplom_3 = 2131165263;
        public static final int vordiplom_4 = 2131165264;
        public static final int vordiplom_5 = 2131165265;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230731;
        public static final int activity_vertical_margin = 2131230732;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837787;
    }

    public static final class string {
        public static final int app_name = 2131296555;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361813;
        public static final int AppTheme = 2131361792;
    }
}
