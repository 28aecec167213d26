package io.legado.app;

/** 
 *   Class containing resource IDs.
 */
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int anim_none = 2130771982;

    public static int anim_readbook_bottom_in = 2130771983;

    public static int anim_readbook_bottom_out = 2130771984;

    public static int anim_readbook_top_in = 2130771985;

    public static int anim_readbook_top_out = 2130771986;

    public static int dialog_bottom_enter = 2130772005;

    public static int dialog_bottom_exit = 2130772006;

    public static int dialog_center_enter = 2130772007;

    public static int dialog_center_exit = 2130772008;

    public static int dialog_fade_enter = 2130772009;

    public static int dialog_fade_exit = 2130772010;

    public static int popup_menu_enter = 2130772027;

    public static int popup_menu_exit = 2130772028;
  }

  public static final class animator {
    private animator() {}

    public static int button_scale_animator = 2130837504;
  }

  public static final class array {
    private array() {}

    public static int NavBarColors = 2130903040;

    public static int ai_read_aloud_role_mode_title = 2130903041;

    public static int ai_read_aloud_role_mode_value = 2130903042;

    public static int book_sort = 2130903043;

    public static int book_type = 2130903044;

    public static int bottom_bar_effect_mode_entries = 2130903045;

    public static int bottom_bar_effect_mode_values = 2130903046;

    public static int chinese_mode = 2130903049;

    public static int click_image_way_title = 2130903050;

    public static int click_image_way_value = 2130903051;

    public static int cloud_storage_type_values = 2130903052;

    public static int cloud_storage_types = 2130903053;

    public static int convert_s = 2130903054;

    public static int cover_collection_mode_entries = 2130903055;

    public static int cover_collection_mode_values = 2130903056;

    public static int default_app_variant = 2130903057;

    public static int default_app_variant_value = 2130903058;

    public static int default_home_page = 2130903059;

    public static int default_home_page_value = 2130903060;

    public static int discovery_page_mode_entries = 2130903061;

    public static int discovery_page_mode_values = 2130903062;

    public static int double_page_title = 2130903063;

    public static int double_page_value = 2130903064;

    public static int epub_read_engine_entries = 2130903065;

    public static int epub_read_engine_values = 2130903066;

    public static int fast_scroller_touch_target_entries = 2130903068;

    public static int fast_scroller_touch_target_values = 2130903069;

    public static int group_style = 2130903070;

    public static int icon_names = 2130903071;

    public static int icons = 2130903072;

    public static int indent = 2130903073;

    public static int language = 2130903074;

    public static int language_value = 2130903075;

    public static int layout_type = 2130903076;

    public static int page_mode_values = 2130903077;

    public static int progress_bar_behavior_title = 2130903078;

    public static int progress_bar_behavior_value = 2130903079;

    public static int read_tip = 2130903080;

    public static int rss_page_mode_entries = 2130903081;

    public static int rss_type = 2130903082;

    public static int rule_type = 2130903083;

    public static int screen_direction_title = 2130903084;

    public static int screen_direction_value = 2130903085;

    public static int screen_time_out = 2130903086;

    public static int screen_time_out_value = 2130903087;

    public static int server_type = 2130903088;

    public static int system_typefaces = 2130903089;

    public static int text_font_weight = 2130903090;

    public static int text_suffix = 2130903091;

    public static int theme_mode = 2130903092;

    public static int theme_mode_v = 2130903093;

    public static int tip_color = 2130903094;

    public static int tip_divider_color = 2130903095;
  }

  public static final class attr {
    private attr() {}

    public static int MaxValue = 2130968576;

    public static int MinValue = 2130968577;

    public static int arcDirectionTop = 2130968647;

    public static int arcHeight = 2130968648;

    public static int attachToActivity = 2130968653;

    public static int batteryColor = 2130968703;

    public static int batteryOrientation = 2130968704;

    public static int batteryPower = 2130968705;

    public static int bgColor = 2130968719;

    public static int bg_color = 2130968720;

    public static int bubbleColor = 2130968744;

    public static int bubbleTextColor = 2130968745;

    public static int civ_border_color = 2130968876;

    public static int civ_border_overlay = 2130968877;

    public static int civ_border_width = 2130968878;

    public static int civ_circle_background_color = 2130968879;

    public static int color_checked = 2130968976;

    public static int color_tick = 2130968977;

    public static int color_unchecked = 2130968978;

    public static int color_unchecked_stroke = 2130968979;

    public static int contentInsetEnd = 2130969008;

    public static int contentInsetEndWithActions = 2130969009;

    public static int contentInsetLeft = 2130969010;

    public static int contentInsetRight = 2130969011;

    public static int contentInsetStart = 2130969012;

    public static int contentInsetStartWithNavigation = 2130969013;

    public static int contentLayout = 2130969014;

    public static int displayHomeAsUp = 2130969103;

    public static int dur_progress = 2130969148;

    public static int duration = 2130969149;

    public static int emptyActionDescription = 2130969163;

    public static int emptyDescription = 2130969164;

    public static int emptySrc = 2130969165;

    public static int errorActionDescription = 2130969185;

    public static int errorSrc = 2130969192;

    public static int fadeScrollbar = 2130969241;

    public static int fitNavigationBar = 2130969252;

    public static int fitStatusBar = 2130969253;

    public static int font_color = 2130969306;

    public static int handleColor = 2130969331;

    public static int icons = 2130969374;

    public static int isBottomBackground = 2130969401;

    public static int label_bg_color = 2130969453;

    public static int label_corner = 2130969454;

    public static int label_length = 2130969455;

    public static int label_mode = 2130969456;

    public static int label_text = 2130969457;

    public static int label_text_color = 2130969458;

    public static int label_text_size = 2130969459;

    public static int layout_refresh_empty = 2130969541;

    public static int layout_refresh_error = 2130969542;

    public static int layout_refresh_loading = 2130969543;

    public static int left_bottom_radius = 2130969549;

    public static int left_top_radius = 2130969550;

    public static int loading_color = 2130969578;

    public static int loading_speed = 2130969579;

    public static int loading_width = 2130969580;

    public static int max = 2130969688;

    public static int max_progress = 2130969700;

    public static int navigationContentDescription = 2130969789;

    public static int navigationIcon = 2130969790;

    public static int navigationIconTint = 2130969791;

    public static int navigationIconTintMode = 2130969792;

    public static int opaque = 2130969811;

    public static int radius = 2130969890;

    public static int right_bottom_radius = 2130969913;

    public static int right_top_radius = 2130969914;

    public static int second_color = 2130969941;

    public static int second_dur_progress = 2130969942;

    public static int second_max_progress = 2130969943;

    public static int seekBarRotation = 2130969948;

    public static int shadowColor = 2130969956;

    public static int shadowDx = 2130969957;

    public static int shadowDy = 2130969958;

    public static int shadowRadius = 2130969959;

    public static int shadowShape = 2130969960;

    public static int shadowSide = 2130969961;

    public static int shadow_position = 2130969962;

    public static int showBubble = 2130969990;

    public static int showTrack = 2130970002;

    public static int speed = 2130970032;

    public static int stroke_width = 2130970080;

    public static int subtitle = 2130970088;

    public static int subtitleTextAppearance = 2130970091;

    public static int subtitleTextColor = 2130970092;

    public static int text = 2130970150;

    public static int textColor = 2130970210;

    public static int themeMode = 2130970235;

    public static int title = 2130970267;

    public static int titleBarStyle = 2130970268;

    public static int titleTextAppearance = 2130970280;

    public static int titleTextColor = 2130970281;

    public static int trackColor = 2130970299;

    public static int up_flat_angle = 2130970334;
  }

}
