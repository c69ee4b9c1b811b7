package com.dortemex.guardiancloud;

public final class R {
    public static final class styleable {
        public static final int[] CalendarView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };
        public static final int CalendarView_dateTextAppearance = 12;
        public static final int CalendarView_firstDayOfWeek = 0;
        public static final int CalendarView_focusedMonthDateColor = 6;
        public static final int CalendarView_maxDate = 3;
        public static final int CalendarView_minDate = 2;
        public static final int CalendarView_selectedDateVerticalBar = 10;
        public static final int CalendarView_selectedWeekBackgroundColor = 5;
        public static final int CalendarView_shownWeekCount = 4;
        public static final int CalendarView_showWeekNumber = 1;
        public static final int CalendarView_unfocusedMonthDateColor = 7;
        public static final int CalendarView_weekDayTextAppearance = 11;
        public static final int CalendarView_weekNumberColor = 8;
        public static final int CalendarView_weekSeparatorLineColor = 9;
        public static final int[] CircleImageView = {
            0x7f01000d, 0x7f01000e
        };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] GifImageView = {
            0x7f01000f
        };
        public static final int GifImageView_gif_src = 0;
        public static final int[] GridLinearLayout = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014
        };
        public static final int GridLinearLayout_column_count = 0;
        public static final int GridLinearLayout_horizonal_space = 1;
        public static final int GridLinearLayout_vertical_space = 2;
        public static final int GridLinearLayout_horizonal_divider_mode = 3;
        public static final int GridLinearLayout_vertical_divider_mode = 4;
        public static final int[] ImagePreference = {
                0x7f010015
        };
        public static final int ImagePreference_image = 0;
        public static final int[] JazzyViewPager = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int JazzyViewPager_style = 0;
        public static final int JazzyViewPager_pagerfadeEnabled = 1;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_outlineColor = 3;
        public static final int[] LineControllerView = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e
        };
        public static final int LineControllerView_name = 0;
        public static final int LineControllerView_content = 1;
        public static final int LineControllerView_isBottom = 2;
        public static final int LineControllerView_canNav = 3;
        public static final int LineControllerView_isSwitch = 4;
        public static final int[] PagerIndicator = {
            0x7f01001f, 0x7f010020
        };
        public static final int PagerIndicator_IndicatorNormal = 0;
        public static final int PagerIndicator_IndicatorSelect = 1;
        public static final int[] PullToRefresh = {
            0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
            0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] RateImageView = {
                0x7f010034
        };
        public static final int RateImageView_rate_image = 0;
        public static final int[] RateLayout = {
                0x7f010035, 0x7f010036
        };
        public static final int RateLayout_rate_oritation = 0;
        public static final int RateLayout_rate_layout = 1;
        public static final int[] SlidingMenu = {
                0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
                0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e,
                0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
                0x7f010043, 0x7f010044
        };
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int[] TagCloudLayout = {
                0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048
        };
        public static final int TagCloudLayout_lineSpacing = 0;
        public static final int TagCloudLayout_tagSpacing = 1;
        public static final int TagCloudLayout_isFixed = 2;
        public static final int TagCloudLayout_columnSize = 3;
        public static final int[] TemplateTitle = {
                0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c,
                0x7f01004d
        };
        public static final int TemplateTitle_titleText = 0;
        public static final int TemplateTitle_canBack = 1;
        public static final int TemplateTitle_backText = 2;
        public static final int TemplateTitle_moreImg = 3;
        public static final int TemplateTitle_moreText = 4;
        public static final int[] ViewfinderView = {
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
                0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
                0x7f010056
        };
        public static final int ViewfinderView_corner_color = 0;
        public static final int ViewfinderView_laser_color = 1;
        public static final int ViewfinderView_frame_color = 2;
        public static final int ViewfinderView_mask_color = 3;
        public static final int ViewfinderView_result_point_color = 4;
        public static final int ViewfinderView_result_color = 5;
        public static final int ViewfinderView_label_text_color = 6;
        public static final int ViewfinderView_label_text = 7;
        public static final int ViewfinderView_label_text_size = 8;
        public static final int[] pickerview = {
                0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a,
                0x7f01005b, 0x7f01005c
        };
        public static final int pickerview_pickerview_gravity = 0;
        public static final int pickerview_pickerview_textSize = 1;
        public static final int pickerview_pickerview_textColorOut = 2;
        public static final int pickerview_pickerview_textColorCenter = 3;
        public static final int pickerview_pickerview_dividerColor = 4;
        public static final int pickerview_pickerview_lineSpacingMultiplier = 5;
    }

    public static final class xml {
        public static final int accessibility_service_config = 2131230720;
        public static final int advanced_settings_layout = 2131230721;
        public static final int setting_layout = 2131230722;
        public static final int sms_setting_layout = 2131230723;
        public static final int user_defined_timer_locate = 2131230724;
        public static final int user_defined_timer_sensor = 2131230725;
        public static final int user_manager_layout = 2131230726;
        public static final int user_set_layout = 2131230727;
        public static final int watch_alarm_item_prefs = 2131230728;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492864;
        public static final int AppTheme = 2131492866;
        public static final int CustomTheme = 2131492865;
        public static final int CalendarView = 2131492867;
        public static final int Dialog = 2131492868;
        public static final int LauncherTheme = 2131492869;
        public static final int MonthView_MiniMonthLabel = 2131492870;
        public static final int MyActionBar = 2131492871;
        public static final int TextAppearance = 2131492872;
        public static final int TextAppearance_MonthView_MiniDayLabel = 2131492873;
        public static final int TextAppearance_PagerTabs = 2131492874;
        public static final int TextAppearance_common_item = 2131492875;
        public static final int TextAppearance_common_item_light = 2131492876;
        public static final int TextAppearance_common_item_text1 = 2131492877;
        public static final int TextAppearance_common_item_text1_light = 2131492878;
        public static final int TextAppearance_common_item_text2 = 2131492879;
        public static final int center_circle_radio = 2131492880;
        public static final int chat_text_date_style = 2131492881;
        public static final int custom_dialog2 = 2131492882;
        public static final int end_circle_radio = 2131492883;
        public static final int foodRatingBar = 2131492884;
        public static final int hcustom_category_style = 2131492885;
        public static final int hcustom_common_pref_style = 2131492886;
        public static final int maskDialog = 2131492887;
        public static final int popupAnimation = 2131492888;
        public static final int pref_settings_style = 2131492889;
        public static final int progressBarHorizontal_color = 2131492890;
        public static final int qamaster_alert_dialog = 2131492891;
        public static final int qamaster_blue_rating_bar = 2131492892;
        public static final int qamaster_button = 2131492893;
        public static final int qamaster_dialog = 2131492894;
        public static final int qamaster_editor_button = 2131492895;
        public static final int qamaster_input = 2131492896;
        public static final int qamaster_or_text_divider = 2131492897;
        public static final int radiobtn_bgw_gray_ab_tab = 2131492898;
        public static final int radiobtn_bgw_tab = 2131492899;
        public static final int radiobtn_bgw_tab_assess = 2131492900;
        public static final int radiobtn_bgw_tab_manager = 2131492901;
        public static final int radiobtn_tab = 2131492902;
        public static final int start_circle_radio = 2131492903;
    }

    public static final class string {
        public static final int accessibility_description = 2131427421;
        public static final int accessibility_preference_summary = 2131427422;
        public static final int accessibility_preference_title = 2131427423;
        public static final int accessibility_prompt_content = 2131427424;
        public static final int accessibility_prompt_title = 2131427425;
        public static final int account_details = 2131427426;
        public static final int account_exit = 2131427427;
        public static final int account_exit_summary = 2131427428;
        public static final int action_about = 2131427429;
        public static final int action_add = 2131427430;
        public static final int action_all_list = 2131427431;
        public static final int action_button_string = 2131428369;
        public static final int action_delete = 2131427432;
        public static final int action_delete_all = 2131427433;
        public static final int action_done = 2131428370;
        public static final int action_more = 2131427434;
        public static final int action_offlinemap = 2131427435;
        public static final int action_settings = 2131427436;
        public static final int action_share = 2131427437;
        public static final int action_switch = 2131427438;
        public static final int action_sync = 2131427439;
        public static final int action_view = 2131427440;
        public static final int activity = 2131427441;
        public static final int activity_times = 2131427442;
        public static final int add_alipay_account = 2131427443;
        public static final int add_fail = 2131427444;
        public static final int add_success = 2131427445;
        public static final int add_wx_account = 2131427446;
        public static final int address = 2131427447;
        public static final int address_details = 2131427448;
        public static final int advanced_settings_title_preference = 2131427449;
        public static final int adver_time_count = 2131427450;
        public static final int age_info_txt = 2131427451;
        public static final int agree = 2131427452;
        public static final int alarm_delete_txt = 2131427453;
        public static final int alarm_handle = 2131427454;
        public static final int alarm_set = 2131427455;
        public static final int alarm_set_ok = 2131427456;
        public static final int alarm_settings = 2131427457;
        public static final int alipay_account = 2131427458;
        public static final int already_has_confirm_order = 2131427459;
        public static final int already_has_unconfirm_order = 2131427460;
        public static final int already_has_unpay_order = 2131427461;
        public static final int already_register = 2131427462;
        public static final int always_forward_preference_summary = 2131427463;
        public static final int always_forward_preference_title = 2131427464;
        public static final int app_conf = 2131428319;
        public static final int app_info_preference_sumarry = 2131427465;
        public static final int app_name = 2131427466;
        public static final int app_qrcode_title = 2131427467;
        public static final int apply = 2131427468;
        public static final int apply_commited = 2131427469;
        public static final int apply_info_input = 2131427470;
        public static final int area = 2131427471;
        public static final int ask_mark_all_read = 2131428371;
        public static final int assets_details = 2131427472;
        public static final int audiounexsit = 2131427473;
        public static final int auth_failed = 2131428320;
        public static final int auto_sync_preference_category = 2131427474;
        public static final int average_heart_rate = 2131427475;
        public static final int average_sleep_quality = 2131427476;
        public static final int average_sleep_time = 2131427477;
        public static final int back_press_more_exit = 2131427478;
        public static final int back_to_home = 2131428372;
        public static final int background_download = 2131427479;
        public static final int baidu_map_init_error_txt = 2131427480;
        public static final int baidu_map_network_error_txt = 2131427481;
        public static final int basic_information = 2131427482;
        public static final int basic_service = 2131427483;
        public static final int basic_situation = 2131427484;
        public static final int batterylow = 2131427485;
        public static final int bg_warnning = 2131427486;
        public static final int bind_failed = 2131427487;
        public static final int bind_title = 2131427488;
        public static final int bind_user_title = 2131427489;
        public static final int bind_wearer_tip_txt = 2131427490;
        public static final int binding_cancle = 2131427491;
        public static final int binding_first = 2131427492;
        public static final int binding_ph_num_summary_preference = 2131427493;
        public static final int binding_ph_num_title_preference = 2131427494;
        public static final int binding_phone = 2131427495;
        public static final int binding_success = 2131427496;
        public static final int blocks_apps_title = 2131427497;
        public static final int blood_glucose_range_lower = 2131427498;
        public static final int blood_glucose_range_preference_summary = 2131427499;
        public static final int blood_glucose_range_preference_title = 2131427500;
        public static final int blood_glucose_range_upper = 2131427501;
        public static final int blood_glucose_type_recognition = 2131427502;
        public static final int blood_pressure_range = 2131427503;
        public static final int blood_type = 2131427504;
        public static final int boot_up_tip = 2131427505;
        public static final int born_date = 2131427506;
        public static final int bound_already = 2131427507;
        public static final int bp_chart_systolic_diastolic = 2131427508;
        public static final int bp_range_up_low = 2131427509;
        public static final int bp_warnning = 2131427510;
        public static final int breakfasttime = 2131427511;
        public static final int brothers_sisters = 2131427512;
        public static final int bt_notify_summary_preference = 2131427513;
        public static final int bt_notify_title_preference = 2131427514;
        public static final int btn_text_check = 2131427515;
        public static final int btn_text_get = 2131427516;
        public static final int btn_text_get_all = 2131427517;
        public static final int btn_text_set = 2131427518;
        public static final int btn_text_set_all = 2131427519;
        public static final int btn_text_sync = 2131427520;
        public static final int button_deselect_all = 2131427521;
        public static final int button_save = 2131427522;
        public static final int button_select_all = 2131427523;
        public static final int button_unblock = 2131427524;
        public static final int buy_months = 2131427525;
        public static final int call_doctor = 2131427526;
        public static final int call_preference_summary = 2131427527;
        public static final int call_preference_title = 2131427528;
        public static final int call_special_envoy = 2131427529;
        public static final int calling = 2131428321;
        public static final int calling_doctor = 2131428322;
        public static final int calling_finish_prompt = 2131428323;
        public static final int calling_patient = 2131428324;
        public static final int camera_not_ready = 2131427530;
        public static final int cancel = 2131427531;
        public static final int cerebral_apoplexy = 2131427532;
        public static final int chart_deep_sleep = 2131427533;
        public static final int chart_diastolic = 2131427534;
        public static final int chart_quiet_sleep = 2131427535;
        public static final int chart_systolic = 2131427536;
        public static final int chart_x_title_days = 2131427537;
        public static final int chart_x_title_hours = 2131427538;
        public static final int chart_x_title_month = 2131427539;
        public static final int chart_x_title_times = 2131427540;
        public static final int chart_x_title_times_sleep = 2131427541;
        public static final int chat_audio_too_short = 2131428373;
        public static final int chat_content_bad = 2131428374;
        public static final int chat_del = 2131428375;
        public static final int chat_file = 2131428376;
        public static final int chat_file_not_exist = 2131428377;
        public static final int chat_file_too_large = 2131428378;
        public static final int chat_image = 2131428379;
        public static final int chat_image_preview_load_err = 2131428380;
        public static final int chat_image_preview_ori = 2131428381;
        public static final int chat_image_preview_send = 2131428382;
        public static final int chat_image_preview_title = 2131428383;
        public static final int chat_photo = 2131428384;
        public static final int chat_press_talk = 2131428385;
        public static final int chat_recipe = 2131428386;
        public static final int chat_release_send = 2131428387;
        public static final int chat_resend = 2131428388;
        public static final int chat_save = 2131428389;
        public static final int chat_typing = 2131428390;
        public static final int chat_up_finger = 2131428391;
        public static final int chat_video = 2131428392;
        public static final int chat_video_too_short = 2131428393;
        public static final int check_and_update_version = 2131427542;
        public static final int children = 2131427543;
        public static final int choicelogin = 2131427544;
        public static final int city = 2131427545;
        public static final int click_to_change_tip_txt = 2131427546;
        public static final int click_to_change_tip_txt_img = 2131427547;
        public static final int close_notify = 2131428394;
        public static final int close_push = 2131428395;
        public static final int close_push_fail = 2131428396;
        public static final int code_text = 2131428397;
        public static final int com_sina_weibo_sdk_login = 2131427548;
        public static final int com_sina_weibo_sdk_login_with_weibo_account = 2131427549;
        public static final int com_sina_weibo_sdk_logout = 2131427550;
        public static final int comment = 2131427551;
        public static final int comment_bad_done = 2131427552;
        public static final int comment_bad_major = 2131427553;
        public static final int comment_bad_mannered = 2131427554;
        public static final int comment_bad_timely = 2131427555;
        public static final int comment_well_done = 2131427556;
        public static final int comment_well_major = 2131427557;
        public static final int comment_well_mannered = 2131427558;
        public static final int comment_well_timely = 2131427559;
        public static final int commit = 2131427560;
        public static final int commit_fail = 2131427561;
        public static final int commit_not_null = 2131427562;
        public static final int commit_success = 2131427563;
        public static final int common = 2131427564;
        public static final int common_set_preference_category = 2131427565;
        public static final int common_settings = 2131427566;
        public static final int community = 2131427567;
        public static final int community_or_street = 2131427568;
        public static final int completed_order = 2131427569;
        public static final int comprehensive_satisfaction = 2131428398;
        public static final int confirm = 2131428399;
        public static final int congenital_malformation = 2131427570;
        public static final int consult_doctor = 2131427571;
        public static final int coronary_heart_disease = 2131427572;
        public static final int correct_phone_number = 2131427573;
        public static final int cost_rmb = 2131427574;
        public static final int create_account_txt = 2131427575;
        public static final int create_order_fail = 2131427576;
        public static final int create_order_success = 2131427577;
        public static final int cur_user_no_binding_phone_num = 2131427578;
        public static final int current_geo_latitude = 2131427579;
        public static final int current_geo_longitude = 2131427580;
        public static final int current_user_format = 2131427581;
        public static final int current_version_preference_title = 2131427582;
        public static final int cus_pro_item_icon = 2131427583;
        public static final int customer_management = 2131427584;
        public static final int dailog_title = 2131427585;
        public static final int daily_drinking = 2131427586;
        public static final int daily_goal = 2131427587;
        public static final int daily_push = 2131427588;
        public static final int daily_report = 2131427589;
        public static final int daily_smoking = 2131427590;
        public static final int data_monitoring = 2131427591;
        public static final int data_parsing_exception = 2131427592;
        public static final int date_human_use_today = 2131427593;
        public static final int date_human_use_yesterday = 2131427594;
        public static final int day = 2131427595;
        public static final int day_ago = 2131428400;
        public static final int day_concat = 2131428401;
        public static final int day_view = 2131427596;
        public static final int days = 2131427597;
        public static final int deep_sleep = 2131427598;
        public static final int default_account = 2131427599;
        public static final int degree_edu = 2131427600;
        public static final int delete_device = 2131427601;
        public static final int delete_device_tip = 2131427602;
        public static final int delete_fail = 2131427603;
        public static final int delete_success = 2131427604;
        public static final int delete_todo_tip = 2131427605;
        public static final int dencode_qrcode = 2131428402;
        public static final int derive_service = 2131427606;
        public static final int describe = 2131427607;
        public static final int detailed_address = 2131427608;
        public static final int detect_new_version_upgrade = 2131427609;
        public static final int detect_ok_auto_sync_ask_preference_title = 2131427610;
        public static final int devices_manager_title = 2131427611;
        public static final int diabetes = 2131427612;
        public static final int diabetes_assess = 2131427613;
        public static final int dialog_alarm_type_select_preference = 2131427614;
        public static final int dialog_bind_phone_num_info = 2131427615;
        public static final int dialog_bind_phone_num_title = 2131427616;
        public static final int dialog_title_location_mode_preference = 2131427617;
        public static final int dialog_title_timer_locate_preference = 2131427618;
        public static final int dialog_title_timer_sync_preference = 2131427619;
        public static final int diastolic_low_pressure = 2131427620;
        public static final int dinnertime = 2131427621;
        public static final int disable_summary = 2131427622;
        public static final int doctor_finish = 2131428325;
        public static final int doctor_net_error = 2131428326;
        public static final int done = 2131427623;
        public static final int done_surgery = 2131427624;
        public static final int download_fail = 2131428403;
        public static final int download_failed = 2131427625;
        public static final int download_new_version = 2131427626;
        public static final int downloaded_success = 2131427627;
        public static final int downloading = 2131428404;
        public static final int downloading_new_version = 2131427628;
        public static final int drinking_class = 2131427629;
        public static final int drinking_frequency = 2131427630;
        public static final int drinking_situation = 2131427631;
        public static final int drug_allergy = 2131427632;
        public static final int each_exercise_time = 2131427633;
        public static final int early_warning_center = 2131427634;
        public static final int eating_habits = 2131427635;
        public static final int eating_situation = 2131427636;
    }
}
