package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968777;
        public static final int cardCornerRadius = 2130968778;
        public static final int cardElevation = 2130968779;
        public static final int cardMaxElevation = 2130968781;
        public static final int cardPreventCornerOverlap = 2130968782;
        public static final int cardUseCompatPadding = 2130968783;
        public static final int cardViewStyle = 2130968784;
        public static final int contentPadding = 2130968925;
        public static final int contentPaddingBottom = 2130968926;
        public static final int contentPaddingLeft = 2130968928;
        public static final int contentPaddingRight = 2130968929;
        public static final int contentPaddingTop = 2130968931;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099871;
        public static final int cardview_light_background = 2131099872;
        public static final int cardview_shadow_end_color = 2131099873;
        public static final int cardview_shadow_start_color = 2131099874;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165313;
        public static final int cardview_default_elevation = 2131165314;
        public static final int cardview_default_radius = 2131165315;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2132017201;
        public static final int CardView = 2132017460;
        public static final int CardView_Dark = 2132017461;
        public static final int CardView_Light = 2132017462;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 2130968777, 2130968778,
                2130968779, 2130968781, 2130968782, 2130968783,
                2130968925, 2130968926, 2130968928, 2130968929,
                2130968931
        };

        private styleable() {
        }
    }
}
