package com.dortemex.guardiancloud;

public final class R {
    public static final class string {
        public static final int time_more=0x7f0b0504;
        public static final int time_range=0x7f0b035a;
        public static final int time_year=0x7f0b0505;
        public static final int time_yesterday=0x7f0b0506;
        public static final int timer_disable_summary=0x7f0b035b;
        public static final int timer_enable_summary=0x7f0b035c;
        public static final int timer_get_ok=0x7f0b035d;
        public static final int timer_hr_pref_title=0x7f0b035e;
        public static final int timer_interval=0x7f0b035f;
        public static final int timer_interval_unit=0x7f0b0360;
        public static final int timer_locate_pref_title=0x7f0b0361;
        public static final int timer_locate_summary=0x7f0b0362;
        public static final int timer_pe_pref_title=0x7f0b0363;
        public static final int timer_set_ok=0x7f0b0364;
        public static final int timer_set_title=0x7f0b0365;
        public static final int timer_settings=0x7f0b0366;
        public static final int timer_span_default_value=0x7f0b0367;
        public static final int timer_start_end_close_summary=0x7f0b0368;
        public static final int timer_start_end_interval_summary=0x7f0b0369;
        public static final int timer_te_pref_title=0x7f0b036a;
        public static final int timeshort=0x7f0b036b;
        public static final int title_alarm_type_preference=0x7f0b036c;
        public static final int title_channel=0x7f0b0404;
        public static final int title_location_mode_list_preference=0x7f0b036d;
        public static final int title_timer_locate_list_preference=0x7f0b036e;
        public static final int title_timer_sync_list_preference=0x7f0b036f;
        public static final int to_cash_success=0x7f0b0370;
        public static final int to_cash_type=0x7f0b0371;
        public static final int toast_binding_phone_num=0x7f0b0372;
        public static final int toast_sms_send_fail=0x7f0b0373;
        public static final int toast_sms_send_success=0x7f0b0374;
        public static final int tocooperate_report=0x7f0b0375;
        public static final int today_evaluation=0x7f0b0376;
        public static final int todo_set_ok=0x7f0b0377;
        public static final int tool_camera_enabler=0x7f0b0405;
        public static final int tool_chat=0x7f0b0406;
        public static final int tool_muter=0x7f0b0407;
        public static final int tool_speaker=0x7f0b0408;
        public static final int tool_speed=0x7f0b0409;
        public static final int total_sleep=0x7f0b0378;
        public static final int train=0x7f0b0379;
        public static final int train_examine=0x7f0b037a;
        public static final int tuberculosis=0x7f0b037b;
        public static final int tv_desc_calories_txt=0x7f0b037c;
        public static final int tv_desc_distance_txt=0x7f0b037d;
        public static final int tv_desc_steps_txt=0x7f0b037e;
        public static final int tv_progress_calories_txt=0x7f0b037f;
        public static final int tv_progress_distance_txt=0x7f0b0380;
        public static final int tv_progress_size_calories_txt=0x7f0b0381;
        public static final int tv_progress_size_distance_txt=0x7f0b0382;
        public static final int tv_progress_size_steps_txt=0x7f0b0383;
        public static final int tv_progress_steps_txt=0x7f0b0384;
        public static final int type=0x7f0b0385;
        public static final int un_take_order=0x7f0b0386;
        public static final int unbind_wearer_tip_txt=0x7f0b0387;
        public static final int unbound_device_dialog_msg=0x7f0b0388;
        public static final int unset_kick_name=0x7f0b0389;
        public static final int update_failed=0x7f0b038a;
        public static final int update_room_failed=0x7f0b040a;
        public static final int upload_failure=0x7f0b038b;
        public static final int upload_medical_record=0x7f0b038c;
        public static final int upload_successfully=0x7f0b038d;
        public static final int user_add_preference_title=0x7f0b038e;
        public static final int user_binding_dialog_message=0x7f0b038f;
        public static final int user_defined_locate_timer=0x7f0b0390;
        public static final int user_defined_sensor_timer=0x7f0b0391;
        public static final int user_del_connected_user_tip=0x7f0b0392;
        public static final int user_del_warn_tip=0x7f0b0393;
        public static final int user_fp_imei_correlated_summary=0x7f0b0394;
        public static final int user_fp_imei_dialog_info=0x7f0b0395;
        public static final int user_fp_imei_not_correlate_tip=0x7f0b0396;
        public static final int user_fp_imei_title_preference=0x7f0b0397;
        public static final int user_fp_imei_title_summary=0x7f0b0398;
        public static final int user_fp_mac_list_no_surplus=0x7f0b0399;
        public static final int user_fp_mac_list_other_Entry=0x7f0b039a;
        public static final int user_fp_mac_list_title_preference=0x7f0b039b;
        public static final int user_fp_mac_list_unbound_summary_preference=0x7f0b039c;
        public static final int user_fp_mac_select_title_preference=0x7f0b039d;
        public static final int user_help_preference_summary=0x7f0b039e;
        public static final int user_help_preference_title=0x7f0b039f;
        public static final int user_info_perfect_tip=0x7f0b03a0;
        public static final int user_info_save_tip=0x7f0b03a1;
        public static final int user_list_preference_title=0x7f0b03a2;
        public static final int user_list_summary_preference=0x7f0b03a3;
        public static final int user_manager_preference_title=0x7f0b03a4;
        public static final int user_name=0x7f0b050a;
        public static final int user_name_cannot_be_null=0x7f0b050b;
        public static final int user_name_hint=0x7f0b050c;
        public static final int user_name_summary_preference=0x7f0b03a5;
        public static final int user_name_title_preference=0x7f0b03a6;
        public static final int user_no_binding_summary_preference=0x7f0b03a7;
        public static final int user_no_set_tip=0x7f0b03a8;
        public static final int user_no_user_summary_preference=0x7f0b03a9;
        public static final int user_not_exist=0x7f0b03aa;
        public static final int user_ph_num_summary_preference=0x7f0b03ab;
        public static final int user_ph_num_title_preference=0x7f0b03ac;
        public static final int user_set_preference_title=0x7f0b03ad;
        public static final int user_switch_dialog_message=0x7f0b03ae;
        public static final int user_switch_list_entry_no_name=0x7f0b03af;
        public static final int user_switch_list_entry_unbound_btmac=0x7f0b03b0;
        public static final int user_switch_list_entry_unbound_phone=0x7f0b03b1;
        public static final int user_switch_list_title_preference=0x7f0b03b2;
        public static final int usersig_expired=0x7f0b050d;
        public static final int verify_code_error=0x7f0b03b3;
        public static final int verifycode_be_overdue=0x7f0b03b4;
        public static final int verifycode_error=0x7f0b03b5;
        public static final int version_preference_category=0x7f0b03b6;
        public static final int version_upgrade=0x7f0b03b7;
        public static final int video_button=0x7f0b040b;
        public static final int video_enter=0x7f0b040c;
        public static final int video_request=0x7f0b040d;
        public static final int view_day=0x7f0b03b8;
        public static final int view_detailed=0x7f0b03b9;
        public static final int view_month=0x7f0b03ba;
        public static final int voice_finish=0x7f0b040e;
        public static final int voice_request=0x7f0b040f;
        public static final int wait_for_moment=0x7f0b03bb;
        public static final int wait_for_sure_for_bind=0x7f0b03bc;
        public static final int wait_order_taken=0x7f0b03bd;
        public static final int wait_to_take_order=0x7f0b03be;
        public static final int waiting_count=0x7f0b0410;
        public static final int wakeup_times=0x7f0b03bf;
        public static final int watch_alarm_item_txt=0x7f0b03c0;
        public static final int watch_not_detected=0x7f0b03c1;
        public static final int watch_not_online=0x7f0b03c2;
        public static final int watch_not_wearing=0x7f0b03c3;
        public static final int watch_settings_get_ok=0x7f0b03c4;
        public static final int watch_special_sync_btn_txt=0x7f0b03c5;
        public static final int watch_special_sync_date_txt=0x7f0b03c6;
        public static final int watch_todo_date_txt=0x7f0b03c7;
        public static final int watch_todo_edit_message_txt=0x7f0b03c8;
        public static final int watch_todo_edit_radiobtn_everyday=0x7f0b03c9;
        public static final int watch_todo_edit_radiobtn_once=0x7f0b03ca;
        public static final int watch_todo_edit_time=0x7f0b03cb;
        public static final int watch_todo_edit_time_txt=0x7f0b03cc;
        public static final int watch_todo_edit_type_txt=0x7f0b03cd;
        public static final int watch_todo_item_txt=0x7f0b03ce;
        public static final int watch_user_info_item_txt=0x7f0b03cf;
        public static final int wearer_info_1=0x7f0b03d0;
        public static final int weekly_report=0x7f0b03d1;
        public static final int weibologin=0x7f0b03d2;
        public static final int weight_info_txt=0x7f0b03d3;
        public static final int weight_item_txt=0x7f0b03d4;
        public static final int weight_unit_of_eng=0x7f0b03d5;
        public static final int weight_unit_of_pub=0x7f0b03d6;
        public static final int weight_unit_txt=0x7f0b03d7;
        public static final int welcome_landing_activity_txt=0x7f0b03d8;
        public static final int who_user=0x7f0b03d9;
        public static final int work_study_unit=0x7f0b03da;
        public static final int working_day=0x7f0b03db;
        public static final int wxpay_account=0x7f0b03dc;
        
        public static final int year_view=0x7f0b03dd;
        
        public static final int true_user_name_format=0x7f0b0509;
        public static final int true_pwd_format=0x7f0b0508;
        public static final int tip_take_photo=0x7f0b0507;

    }
    
    public static final class raw
    {
    	public static final int beep = 0x7f090000;
    	public static final int call = 0x7f090001;
    	public static final int msg = 0x7f090002;
    	public static final int photossound = 0x7f090003;
    	public static final int qamaster_font_awesome = 0x7f090004;
    	public static final int qamaster_font_montserrat_bold = 0x7f090005;
    	public static final int suibian = 0x7f090006;
    	public static final int yahoo_cloud_plg = 0x7f090007;
    }
    
    public static final class mipmap
    {
    	public static final int ic_launcher=0x7f030000;
    	
    }
    public final static class menu
    {
    	public static final int alarm_item_context_menu=0x7f110000;
		public static final int alarm_item_menu=0x7f110001;
		public static final int baidumap_location_menu=0x7f110002;
		public static final int context_menu=0x7f110003;
		public static final int listview_menu=0x7f110004;
		public static final int location_list_menu=0x7f110005;
		public static final int main=0x7f110006;
		public static final int menu_sync=0x7f110007;
		public static final int todo_item_menu=0x7f110008;
    }
}
