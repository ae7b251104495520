package com.talvalor.olnetworking_lib;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903137;
        public static final int font = 2130903158;
        public static final int fontProviderAuthority = 2130903160;
        public static final int fontProviderCerts = 2130903161;
        public static final int fontProviderFetchStrategy = 2130903162;
        public static final int fontProviderFetchTimeout = 2130903163;
        public static final int fontProviderPackage = 2130903164;
        public static final int fontProviderQuery = 2130903165;
        public static final int fontStyle = 2130903166;
        public static final int fontWeight = 2130903167;
        public static final int keylines = 2130903183;
        public static final int layout_anchor = 2130903185;
        public static final int layout_anchorGravity = 2130903186;
        public static final int layout_behavior = 2130903187;
        public static final int layout_dodgeInsetEdges = 2130903188;
        public static final int layout_insetEdge = 2130903189;
        public static final int layout_keyline = 2130903190;
        public static final int statusBarBackground = 2130903253;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034181;
        public static final int notification_icon_bg_color = 2131034182;
        public static final int notification_material_background_media_default_color = 2131034183;
        public static final int primary_text_default_material_dark = 2131034190;
        public static final int ripple_material_light = 2131034195;
        public static final int secondary_text_default_material_dark = 2131034196;
        public static final int secondary_text_default_material_light = 2131034197;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int notification_action_icon_size = 2131099743;
        public static final int notification_action_text_size = 2131099744;
        public static final int notification_big_circle_margin = 2131099745;
        public static final int notification_content_margin_start = 2131099746;
        public static final int notification_large_icon_height = 2131099747;
        public static final int notification_large_icon_width = 2131099748;
        public static final int notification_main_column_padding_top = 2131099749;
        public static final int notification_media_narrow_margin = 2131099750;
        public static final int notification_right_icon_size = 2131099751;
        public static final int notification_right_side_padding_top = 2131099752;
        public static final int notification_small_icon_background_padding = 2131099753;
        public static final int notification_small_icon_size_as_large = 2131099754;
        public static final int notification_subtext_size = 2131099755;
        public static final int notification_top_pad = 2131099756;
        public static final int notification_top_pad_large_text = 2131099757;
    }

    public static final class drawable {
        public static final int icon = 2131165287;
        public static final int notification_action_background = 2131165295;
        public static final int notification_bg = 2131165296;
        public static final int notification_bg_low = 2131165297;
        public static final int notification_bg_low_normal = 2131165298;
        public static final int notification_bg_low_pressed = 2131165299;
        public static final int notification_bg_normal = 2131165300;
        public static final int notification_bg_normal_pressed = 2131165301;
        public static final int notification_icon_background = 2131165302;
        public static final int notification_template_icon_bg = 2131165303;
        public static final int notification_template_icon_low_bg = 2131165304;
        public static final int notification_tile_bg = 2131165305;
        public static final int notify_panel_notification_icon_bg = 2131165306;
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int async = 2131230758;
        public static final int blocking = 2131230760;
        public static final int bottom = 2131230761;
        public static final int cancel_action = 2131230781;
        public static final int chronometer = 2131230788;
        public static final int dlsdomain_label = 2131230802;
        public static final int domain_label = 2131230803;
        public static final int donail_label_domain = 2131230804;
        public static final int end = 2131230806;
        public static final int end_padder = 2131230807;
        public static final int forever = 2131230816;
        public static final int icon = 2131230820;
        public static final int icon_group = 2131230821;
        public static final int info = 2131230829;
        public static final int italic = 2131230830;
        public static final int left = 2131230835;
        public static final int line1 = 2131230836;
        public static final int line3 = 2131230837;
        public static final int media_actions = 2131230845;
        public static final int none = 2131230853;
        public static final int normal = 2131230854;
        public static final int notification_background = 2131230855;
        public static final int notification_main_column = 2131230856;
        public static final int notification_main_column_container = 2131230857;
        public static final int right = 2131230870;
        public static final int right_icon = 2131230871;
        public static final int right_side = 2131230872;
        public static final int shadow_dlsdomain_value = 2131230891;
        public static final int shadow_domain_value = 2131230892;
        public static final int shadow_otp_label = 2131230893;
        public static final int shadow_otp_value = 2131230894;
        public static final int start = 2131230905;
        public static final int status_bar_latest_event_content = 2131230906;
        public static final int tag_transition_group = 2131230912;
        public static final int text = 2131230913;
        public static final int text2 = 2131230914;
        public static final int time = 2131230920;
        public static final int title = 2131230921;
        public static final int top = 2131230925;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296262;
    }

    public static final class layout {
        public static final int activity_shadov_domain = 2131361829;
        public static final int notification_action = 2131361846;
        public static final int notification_action_tombstone = 2131361847;
        public static final int notification_media_action = 2131361848;
        public static final int notification_media_cancel_action = 2131361849;
        public static final int notification_template_big_media = 2131361850;
        public static final int notification_template_big_media_custom = 2131361851;
        public static final int notification_template_big_media_narrow = 2131361852;
        public static final int notification_template_big_media_narrow_custom = 2131361853;
        public static final int notification_template_custom_big = 2131361854;
        public static final int notification_template_icon_group = 2131361855;
        public static final int notification_template_lines_media = 2131361856;
        public static final int notification_template_media = 2131361857;
        public static final int notification_template_media_custom = 2131361858;
        public static final int notification_template_part_chronometer = 2131361859;
        public static final int notification_template_part_time = 2131361860;
    }

    public static final class raw {
        public static final int onelogincom = 2131492864;
        public static final int oneloginshadowcom = 2131492865;
        public static final int onlgnnet = 2131492866;
        public static final int usonelogincom = 2131492867;
    }

    public static final class string {
        public static final int app_name = 2131558436;
        public static final int status_bar_notification_info_overflow = 2131558490;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624173;
        public static final int TextAppearance_Compat_Notification_Info = 2131624174;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624175;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624176;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624177;
        public static final int TextAppearance_Compat_Notification_Media = 2131624178;
        public static final int TextAppearance_Compat_Notification_Time = 2131624179;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624180;
        public static final int TextAppearance_Compat_Notification_Title = 2131624181;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624182;
        public static final int Widget_Compat_NotificationActionContainer = 2131624286;
        public static final int Widget_Compat_NotificationActionText = 2131624287;
        public static final int Widget_Support_CoordinatorLayout = 2131624288;
    }
}
