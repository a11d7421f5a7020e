package androidx.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130968615};
        public static final int[] FontFamily = {2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968819, 2130968827, 2130968828, 2130968829, 2130969148};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820842;
        public static final int TextAppearance_Compat_Notification_Info = 2131820843;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820845;
        public static final int TextAppearance_Compat_Notification_Time = 2131820848;
        public static final int TextAppearance_Compat_Notification_Title = 2131820850;
        public static final int Widget_Compat_NotificationActionContainer = 2131821020;
        public static final int Widget_Compat_NotificationActionText = 2131821021;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755303;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493021;
        public static final int notification_action_tombstone = 2131493022;
        public static final int notification_template_custom_big = 2131493029;
        public static final int notification_template_icon_group = 2131493030;
        public static final int notification_template_part_chronometer = 2131493034;
        public static final int notification_template_part_time = 2131493035;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296278;
        public static final int action_divider = 2131296280;
        public static final int action_image = 2131296281;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296297;
        public static final int blocking = 2131296304;
        public static final int chronometer = 2131296335;
        public static final int forever = 2131296398;
        public static final int icon = 2131296411;
        public static final int icon_group = 2131296412;
        public static final int info = 2131296482;
        public static final int italic = 2131296486;
        public static final int line1 = 2131296502;
        public static final int line3 = 2131296503;
        public static final int normal = 2131296557;
        public static final int notification_background = 2131296558;
        public static final int notification_main_column = 2131296559;
        public static final int notification_main_column_container = 2131296560;
        public static final int right_icon = 2131296595;
        public static final int right_side = 2131296596;
        public static final int tag_transition_group = 2131296683;
        public static final int tag_unhandled_key_event_manager = 2131296684;
        public static final int tag_unhandled_key_listeners = 2131296685;
        public static final int text = 2131296686;
        public static final int text2 = 2131296687;
        public static final int time = 2131296695;
        public static final int title = 2131296696;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230987;
        public static final int notification_bg = 2131230988;
        public static final int notification_bg_low = 2131230989;
        public static final int notification_bg_low_normal = 2131230990;
        public static final int notification_bg_low_pressed = 2131230991;
        public static final int notification_bg_normal = 2131230992;
        public static final int notification_bg_normal_pressed = 2131230993;
        public static final int notification_icon_background = 2131230994;
        public static final int notification_template_icon_bg = 2131230995;
        public static final int notification_template_icon_low_bg = 2131230996;
        public static final int notification_tile_bg = 2131230997;
        public static final int notify_panel_notification_icon_bg = 2131230998;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165285;
        public static final int compat_button_inset_vertical_material = 2131165286;
        public static final int compat_button_padding_horizontal_material = 2131165287;
        public static final int compat_button_padding_vertical_material = 2131165288;
        public static final int compat_control_corner_material = 2131165289;
        public static final int compat_notification_large_icon_max_height = 2131165290;
        public static final int compat_notification_large_icon_max_width = 2131165291;
        public static final int notification_action_icon_size = 2131165473;
        public static final int notification_action_text_size = 2131165474;
        public static final int notification_big_circle_margin = 2131165475;
        public static final int notification_content_margin_start = 2131165476;
        public static final int notification_large_icon_height = 2131165477;
        public static final int notification_large_icon_width = 2131165478;
        public static final int notification_main_column_padding_top = 2131165479;
        public static final int notification_media_narrow_margin = 2131165480;
        public static final int notification_right_icon_size = 2131165481;
        public static final int notification_right_side_padding_top = 2131165482;
        public static final int notification_small_icon_background_padding = 2131165483;
        public static final int notification_small_icon_size_as_large = 2131165484;
        public static final int notification_subtext_size = 2131165485;
        public static final int notification_top_pad = 2131165486;
        public static final int notification_top_pad_large_text = 2131165487;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099829;
        public static final int notification_icon_bg_color = 2131099830;
        public static final int ripple_material_light = 2131099843;
        public static final int secondary_text_default_material_light = 2131099846;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968819;
        public static final int fontProviderAuthority = 2130968821;
        public static final int fontProviderCerts = 2130968822;
        public static final int fontProviderFetchStrategy = 2130968823;
        public static final int fontProviderFetchTimeout = 2130968824;
        public static final int fontProviderPackage = 2130968825;
        public static final int fontProviderQuery = 2130968826;
        public static final int fontStyle = 2130968827;
        public static final int fontVariationSettings = 2130968828;
        public static final int fontWeight = 2130968829;
        public static final int ttcIndex = 2130969148;

        private attr() {
        }
    }
}
