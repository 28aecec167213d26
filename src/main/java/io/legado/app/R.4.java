package io.legado.app;

public final class R {
  public static final class string {
    public static int discovery_suite_manage=0x7f1303ef;

    public static int discovery_suite_manage_title=0x7f1303f0;

    public static int discovery_suite_name=0x7f1303f1;

    public static int discovery_suite_no_suite=0x7f1303f2;

    public static int discovery_suite_no_widgets_summary=0x7f1303f3;

    public static int discovery_suite_no_widgets_title=0x7f1303f4;

    public static int discovery_suite_refresh_batch=0x7f1303f5;

    public static int discovery_suite_rename=0x7f1303f6;

    public static int discovery_suite_widget_loading=0x7f1303f7;

    public static int discovery_suite_widget_pending=0x7f1303f8;

    public static int discovery_suite_widget_title=0x7f1303f9;

    public static int discovery_suite_widget_type=0x7f1303fa;

    public static int discovery_suite_widget_type_horizontal_books=0x7f1303fb;

    public static int discovery_suite_widget_type_random_books=0x7f1303fc;

    public static int discovery_suite_widget_type_ranked_list=0x7f1303fd;

    public static int discovery_suite_widget_type_tag_bar=0x7f1303fe;

    public static int discovery_suite_widget_type_waterfall_books=0x7f1303ff;

    public static int diy_edit_source_group=0x7f130400;

    public static int diy_edit_source_group_title=0x7f130401;

    public static int diy_source_group=0x7f130402;

    public static int domain=0x7f130403;

    public static int donate=0x7f130404;

    public static int donate_summary=0x7f130405;

    public static int double_click_exit=0x7f130406;

    public static int double_page_horizontal=0x7f130407;

    public static int download_all=0x7f130408;

    public static int download_and_import_file=0x7f130409;

    public static int download_book_fail=0x7f13040a;

    public static int download_book_success=0x7f13040b;

    public static int download_cancel=0x7f13040c;

    public static int download_count=0x7f13040d;

    public static int download_error=0x7f13040e;

    public static int download_path=0x7f13040f;

    public static int download_start=0x7f130410;

    public static int download_success=0x7f130411;

    public static int download_update=0x7f130412;

    public static int download_url_rule=0x7f130413;

    public static int downloading=0x7f130414;

    public static int draw=0x7f130415;

    public static int dur_pos=0x7f130417;

    public static int duration_day=0x7f130418;

    public static int duration_hour=0x7f130419;

    public static int duration_minute=0x7f13041a;

    public static int duration_second=0x7f13041b;

    public static int duration_zero=0x7f13041c;

    public static int dynamic_click_retry=0x7f13041d;

    public static int dynamic_loading=0x7f13041e;

    public static int e_ink_mode=0x7f13041f;

    public static int e_ink_mode_detail=0x7f130420;

    public static int edit=0x7f130421;

    public static int edit_book_source=0x7f130422;

    public static int edit_code=0x7f130423;

    public static int edit_content=0x7f130424;

    public static int edit_find=0x7f130425;

    public static int edit_source=0x7f130426;

    public static int edit_theme_abyss=0x7f130427;

    public static int edit_theme_modern_dark=0x7f130428;

    public static int edit_theme_modern_light=0x7f130429;

    public static int edit_theme_monokai=0x7f13042a;

    public static int edit_theme_monokai_dimmed=0x7f13042b;

    public static int edit_theme_quiet_light=0x7f13042c;

    public static int edit_theme_solarized_dark=0x7f13042d;

    public static int edit_theme_solarized_light=0x7f13042e;

    public static int effective_replaces=0x7f13042f;

    public static int eink_theme=0x7f130430;

    public static int eink_theme_desc=0x7f130431;

    public static int email=0x7f130432;

    public static int empty=0x7f130433;

    public static int empty_directory_input=0x7f130434;

    public static int empty_img_src_input=0x7f130435;

    public static int empty_msg_import_book=0x7f130436;

    public static int enable=0x7f130437;

    public static int enable_auto_page_scroll=0x7f130438;

    public static int enable_auto_scroll=0x7f130439;

    public static int enable_explore=0x7f13043a;

    public static int enable_js=0x7f13043b;

    public static int enable_manga_gray=0x7f13043c;

    public static int enable_manga_horizontal_scroll=0x7f13043d;

    public static int enable_optimize_render=0x7f13043e;

    public static int enable_preload=0x7f13043f;

    public static int enable_record=0x7f130440;

    public static int enable_selection=0x7f130441;

    public static int enabled=0x7f130442;

    public static int enabled_explore=0x7f130443;

    public static int end=0x7f130444;

    public static int enter_directory_path=0x7f130445;

    public static int enter_img_src_path=0x7f130446;

    public static int epub_annotation_back=0x7f130447;

    public static int epub_annotation_close=0x7f130448;

    public static int epub_annotation_title=0x7f130449;

    public static int epub_button_pressed=0x7f13044a;

    public static int epub_core_schedule_mode=0x7f13044b;

    public static int epub_core_schedule_mode_light=0x7f13044c;

    public static int epub_core_schedule_mode_normal=0x7f13044d;

    public static int epub_core_schedule_mode_performance=0x7f13044e;

    public static int epub_footnote_load_failed=0x7f13044f;

    public static int epub_media_not_supported=0x7f130450;

    public static int epub_read_engine=0x7f130451;

    public static int epub_read_engine_core=0x7f130452;

    public static int epub_read_engine_summary=0x7f130453;

    public static int epub_read_engine_text=0x7f130454;

    public static int epub_selection_read_aloud_unsupported=0x7f130455;

    public static int error=0x7f130456;

    public static int error_decode_bitmap=0x7f130458;

    public static int error_get_book_info=0x7f130459;

    public static int error_get_chapter_list=0x7f13045a;

    public static int error_get_content=0x7f13045b;

    public static int error_get_data=0x7f13045c;

    public static int error_get_web_content=0x7f13045d;

    public static int error_image_url_empty=0x7f13045f;

    public static int error_load_msg=0x7f130460;

    public static int error_load_toc=0x7f130461;

    public static int error_no_source=0x7f130473;

    public static int error_read_file=0x7f130474;

    public static int error_scope_input=0x7f130475;

    public static int example=0x7f130476;

    public static int exit=0x7f130477;

    public static int exit_app=0x7f130478;

    public static int exit_no_save=0x7f130479;

    public static int expand=0x7f1304ae;

    public static int expand_text_menu=0x7f1304b0;

    public static int explore_empty=0x7f1304b1;

    public static int export=0x7f1304b2;

    public static int export_all=0x7f1304b3;

    public static int export_all_use_book_source=0x7f1304b4;

    public static int export_book=0x7f1304b5;

    public static int export_book_notification_content=0x7f1304b6;

    public static int export_bookshelf=0x7f1304b7;

    public static int export_chapter_index=0x7f1304b8;

    public static int export_charset=0x7f1304b9;

    public static int export_file_name=0x7f1304ba;

    public static int export_folder=0x7f1304bb;

    public static int export_md=0x7f1304bc;

    public static int export_no_chapter_name=0x7f1304bd;

    public static int export_pics_file=0x7f1304be;

    public static int export_selection=0x7f1304bf;

    public static int export_str=0x7f1304c0;

    public static int export_success=0x7f1304c1;

    public static int export_to_web_dav=0x7f1304c2;

    public static int export_type=0x7f1304c3;

    public static int export_wait=0x7f1304c4;

    public static int exporting=0x7f1304c5;

    public static int faq=0x7f1304c9;

    public static int fast_forward=0x7f1304ca;

    public static int fast_rewind=0x7f1304cb;

    public static int fast_scroller_touch_target=0x7f1304cc;

    public static int fast_scroller_touch_target_compact=0x7f1304cd;

    public static int fast_scroller_touch_target_extra_large=0x7f1304ce;

    public static int fast_scroller_touch_target_large=0x7f1304cf;

    public static int fast_scroller_touch_target_original=0x7f1304d0;

    public static int fast_scroller_touch_target_standard=0x7f1304d1;

    public static int fattening=0x7f1304d2;

    public static int fattening_book=0x7f1304d3;

    public static int favorite=0x7f1304d4;

    public static int favorites=0x7f1304d5;

    public static int file_chooser=0x7f1304d6;

    public static int file_contains_number=0x7f1304d7;

    public static int file_manage=0x7f1304d8;

    public static int file_manage_summary=0x7f1304d9;

    public static int file_not_supported=0x7f1304da;

    public static int files_tree=0x7f1304db;

    public static int find=0x7f1304dc;

    public static int find_empty=0x7f1304dd;

    public static int find_on_www=0x7f1304de;

    public static int find_source_manage=0x7f1304df;

    public static int finish=0x7f1304e0;

    public static int finish_book=0x7f1304e1;

    public static int float_permission_rationale=0x7f1304e2;

    public static int float_window=0x7f1304e3;

    public static int flow_sys=0x7f1304e4;

    public static int focus_lost_on_textbox=0x7f1304e5;

    public static int folder_chooser=0x7f1304e6;

    public static int follow_official_account=0x7f1304e7;

    public static int follow_public_account_summary=0x7f1304e8;

    public static int font_scale=0x7f1304e9;

    public static int font_scale_summary=0x7f1304ea;

    public static int font_size=0x7f1304eb;

    public static int font_weight_text=0x7f1304ec;

    public static int fonts_folder=0x7f1304ed;

    public static int footer=0x7f1304ee;

    public static int format_code=0x7f1304ef;

    public static int format_js_rule=0x7f1304f0;

    public static int frosted_glass_level=0x7f1304f1;

    public static int frosted_glass_level_summary=0x7f1304f2;

    public static int full_bottom_progress=0x7f1304f3;

    public static int full_screen=0x7f1304f4;

    public static int full_screen_gestures_support=0x7f1304f5;

    public static int gallery=0x7f1304f6;

    public static int general=0x7f1304f7;

    public static int get_ali_pay_hb=0x7f1304f8;

    public static int get_book_list_success=0x7f1304f9;

    public static int get_book_progress=0x7f1304fa;

    public static int get_storage_per=0x7f1304fb;

    public static int git_hub=0x7f1304fc;

    public static int go_back=0x7f1304fd;

    public static int go_to_bottom=0x7f1304fe;

    public static int go_to_top=0x7f1304ff;

    public static int group=0x7f130500;

    public static int group_edit=0x7f130501;

    public static int group_manage=0x7f130502;

    public static int group_name=0x7f130503;

    public static int group_s=0x7f130504;

    public static int group_select=0x7f130505;

    public static int group_sources_by_domain=0x7f130506;

    public static int group_style=0x7f130507;

    public static int group_yf=0x7f130508;

    public static int group_zg=0x7f130509;

    public static int groups_or_source=0x7f13050a;

    public static int header=0x7f13050b;

    public static int header_footer=0x7f13050c;

    public static int help=0x7f13050d;

    public static int hide=0x7f13050e;

    public static int hide_manga_title=0x7f130510;

    public static int hide_when_status_bar_show=0x7f130511;

    public static int high_brush_summary=0x7f130512;

    public static int high_brush_title=0x7f130513;

    public static int history=0x7f130514;

    public static int home_page=0x7f130515;

    public static int http_ip=0x7f130516;

    public static int ignore_audio_focus_summary=0x7f130519;

    public static int ignore_audio_focus_title=0x7f13051a;

    public static int ignore_battery_permission_rationale=0x7f13051b;

    public static int image_crop_failed=0x7f13051d;

    public static int image_crop_hint=0x7f13051e;

    public static int image_crop_title=0x7f13051f;

    public static int image_retain_number=0x7f130520;

    public static int image_retain_number_summary=0x7f130521;

    public static int image_style=0x7f130522;

    public static int img_cover=0x7f130523;

    public static int imm_navigation_bar=0x7f130524;

    public static int imm_navigation_bar_s=0x7f130525;

    public static int immersion_nav_bar=0x7f130526;

    public static int immersion_status_bar=0x7f130527;

    public static int import_=0x7f130528;

    public static int import_book_per=0x7f130529;

    public static int import_book_source=0x7f13052a;

    public static int import_books_count=0x7f13052b;

    public static int import_bookshelf=0x7f13052c;

    public static int import_by_qr_code=0x7f13052d;

    public static int import_default_rule=0x7f13052e;

    public static int import_dict_rule=0x7f13052f;

    public static int import_file_name=0x7f130530;

    public static int import_local=0x7f130531;

    public static int import_old_summary=0x7f130532;

    public static int import_on_line=0x7f130533;

    public static int import_per=0x7f130534;

    public static int import_replace_rule=0x7f130535;

    public static int import_replace_rule_on_line=0x7f130536;

    public static int import_rss_source=0x7f130537;

    public static int import_select_book=0x7f130538;

    public static int import_str=0x7f130539;

    public static int import_theme=0x7f13053a;

    public static int import_tts=0x7f13053b;

    public static int import_txt_toc_rule=0x7f13053c;

    public static int importing=0x7f13053d;

    public static int in_favorites=0x7f13053e;

    public static int indent_0=0x7f130540;

    public static int indent_1=0x7f130541;

    public static int indent_2=0x7f130542;

    public static int indent_3=0x7f130543;

    public static int indent_4=0x7f130544;

    public static int information=0x7f130546;

    public static int input_book_source_url=0x7f130547;

    public static int input_charset=0x7f130548;

    public static int input_replace_url=0x7f130549;

    public static int input_verification_code=0x7f13054a;

    public static int intelligent_import=0x7f13054b;

    public static int interface_setting=0x7f13054c;

    public static int intro_show=0x7f13054d;

    public static int intro_show_null=0x7f13054e;

    public static int invalid_directory=0x7f13054f;

    public static int invalid_file_path=0x7f130550;

    public static int is_enable=0x7f130551;

    public static int is_enabled=0x7f130552;

    public static int is_event_listener=0x7f130553;

    public static int is_loading=0x7f130554;

    public static int is_system_tts_no_export=0x7f130555;

    public static int jf_convert=0x7f130557;

    public static int jf_convert_f=0x7f130558;

    public static int jf_convert_j=0x7f130559;

    public static int jf_convert_o=0x7f13055a;

    public static int join_group=0x7f13055b;

    public static int join_qq_channel=0x7f13055c;

    public static int join_qq_group=0x7f13055d;

    public static int json_format=0x7f13055e;

    public static int jump_to_another_app=0x7f130560;

    public static int keep_enable=0x7f130561;

    public static int keep_group=0x7f130562;

    public static int keep_light=0x7f130563;

    public static int keep_original_name=0x7f130564;

    public static int key_page_on_long_press=0x7f130565;

    public static int language=0x7f130566;

    public static int large_config_read_only=0x7f130567;

    public static int large_package_read_only_notice=0x7f130568;

    public static int last_read=0x7f130569;

    public static int last_read_time_sort=0x7f13056a;

    public static int last_read_time_tag=0x7f13056b;

    public static int lasted_show=0x7f13056c;

    public static int layout_grid2=0x7f13056d;

    public static int layout_grid3=0x7f13056e;

    public static int layout_grid4=0x7f13056f;

    public static int layout_grid5=0x7f130570;

    public static int layout_grid6=0x7f130571;

    public static int layout_list=0x7f130572;

    public static int layout_list_compact=0x7f130573;

    public static int layout_type=0x7f130574;

    public static int left=0x7f130575;

    public static int legado_gzh=0x7f130576;

    public static int less_than=0x7f130577;

    public static int license=0x7f130578;

    public static int like_source=0x7f130579;

    public static int line_separator=0x7f13057a;

    public static int line_size=0x7f13057b;

    public static int liquid_glass_level=0x7f13057c;

    public static int liquid_glass_level_summary=0x7f13057d;

    public static int list_src=0x7f13057e;

    public static int load_cover_high_quality=0x7f13057f;

    public static int load_cover_high_quality_summary=0x7f130580;

    public static int load_error_retry=0x7f130581;

    public static int load_info=0x7f130582;

    public static int load_over_time=0x7f130583;

    public static int load_toc=0x7f130584;

    public static int load_with_base_url=0x7f130585;

    public static int load_with_web_log=0x7f130586;

    public static int load_word_count=0x7f130587;

    public static int loading=0x7f130588;

    public static int local=0x7f130589;

    public static int local_book=0x7f13058a;

    public static int local_no_group=0x7f13058b;

    public static int local_tts=0x7f13058c;

    public static int log=0x7f13058d;

    public static int login=0x7f13058e;

    public static int login_check_js=0x7f13058f;

    public static int login_header=0x7f130590;

    public static int login_source=0x7f130591;

    public static int login_ui=0x7f130592;

    public static int login_url=0x7f130593;

    public static int long_click_input_color=0x7f130594;

    public static int main_activity=0x7f1305e8;

    public static int main_body=0x7f1305e9;

    public static int main_immersion_status_bar=0x7f1305ea;

    public static int main_layout_preset=0x7f1305eb;

    public static int main_layout_preset_default=0x7f1305ec;

    public static int main_layout_preset_default_summary=0x7f1305ed;

    public static int main_layout_preset_regular=0x7f1305ee;

    public static int main_layout_preset_regular_summary=0x7f1305ef;

    public static int main_layout_preset_sidebar=0x7f1305f0;

    public static int main_layout_preset_sidebar_summary=0x7f1305f1;

    public static int main_layout_preset_summary=0x7f1305f2;

    public static int main_menu=0x7f1305f3;

    public static int main_status_bar_immersion=0x7f1305f4;

    public static int manage_bar_immersion=0x7f1305f5;

    public static int manage_bar_immersion_summary=0x7f1305f6;

    public static int manga_auto_page_speed=0x7f1305f7;

    public static int manga_check_chapter=0x7f1305f8;

    public static int manga_check_chapter_label=0x7f1305f9;

    public static int manga_check_chapter_name=0x7f1305fa;

    public static int manga_check_page_label=0x7f1305fb;

    public static int manga_check_page_number=0x7f1305fc;

    public static int manga_check_progress=0x7f1305fd;

    public static int manga_check_progress_label=0x7f1305fe;

    public static int manga_color_filter=0x7f1305ff;

    public static int manga_config=0x7f130600;

    public static int manga_epaper=0x7f130601;

    public static int manga_epaper_stting=0x7f130602;

    public static int manga_epaper_value=0x7f130603;

    public static int manga_footer_config=0x7f130604;

    public static int manga_header_chapter=0x7f130605;

    public static int manga_header_footer=0x7f130606;

    public static int manga_header_footer_alignment=0x7f130607;

    public static int manga_header_page=0x7f130608;

    public static int manga_header_progress=0x7f130609;

    public static int manga_page_mode=0x7f13060a;

    public static int manga_radio_center=0x7f13060b;

    public static int manga_radio_left=0x7f13060c;

    public static int manual_input=0x7f13060d;

    public static int manual_input_img_src=0x7f13060e;

    public static int margin=0x7f13060f;

    public static int media_button_on_exit_summary=0x7f13062d;

    public static int media_button_on_exit_title=0x7f13062e;

    public static int menu=0x7f130630;

    public static int menu_action_group=0x7f130631;

    public static int menu_backup=0x7f130632;

    public static int menu_download_after=0x7f130633;

    public static int menu_download_all=0x7f130634;

    public static int menu_import_github=0x7f130635;

    public static int menu_import_old=0x7f130636;

    public static int menu_import_old_version=0x7f130637;

    public static int menu_page=0x7f130638;

    public static int menu_refresh_after=0x7f130639;

    public static int menu_refresh_all=0x7f13063a;

    public static int menu_refresh_dur=0x7f13063b;

    public static int menu_replace_rule=0x7f13063c;

    public static int menu_restore=0x7f13063d;

    public static int menu_send=0x7f13063e;

    public static int merge_discovery_rss=0x7f13063f;

    public static int merge_discovery_rss_summary=0x7f130640;

    public static int middle=0x7f130641;

    public static int modern_discovery_page=0x7f130642;

    public static int modern_discovery_page_summary=0x7f130643;

    public static int modern_rss_page=0x7f130644;

    public static int modern_rss_page_summary=0x7f130645;

    public static int more=0x7f130646;

    public static int more_menu=0x7f130647;

    public static int mouse_wheel_page=0x7f130648;

    public static int move_down=0x7f130649;

    public static int move_to_group=0x7f13064a;

    public static int move_up=0x7f13064b;

    public static int music=0x7f1306b0;

    public static int my=0x7f1306b1;

    public static int name=0x7f1306b2;

    public static int navbar_color=0x7f1306b5;

    public static int navigation_bar_config_missing=0x7f1306b6;

    public static int navigation_bar_custom_name=0x7f1306b7;

    public static int navigation_bar_day_default_name=0x7f1306b8;

    public static int navigation_bar_default_readonly=0x7f1306b9;

    public static int navigation_bar_delete_both_confirm=0x7f1306ba;

    public static int navigation_bar_delete_local_confirm=0x7f1306bb;

    public static int navigation_bar_delete_remote_confirm=0x7f1306bc;

    public static int navigation_bar_download_first=0x7f1306bd;

    public static int navigation_bar_edit=0x7f1306be;

    public static int navigation_bar_import_suffix=0x7f1306bf;

    public static int navigation_bar_manage=0x7f1306c0;

    public static int navigation_bar_manage_summary=0x7f1306c1;

    public static int navigation_bar_name=0x7f1306c2;

    public static int navigation_bar_name_exists=0x7f1306c3;

    public static int navigation_bar_night_default_name=0x7f1306c4;

    public static int navigation_bar_package_empty=0x7f1306c5;

    public static int navigation_bar_package_summary=0x7f1306c6;

    public static int navigation_bar_sidebar_background=0x7f1306c7;

    public static int navigation_bar_upload=0x7f1306c8;

    public static int navigation_icon_clear_normal=0x7f1306c9;

    public static int navigation_icon_clear_selected=0x7f1306ca;

    public static int navigation_icon_decode_failed=0x7f1306cb;

    public static int navigation_icon_normal=0x7f1306cc;

    public static int navigation_icon_search_ball=0x7f1306cd;

    public static int navigation_icon_select_file=0x7f1306ce;

    public static int navigation_icon_selected=0x7f1306cf;

    public static int navigation_icon_set_normal=0x7f1306d0;

    public static int navigation_icon_set_selected=0x7f1306d1;

    public static int nb_file_add_shelf=0x7f1306d3;

    public static int nb_file_add_shelves=0x7f1306d4;

    public static int nb_file_add_succeed=0x7f1306d5;

    public static int nb_file_path=0x7f1306d6;

    public static int nb_file_sub_count=0x7f1306d7;

    public static int need_login=0x7f1306d8;

    public static int need_more_time_load_content=0x7f1306d9;

    public static int net_error_10001=0x7f1306da;

    public static int net_error_10002=0x7f1306db;

    public static int net_error_10003=0x7f1306dc;

    public static int net_no_group=0x7f1306dd;

    public static int network_connection_unavailable=0x7f1306de;

    public static int new_version=0x7f1306df;

    public static int next=0x7f1306e0;

    public static int next_chapter=0x7f1306e1;

    public static int next_page=0x7f1306e2;

    public static int next_page_key=0x7f1306e3;

    public static int next_sentence=0x7f1306e4;

    public static int night=0x7f1306e5;

    public static int night_accent=0x7f1306e6;
  }
}
