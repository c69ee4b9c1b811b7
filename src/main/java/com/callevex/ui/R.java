package com.callevex.ui;

public final class R {

    public static final class anim {
        public static final int anim_dismiss = 2131034112;
        public static final int anim_start = 2131034113;
    }

    public static final class attr {
        public static final int IndicatorNormal = 2130771999;
        public static final int IndicatorSelect = 2130772000;
        public static final int columnSize = 2130772040;
        public static final int column_count = 2130771984;
        public static final int horizonal_divider_mode = 2130771987;
        public static final int horizonal_space = 2130771985;
        public static final int isFixed = 2130772039;
        public static final int lineSpacing = 2130772037;
        public static final int rate_image = 2130772020;
        public static final int rate_layout = 2130772022;
        public static final int rate_oritation = 2130772021;
        public static final int tagSpacing = 2130772038;
        public static final int vertical_divider_mode = 2130771988;
        public static final int vertical_space = 2130771986;
    }

    public static final class id {
        public static final int btn_cancel = 2131689671;
        public static final int btn_pick_photo = 2131689670;
        public static final int btn_take_photo = 2131689669;
        public static final int buttonPanel = 2131689575;
        public static final int content = 2131689798;
        public static final int dialog_layout = 2131690679;
        public static final int empty_view = 2131689476;
        public static final int error = 2131690411;
        public static final int error_view = 2131689479;
        public static final int horization = 2131689514;
        public static final int image = 2131689573;
        public static final int iv_arrow = 2131690539;
        public static final int load_more_pb = 2131690536;
        public static final int load_more_tv = 2131690537;
        public static final int loading = 2131690412;
        public static final int loading_view = 2131689482;
        public static final int message = 2131690680;
        public static final int middle = 2131689491;
        public static final int msg = 2131689836;
        public static final int negativeButton = 2131690681;
        public static final int none = 2131689520;
        public static final int normal = 2131689492;
        public static final int pb_refresh = 2131690540;
        public static final int pop_layout = 2131689668;
        public static final int positiveButton = 2131690682;
        public static final int rl_description = 2131690538;
        public static final int tag_btn = 2131690633;
        public static final int title = 2131690341;
        public static final int tv_time = 2131689562;
        public static final int tv_title = 2131690541;
        public static final int vertical = 2131689515;
    }

    public static final class layout {
        public static final int alert_dialog = 2130968602;
        public static final int empty_view = 2130968640;
        public static final int error_view = 2130968651;
        public static final int loading_view = 2130968747;
        public static final int page_list_loading_foot = 2130968772;
        public static final int refresh_footer = 2130968818;
        public static final int refresh_header = 2130968819;
        public static final int tagview = 2130968847;
        public static final int tagview_gray = 2130968848;
        public static final int view_alter_dialog = 2130968860;
    }

    public static final class style {
        public static final int Dialog = 2131492868;
        public static final int popupAnimation = 2131492888;
        public static final int foodRatingBar = 2131492884;
    }

    public static final class dimen {
        public static final int big_font_size = 2131361825;
        public static final int extra_extra_large_font_size = 2131361832;
        public static final int extra_large_font_size = 2131361833;
        public static final int large_font_size = 2131361845;
        public static final int micro_font_size = 2131361848;
        public static final int middle_font_size = 2131361849;
        public static final int mini_font_size = 2131361850;
        public static final int small_font_size = 2131361862;
    }

    public static final class color {
        public static final int action_text = 2131623937;
        public static final int background = 2131623953;
        public static final int btn_normal = 2131623966;
        public static final int color_button_click_green = 2131623977;
        public static final int color_button_click_orange = 2131623978;
        public static final int color_button_click_yellow = 2131623979;
        public static final int color_button_gray = 2131623980;
        public static final int color_button_green = 2131623981;
        public static final int color_button_orange = 2131623982;
        public static final int color_button_yellow = 2131623983;
        public static final int color_click = 2131623984;
        public static final int color_hint_string = 2131623985;
        public static final int color_listview_divider = 2131623986;
        public static final int color_main_bg = 2131623987;
        public static final int color_main_dark_green = 2131623988;
        public static final int color_main_green = 2131623989;
        public static final int color_main_light_green = 2131623990;
        public static final int color_main_orange = 2131623991;
        public static final int color_main_string = 2131623992;
        public static final int color_main_white = 2131623993;
        public static final int color_main_yellow = 2131623994;
        public static final int color_message_bg = 2131623995;
        public static final int color_sub_string = 2131623996;
        public static final int color_tag_bar = 2131623997;
        public static final int color_tag_string = 2131623998;
        public static final int default_cover = 2131624012;
        public static final int divider = 2131624016;
        public static final int empty = 2131624017;
        public static final int empty_select = 2131624018;
        public static final int indicator_normal = 2131624039;
        public static final int indicator_select = 2131624040;
        public static final int no_login_bg = 2131624069;
        public static final int primary_color = 2131624080;
        public static final int tab_background = 2131624192;
        public static final int tab_text = 2131624193;
        public static final int tab_text_2 = 2131624194;
        public static final int text_normal = 2131624199;
        public static final int transparent = 2131624202;
        public static final int white = 2131624206;
    }

    public static final class drawable {
        public static final int bg_alter_dialog = 2130837535;
        public static final int bg_select_dialog = 2130837543;
        public static final int bg_select_item = 2130837544;
        public static final int bg_select_item_take = 2130837545;
        public static final int icon_edit_delete = 2130838026;
        public static final int icon_rat_blank = 2130838059;
        public static final int icon_rat_full = 2130838060;
        public static final int image_arrow_down = 2130838074;
        public static final int layout_shape = 2130838107;
        public static final int star_rating_bar_full = 2130838314;
        public static final int tag_view = 2130838337;
        public static final int tag_view_gray = 2130838338;
        public static final int tag_view_orange = 2130838339;
        public static final int unable_btn = 2130838343;
    }

    public static final class animator {
        public static final int hidden = 2131099648;
        public static final int show = 2131099649;
    }

    public static final class string {
        public static final int app_name = 2131427466;
        public static final int cancel = 2131427531;
        public static final int empty_data = 2131428405;
        public static final int error_data = 2131428407;
        public static final int select_photo_pic = 2131428580;
        public static final int string_down_refresh = 2131428588;
        public static final int string_exit_no = 2131428592;
        public static final int string_exit_yes = 2131428593;
        public static final int string_loading = 2131428595;
        public static final int string_refreshing = 2131428598;
        public static final int string_release_refresh = 2131428599;
        public static final int string_update_time = 2131428601;
        public static final int string_update_time1 = 2131428602;
        public static final int take_photo = 2131428609;
    }

    public static final class styleable {
        public static final int GridLinearLayout_column_count = 0;
        public static final int GridLinearLayout_horizonal_divider_mode = 3;
        public static final int GridLinearLayout_horizonal_space = 1;
        public static final int GridLinearLayout_vertical_divider_mode = 4;
        public static final int GridLinearLayout_vertical_space = 2;
        public static final int PagerIndicator_IndicatorNormal = 0;
        public static final int PagerIndicator_IndicatorSelect = 1;
        public static final int RateImageView_rate_image = 0;
        public static final int RateLayout_rate_layout = 1;
        public static final int RateLayout_rate_oritation = 0;
        public static final int TagCloudLayout_columnSize = 3;
        public static final int TagCloudLayout_isFixed = 2;
        public static final int TagCloudLayout_lineSpacing = 0;
        public static final int TagCloudLayout_tagSpacing = 1;
        public static final int[] GridLinearLayout = {R.attr.column_count, R.attr.horizonal_space, R.attr.vertical_space, R.attr.horizonal_divider_mode, R.attr.vertical_divider_mode};
        public static final int[] PagerIndicator = {R.attr.IndicatorNormal, R.attr.IndicatorSelect};
        public static final int[] RateImageView = {R.attr.rate_image};
        public static final int[] RateLayout = {R.attr.rate_oritation, R.attr.rate_layout};
        public static final int[] TagCloudLayout = {R.attr.lineSpacing, R.attr.tagSpacing, R.attr.isFixed, R.attr.columnSize};
    }
}
