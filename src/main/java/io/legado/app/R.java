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


    public static final class color {
        public static int accent = 0x7f060019;
        public static int ate_button_disabled_dark = 0x7f06001e;
        public static int ate_button_disabled_light = 0x7f06001f;
        public static int ate_button_text_disabled_dark = 0x7f060020;
        public static int ate_button_text_disabled_light = 0x7f060021;
        public static int ate_control_disabled_dark = 0x7f060022;
        public static int ate_control_disabled_light = 0x7f060023;
        public static int ate_control_normal_dark = 0x7f060024;
        public static int ate_control_normal_light = 0x7f060025;
        public static int ate_icon_dark = 0x7f060026;
        public static int ate_icon_light = 0x7f060027;
        public static int ate_navigation_drawer_selected_dark = 0x7f060028;
        public static int ate_navigation_drawer_selected_light = 0x7f060029;
        public static int ate_primary_text_dark = 0x7f06002a;
        public static int ate_primary_text_light = 0x7f06002b;
        public static int ate_secondary_text_dark = 0x7f06002c;
        public static int ate_secondary_text_light = 0x7f06002d;
        public static int ate_switch_thumb_disabled_dark = 0x7f06002e;
        public static int ate_switch_thumb_disabled_light = 0x7f06002f;
        public static int ate_switch_thumb_normal_dark = 0x7f060030;
        public static int ate_switch_thumb_normal_light = 0x7f060031;
        public static int ate_switch_track_disabled_dark = 0x7f060032;
        public static int ate_switch_track_disabled_light = 0x7f060033;
        public static int ate_switch_track_normal_dark = 0x7f060034;
        public static int ate_switch_track_normal_light = 0x7f060035;
        public static int ate_text_disabled_dark = 0x7f060036;
        public static int ate_text_disabled_light = 0x7f060037;
        public static int background = 0x7f060038;
        public static int background_card = 0x7f060039;
        public static int background_menu = 0x7f06003e;
        public static int background_prefs = 0x7f06003f;
        public static int bg_divider_line = 0x7f060040;
        public static int black = 0x7f060041;
        public static int book_ant_10 = 0x7f060042;
        public static int book_info_frost = 0x7f060043;
        public static int btn_bg_press = 0x7f06004b;
        public static int btn_bg_press_2 = 0x7f06004c;
        public static int btn_bg_press_tp = 0x7f06004d;
        public static int btn_write = 0x7f06004e;
        public static int btn_write_press = 0x7f06004f;
        public static int card_bg_water = 0x7f060056;
        public static int card_border_water = 0x7f060057;
        public static int common_gray = 0x7f06007c;
        public static int darker_gray = 0x7f06007d;
        public static int dialog_surface = 0x7f0600a6;
        public static int disabled = 0x7f0600ab;
        public static int divider = 0x7f0600ac;
        public static int error = 0x7f0600ad;
        public static int glass_bar = 0x7f0600b9;
        public static int glass_bar_highlight = 0x7f0600ba;
        public static int glass_bar_shadow = 0x7f0600bb;
        public static int glass_button = 0x7f0600bc;
        public static int glass_button_pressed = 0x7f0600bd;
        public static int glass_overlay = 0x7f0600be;
        public static int glass_stroke = 0x7f0600bf;
        public static int highlight = 0x7f0600c0;
        public static int launcher_background = 0x7f0600c3;
        public static int lightBlue_color = 0x7f0600c4;
        public static int light_translucent = 0x7f0600c5;
        public static int md_amber_100 = 0x7f0603cd;
        public static int md_amber_200 = 0x7f0603ce;
        public static int md_amber_300 = 0x7f0603cf;
        public static int md_amber_400 = 0x7f0603d0;
        public static int md_amber_50 = 0x7f0603d1;
        public static int md_amber_500 = 0x7f0603d2;
        public static int md_amber_600 = 0x7f0603d3;
        public static int md_amber_700 = 0x7f0603d4;
        public static int md_amber_800 = 0x7f0603d5;
        public static int md_amber_900 = 0x7f0603d6;
        public static int md_amber_A100 = 0x7f0603d7;
        public static int md_amber_A200 = 0x7f0603d8;
        public static int md_amber_A400 = 0x7f0603d9;
        public static int md_amber_A700 = 0x7f0603da;
        public static int md_black_1000 = 0x7f0603db;
        public static int md_blue_100 = 0x7f0603dc;
        public static int md_blue_200 = 0x7f0603dd;
        public static int md_blue_300 = 0x7f0603de;
        public static int md_blue_400 = 0x7f0603df;
        public static int md_blue_50 = 0x7f0603e0;
        public static int md_blue_500 = 0x7f0603e1;
        public static int md_blue_600 = 0x7f0603e2;
        public static int md_blue_700 = 0x7f0603e3;
        public static int md_blue_800 = 0x7f0603e4;
        public static int md_blue_900 = 0x7f0603e5;
        public static int md_blue_A100 = 0x7f0603e6;
        public static int md_blue_A200 = 0x7f0603e7;
        public static int md_blue_A400 = 0x7f0603e8;
        public static int md_blue_A700 = 0x7f0603e9;
        public static int md_blue_grey_100 = 0x7f0603ea;
        public static int md_blue_grey_200 = 0x7f0603eb;
        public static int md_blue_grey_300 = 0x7f0603ec;
        public static int md_blue_grey_400 = 0x7f0603ed;
        public static int md_blue_grey_50 = 0x7f0603ee;
        public static int md_blue_grey_500 = 0x7f0603ef;
        public static int md_blue_grey_600 = 0x7f0603f0;
        public static int md_blue_grey_700 = 0x7f0603f1;
        public static int md_blue_grey_800 = 0x7f0603f2;
        public static int md_blue_grey_900 = 0x7f0603f3;
        public static int md_brown_100 = 0x7f0603f4;
        public static int md_brown_200 = 0x7f0603f5;
        public static int md_brown_300 = 0x7f0603f6;
        public static int md_brown_400 = 0x7f0603f7;
        public static int md_brown_50 = 0x7f0603f8;
        public static int md_brown_500 = 0x7f0603f9;
        public static int md_brown_600 = 0x7f0603fa;
        public static int md_brown_700 = 0x7f0603fb;
        public static int md_brown_800 = 0x7f0603fc;
        public static int md_brown_900 = 0x7f0603fd;
        public static int md_cyan_100 = 0x7f0603fe;
        public static int md_cyan_200 = 0x7f0603ff;
        public static int md_cyan_300 = 0x7f060400;
        public static int md_cyan_400 = 0x7f060401;
        public static int md_cyan_50 = 0x7f060402;
        public static int md_cyan_500 = 0x7f060403;
        public static int md_cyan_600 = 0x7f060404;
        public static int md_cyan_700 = 0x7f060405;
        public static int md_cyan_800 = 0x7f060406;
        public static int md_cyan_900 = 0x7f060407;
        public static int md_cyan_A100 = 0x7f060408;
        public static int md_cyan_A200 = 0x7f060409;
        public static int md_cyan_A400 = 0x7f06040a;
        public static int md_cyan_A700 = 0x7f06040b;
        public static int md_dark_appbar = 0x7f06040c;
        public static int md_dark_background = 0x7f06040d;
        public static int md_dark_cards = 0x7f06040e;
        public static int md_dark_dialogs = 0x7f06040f;
        public static int md_dark_disabled = 0x7f060410;
        public static int md_dark_dividers = 0x7f060411;
        public static int md_dark_primary_icon = 0x7f060412;
        public static int md_dark_primary_text = 0x7f060413;
        public static int md_dark_secondary = 0x7f060414;
        public static int md_dark_statusbar = 0x7f060415;
        public static int md_deep_orange_100 = 0x7f060416;
        public static int md_deep_orange_200 = 0x7f060417;
        public static int md_deep_orange_300 = 0x7f060418;
        public static int md_deep_orange_400 = 0x7f060419;
        public static int md_deep_orange_50 = 0x7f06041a;
        public static int md_deep_orange_500 = 0x7f06041b;
        public static int md_deep_orange_600 = 0x7f06041c;
        public static int md_deep_orange_700 = 0x7f06041d;
        public static int md_deep_orange_800 = 0x7f06041e;
        public static int md_deep_orange_900 = 0x7f06041f;
        public static int md_deep_orange_A100 = 0x7f060420;
        public static int md_deep_orange_A200 = 0x7f060421;
        public static int md_deep_orange_A400 = 0x7f060422;
        public static int md_deep_orange_A700 = 0x7f060423;
        public static int md_deep_purple_100 = 0x7f060424;
        public static int md_deep_purple_200 = 0x7f060425;
        public static int md_deep_purple_300 = 0x7f060426;
        public static int md_deep_purple_400 = 0x7f060427;
        public static int md_deep_purple_50 = 0x7f060428;
        public static int md_deep_purple_500 = 0x7f060429;
        public static int md_deep_purple_600 = 0x7f06042a;
        public static int md_deep_purple_700 = 0x7f06042b;
        public static int md_deep_purple_800 = 0x7f06042c;
        public static int md_deep_purple_900 = 0x7f06042d;
        public static int md_deep_purple_A100 = 0x7f06042e;
        public static int md_deep_purple_A200 = 0x7f06042f;
        public static int md_deep_purple_A400 = 0x7f060430;
        public static int md_deep_purple_A700 = 0x7f060431;
        public static int md_green_100 = 0x7f060432;
        public static int md_green_200 = 0x7f060433;
        public static int md_green_300 = 0x7f060434;
        public static int md_green_400 = 0x7f060435;
        public static int md_green_50 = 0x7f060436;
        public static int md_green_500 = 0x7f060437;
        public static int md_green_600 = 0x7f060438;
        public static int md_green_700 = 0x7f060439;
        public static int md_green_800 = 0x7f06043a;
        public static int md_green_900 = 0x7f06043b;
        public static int md_green_A100 = 0x7f06043c;
        public static int md_green_A200 = 0x7f06043d;
        public static int md_green_A400 = 0x7f06043e;
        public static int md_green_A700 = 0x7f06043f;
        public static int md_grey_100 = 0x7f060440;
        public static int md_grey_200 = 0x7f060441;
        public static int md_grey_300 = 0x7f060442;
        public static int md_grey_400 = 0x7f060443;
        public static int md_grey_50 = 0x7f060444;
        public static int md_grey_500 = 0x7f060445;
        public static int md_grey_600 = 0x7f060446;
        public static int md_grey_700 = 0x7f060447;
        public static int md_grey_800 = 0x7f060448;
        public static int md_grey_850 = 0x7f060449;
        public static int md_grey_900 = 0x7f06044a;
        public static int md_indigo_100 = 0x7f06044b;
        public static int md_indigo_200 = 0x7f06044c;
        public static int md_indigo_300 = 0x7f06044d;
        public static int md_indigo_400 = 0x7f06044e;
        public static int md_indigo_50 = 0x7f06044f;
        public static int md_indigo_500 = 0x7f060450;
        public static int md_indigo_600 = 0x7f060451;
        public static int md_indigo_700 = 0x7f060452;
        public static int md_indigo_800 = 0x7f060453;
        public static int md_indigo_900 = 0x7f060454;
        public static int md_indigo_A100 = 0x7f060455;
        public static int md_indigo_A200 = 0x7f060456;
        public static int md_indigo_A400 = 0x7f060457;
        public static int md_indigo_A700 = 0x7f060458;
        public static int md_light_appbar = 0x7f060459;
        public static int md_light_background = 0x7f06045a;
        public static int md_light_blue_100 = 0x7f06045b;
        public static int md_light_blue_200 = 0x7f06045c;
        public static int md_light_blue_300 = 0x7f06045d;
        public static int md_light_blue_400 = 0x7f06045e;
        public static int md_light_blue_50 = 0x7f06045f;
        public static int md_light_blue_500 = 0x7f060460;
        public static int md_light_blue_600 = 0x7f060461;
        public static int md_light_blue_700 = 0x7f060462;
        public static int md_light_blue_800 = 0x7f060463;
        public static int md_light_blue_900 = 0x7f060464;
        public static int md_light_blue_A100 = 0x7f060465;
        public static int md_light_blue_A200 = 0x7f060466;
        public static int md_light_blue_A400 = 0x7f060467;
        public static int md_light_blue_A700 = 0x7f060468;
        public static int md_light_cards = 0x7f060469;
        public static int md_light_dialogs = 0x7f06046a;
        public static int md_light_disabled = 0x7f06046b;
        public static int md_light_dividers = 0x7f06046c;
        public static int md_light_green_100 = 0x7f06046d;
        public static int md_light_green_200 = 0x7f06046e;
        public static int md_light_green_300 = 0x7f06046f;
        public static int md_light_green_400 = 0x7f060470;
        public static int md_light_green_50 = 0x7f060471;
        public static int md_light_green_500 = 0x7f060472;
        public static int md_light_green_600 = 0x7f060473;
        public static int md_light_green_700 = 0x7f060474;
        public static int md_light_green_800 = 0x7f060475;
        public static int md_light_green_900 = 0x7f060476;
        public static int md_light_green_A100 = 0x7f060477;
        public static int md_light_green_A200 = 0x7f060478;
        public static int md_light_green_A400 = 0x7f060479;
        public static int md_light_green_A700 = 0x7f06047a;
        public static int md_light_primary_icon = 0x7f06047b;
        public static int md_light_primary_text = 0x7f06047c;
        public static int md_light_secondary = 0x7f06047d;
        public static int md_light_statusbar = 0x7f06047e;
        public static int md_lime_100 = 0x7f06047f;
        public static int md_lime_200 = 0x7f060480;
        public static int md_lime_300 = 0x7f060481;
        public static int md_lime_400 = 0x7f060482;
        public static int md_lime_50 = 0x7f060483;
        public static int md_lime_500 = 0x7f060484;
        public static int md_lime_600 = 0x7f060485;
        public static int md_lime_700 = 0x7f060486;
        public static int md_lime_800 = 0x7f060487;
        public static int md_lime_900 = 0x7f060488;
        public static int md_lime_A100 = 0x7f060489;
        public static int md_lime_A200 = 0x7f06048a;
        public static int md_lime_A400 = 0x7f06048b;
        public static int md_lime_A700 = 0x7f06048c;
        public static int md_orange_100 = 0x7f06048d;
        public static int md_orange_200 = 0x7f06048e;
        public static int md_orange_300 = 0x7f06048f;
        public static int md_orange_400 = 0x7f060490;
        public static int md_orange_50 = 0x7f060491;
        public static int md_orange_500 = 0x7f060492;
        public static int md_orange_600 = 0x7f060493;
        public static int md_orange_700 = 0x7f060494;
        public static int md_orange_800 = 0x7f060495;
        public static int md_orange_900 = 0x7f060496;
        public static int md_orange_A100 = 0x7f060497;
        public static int md_orange_A200 = 0x7f060498;
        public static int md_orange_A400 = 0x7f060499;
        public static int md_orange_A700 = 0x7f06049a;
        public static int md_pink_100 = 0x7f06049b;
        public static int md_pink_200 = 0x7f06049c;
        public static int md_pink_300 = 0x7f06049d;
        public static int md_pink_400 = 0x7f06049e;
        public static int md_pink_50 = 0x7f06049f;
        public static int md_pink_500 = 0x7f0604a0;
        public static int md_pink_600 = 0x7f0604a1;
        public static int md_pink_700 = 0x7f0604a2;
        public static int md_pink_800 = 0x7f0604a3;
        public static int md_pink_900 = 0x7f0604a4;
        public static int md_pink_A100 = 0x7f0604a5;
        public static int md_pink_A200 = 0x7f0604a6;
        public static int md_pink_A400 = 0x7f0604a7;
        public static int md_pink_A700 = 0x7f0604a8;
        public static int md_purple_100 = 0x7f0604a9;
        public static int md_purple_200 = 0x7f0604aa;
        public static int md_purple_300 = 0x7f0604ab;
        public static int md_purple_400 = 0x7f0604ac;
        public static int md_purple_50 = 0x7f0604ad;
        public static int md_purple_500 = 0x7f0604ae;
        public static int md_purple_600 = 0x7f0604af;
        public static int md_purple_700 = 0x7f0604b0;
        public static int md_purple_800 = 0x7f0604b1;
        public static int md_purple_900 = 0x7f0604b2;
        public static int md_purple_A100 = 0x7f0604b3;
        public static int md_purple_A200 = 0x7f0604b4;
        public static int md_purple_A400 = 0x7f0604b5;
        public static int md_purple_A700 = 0x7f0604b6;
        public static int md_red_100 = 0x7f0604b7;
        public static int md_red_200 = 0x7f0604b8;
        public static int md_red_300 = 0x7f0604b9;
        public static int md_red_400 = 0x7f0604ba;
        public static int md_red_50 = 0x7f0604bb;
        public static int md_red_500 = 0x7f0604bc;
        public static int md_red_600 = 0x7f0604bd;
        public static int md_red_700 = 0x7f0604be;
        public static int md_red_800 = 0x7f0604bf;
        public static int md_red_900 = 0x7f0604c0;
        public static int md_red_A100 = 0x7f0604c1;
        public static int md_red_A200 = 0x7f0604c2;
        public static int md_red_A400 = 0x7f0604c3;
        public static int md_red_A700 = 0x7f0604c4;
        public static int md_teal_100 = 0x7f0604c5;
        public static int md_teal_200 = 0x7f0604c6;
        public static int md_teal_300 = 0x7f0604c7;
        public static int md_teal_400 = 0x7f0604c8;
        public static int md_teal_50 = 0x7f0604c9;
        public static int md_teal_500 = 0x7f0604ca;
        public static int md_teal_600 = 0x7f0604cb;
        public static int md_teal_700 = 0x7f0604cc;
        public static int md_teal_800 = 0x7f0604cd;
        public static int md_teal_900 = 0x7f0604ce;
        public static int md_teal_A100 = 0x7f0604cf;
        public static int md_teal_A200 = 0x7f0604d0;
        public static int md_teal_A400 = 0x7f0604d1;
        public static int md_teal_A700 = 0x7f0604d2;
        public static int md_white_1000 = 0x7f0604d3;
        public static int md_yellow_100 = 0x7f0604d4;
        public static int md_yellow_200 = 0x7f0604d5;
        public static int md_yellow_300 = 0x7f0604d6;
        public static int md_yellow_400 = 0x7f0604d7;
        public static int md_yellow_50 = 0x7f0604d8;
        public static int md_yellow_500 = 0x7f0604d9;
        public static int md_yellow_600 = 0x7f0604da;
        public static int md_yellow_700 = 0x7f0604db;
        public static int md_yellow_800 = 0x7f0604dc;
        public static int md_yellow_900 = 0x7f0604dd;
        public static int md_yellow_A100 = 0x7f0604de;
        public static int md_yellow_A200 = 0x7f0604df;
        public static int md_yellow_A400 = 0x7f0604e0;
        public static int md_yellow_A700 = 0x7f0604e1;
        public static int menu_color_default = 0x7f0604e2;
        public static int navigation_bar_bag = 0x7f06052b;
        public static int night_mask = 0x7f06052c;
        public static int primary = 0x7f060531;
        public static int primaryDark = 0x7f060532;
        public static int primaryText = 0x7f060533;
        public static int secondaryText = 0x7f06053e;
        public static int selector_bookshelf_tag_text = 0x7f060543;
        public static int selector_btn_text_color = 0x7f060544;
        public static int selector_image = 0x7f060545;
        public static int status_bar_bag = 0x7f060546;
        public static int success = 0x7f060548;
        public static int translucent = 0x7f060552;
        public static int transparent = 0x7f060553;
        public static int transparent10 = 0x7f060554;
        public static int transparent20 = 0x7f060555;
        public static int transparent30 = 0x7f060556;
        public static int transparent50 = 0x7f060557;
        public static int tv_btn_normal_black = 0x7f060558;
        public static int tv_btn_press_black = 0x7f060559;
        public static int tv_text_book_detail = 0x7f06055a;
        public static int tv_text_button_nor = 0x7f06055b;
        public static int tv_text_summary = 0x7f06055c;
        public static int white = 0x7f060566;

        private color() {}
    }


    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int bookshelf_action_button_margin_end = 0x7f070054;
        public static int bookshelf_action_button_padding = 0x7f070055;
        public static int bookshelf_action_button_size = 0x7f070056;
        public static int bookshelf_content_margin_top = 0x7f070057;
        public static int bookshelf_tag_bar_height = 0x7f070058;
        public static int bookshelf_tag_bar_margin_horizontal = 0x7f070059;
        public static int bookshelf_tag_bar_margin_top = 0x7f07005a;
        public static int bookshelf_tag_bar_padding_horizontal = 0x7f07005b;
        public static int bookshelf_tag_bar_padding_vertical = 0x7f07005c;
        public static int bookshelf_tag_bar_radius = 0x7f07005d;
        public static int bookshelf_tag_indicator_width = 0x7f07005e;
        public static int bookshelf_tag_item_height = 0x7f07005f;
        public static int bookshelf_tag_item_margin_horizontal = 0x7f070060;
        public static int bookshelf_tag_item_max_width = 0x7f070061;
        public static int bookshelf_tag_item_min_width = 0x7f070062;
        public static int bookshelf_tag_item_padding_horizontal = 0x7f070063;
        public static int bookshelf_tag_item_radius = 0x7f070064;
        public static int bookshelf_tag_recycler_padding_vertical = 0x7f070065;
        public static int bookshelf_title_arrow_margin_start = 0x7f070066;
        public static int bookshelf_title_arrow_size = 0x7f070067;
        public static int bookshelf_title_row_margin_end = 0x7f070068;
        public static int bookshelf_title_row_margin_start = 0x7f070069;
        public static int bookshelf_title_row_margin_top = 0x7f07006a;
        public static int bookshelf_title_select_height = 0x7f07006b;
        public static int bookshelf_top_overlay_gap = 0x7f07006c;
        public static int desc_icon_size = 0x7f0700a9;
        public static int fab_margin = 0x7f0700ff;
        public static int fast_scroll_min_thumb_height = 0x7f070100;
        public static int fastscroll_bubble_padding = 0x7f070101;
        public static int fastscroll_bubble_radius = 0x7f070102;
        public static int fastscroll_bubble_size = 0x7f070103;
        public static int fastscroll_bubble_textsize = 0x7f070104;
        public static int fastscroll_handle_height = 0x7f070106;
        public static int fastscroll_handle_radius = 0x7f070107;
        public static int fastscroll_handle_width = 0x7f070108;
        public static int fastscroll_scrollbar_margin_bottom = 0x7f07010b;
        public static int fastscroll_scrollbar_margin_top = 0x7f07010c;
        public static int fastscroll_scrollbar_padding_end = 0x7f07010d;
        public static int fastscroll_scrollbar_padding_start = 0x7f07010e;
        public static int fastscroll_track_width = 0x7f07010f;
        public static int fixed_height_bottom_padding = 0x7f070110;
        public static int font_size_large = 0x7f070111;
        public static int font_size_middle = 0x7f070112;
        public static int font_size_normal = 0x7f070113;
        public static int line_height = 0x7f07011e;
        public static int main_ai_floating_ball_icon_padding = 0x7f07038c;
        public static int main_ai_floating_ball_safe_margin = 0x7f07038d;
        public static int main_ai_floating_ball_size = 0x7f07038e;
        public static int main_bottom_bar_corner_radius = 0x7f07038f;
        public static int main_bottom_bar_elevation = 0x7f070390;
        public static int main_bottom_bar_gap = 0x7f070391;
        public static int main_bottom_bar_height = 0x7f070392;
        public static int main_bottom_controls_bottom_padding = 0x7f070393;
        public static int main_bottom_controls_horizontal_padding = 0x7f070394;
        public static int main_bottom_indicator_corner_radius = 0x7f070395;
        public static int main_bottom_indicator_height = 0x7f070396;
        public static int main_bottom_indicator_margin_start = 0x7f070397;
        public static int main_bottom_indicator_width = 0x7f070398;
        public static int main_bottom_nav_horizontal_padding = 0x7f070399;
        public static int main_bottom_nav_icon_size = 0x7f07039a;
        public static int main_bottom_standard_height = 0x7f07039b;
        public static int main_bottom_standard_icon_size = 0x7f07039c;
        public static int main_content_bottom_bar_padding = 0x7f07039d;
        public static int main_search_button_elevation = 0x7f07039e;
        public static int main_search_button_icon_size = 0x7f07039f;
        public static int main_search_button_size = 0x7f0703a0;
        public static int main_sidebar_goal_avatar_radius = 0x7f0703a1;
        public static int main_sidebar_goal_avatar_size = 0x7f0703a2;
        public static int main_sidebar_goal_card_min_height = 0x7f0703a3;
        public static int main_sidebar_goal_card_padding = 0x7f0703a4;
        public static int main_sidebar_goal_text_margin_start = 0x7f0703a5;
        public static int main_sidebar_goal_text_spacing = 0x7f0703a6;
        public static int main_sidebar_group_margin_bottom = 0x7f0703a7;
        public static int main_sidebar_header_padding_top = 0x7f0703a8;
        public static int main_sidebar_item_icon_padding = 0x7f0703a9;
        public static int main_sidebar_item_icon_size = 0x7f0703aa;
        public static int main_sidebar_item_padding_horizontal = 0x7f0703ab;
        public static int main_sidebar_item_text_margin_start = 0x7f0703ac;
        public static int main_sidebar_panel_padding_horizontal = 0x7f0703ad;
        public static int main_sidebar_panel_padding_vertical = 0x7f0703ae;
        public static int main_sidebar_row_height = 0x7f0703af;
        public static int main_sidebar_scroll_margin_top = 0x7f0703b0;
        public static int main_sidebar_search_height = 0x7f0703b1;
        public static int main_sidebar_search_icon_padding = 0x7f0703b2;
        public static int main_sidebar_search_icon_size = 0x7f0703b3;
        public static int main_sidebar_search_margin_top = 0x7f0703b4;
        public static int main_sidebar_spacing = 0x7f0703b5;
        public static int manga_control_bar_height = 0x7f0703b6;
        public static int manga_control_bar_padding_horizontal = 0x7f0703b7;
        public static int manga_control_bar_radius = 0x7f0703b8;
        public static int manga_control_bar_stroke_width = 0x7f0703b9;
        public static int manga_control_button_min_width = 0x7f0703ba;
        public static int manga_control_button_padding_horizontal = 0x7f0703bb;
        public static int manga_control_button_text_size = 0x7f0703bc;
        public static int manga_control_outer_margin_horizontal = 0x7f0703bd;
        public static int manga_control_outer_margin_vertical = 0x7f0703be;
        public static int manga_control_seek_height = 0x7f0703bf;
        public static int manga_control_seek_margin_horizontal = 0x7f0703c0;
        public static int nav_header_height = 0x7f0704c0;
        public static int nav_header_vertical_spacing = 0x7f0704c1;
        public static int shadow_height = 0x7f0704d9;
        public static int toolbar_elevation = 0x7f0704da;
        public static int top_bar_immersive_action_size = 0x7f0704e3;
        public static int top_bar_regular_action_size = 0x7f0704e4;
        public static int ui_action_radius = 0x7f0704e5;
        public static int ui_panel_radius = 0x7f0704e6;
        public static int waterfall_card_gap = 0x7f0704e9;
        public static int waterfall_card_min_height = 0x7f0704ea;
        public static int waterfall_card_min_width = 0x7f0704eb;
        public static int waterfall_cover_min_height = 0x7f0704ec;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_ai_chip = 0x7f080084;
        public static int bg_ai_composer = 0x7f080085;
        public static int bg_ai_send_button = 0x7f080086;
        public static int bg_ai_surface_panel = 0x7f080087;
        public static int bg_book_info_action_secondary = 0x7f080088;
        public static int bg_book_info_intro_panel = 0x7f080089;
        public static int bg_book_info_subtle_button = 0x7f08008a;
        public static int bg_book_search_frost_card = 0x7f08008b;
        public static int bg_bookshelf_tag_action = 0x7f08008c;
        public static int bg_bookshelf_tag_item = 0x7f08008d;
        public static int bg_bookshelf_tag_track = 0x7f08008e;
        public static int bg_chapter_item_divider = 0x7f08008f;
        public static int bg_dialog_surface = 0x7f080090;
        public static int bg_discover_books_panel = 0x7f080091;
        public static int bg_discover_embedded_action = 0x7f080092;
        public static int bg_discover_embedded_chip = 0x7f080093;
        public static int bg_discover_header_action = 0x7f080094;
        public static int bg_discover_header_action_default = 0x7f080095;
        public static int bg_discover_header_glass = 0x7f080096;
        public static int bg_discover_header_panel_glass = 0x7f080097;
        public static int bg_discover_header_tag_item = 0x7f080098;
        public static int bg_discover_source_chip = 0x7f080099;
        public static int bg_discover_source_chip_default = 0x7f08009a;
        public static int bg_discover_tag_chip = 0x7f08009b;
        public static int bg_discover_tag_item = 0x7f08009c;
        public static int bg_discover_tag_track = 0x7f08009d;
        public static int bg_edit = 0x7f08009e;
        public static int bg_eink_border_bottom = 0x7f08009f;
        public static int bg_eink_border_dialog = 0x7f0800a0;
        public static int bg_eink_border_top = 0x7f0800a1;
        public static int bg_eink_circle_button = 0x7f0800a2;
        public static int bg_find_book_group = 0x7f0800a3;
        public static int bg_gradient = 0x7f0800a4;
        public static int bg_image_crop_toolbar = 0x7f0800a5;
        public static int bg_img_border = 0x7f0800a6;
        public static int bg_item_focused_on_tv = 0x7f0800a7;
        public static int bg_liquid_glass_circle_shell_overlay = 0x7f0800a8;
        public static int bg_liquid_glass_indicator_overlay = 0x7f0800a9;
        public static int bg_liquid_glass_search_overlay = 0x7f0800aa;
        public static int bg_liquid_glass_shell_overlay = 0x7f0800ab;
        public static int bg_main_search_button = 0x7f0800ac;
        public static int bg_manga_control_pill = 0x7f0800ad;
        public static int bg_more_icon_button_clear = 0x7f0800ae;
        public static int bg_popup_action_item = 0x7f0800af;
        public static int bg_popup_action_modern = 0x7f0800b0;
        public static int bg_popup_menu = 0x7f0800b1;
        public static int bg_preference_group_bottom = 0x7f0800b2;
        public static int bg_preference_group_middle = 0x7f0800b3;
        public static int bg_preference_group_single = 0x7f0800b4;
        public static int bg_preference_group_top = 0x7f0800b5;
        public static int bg_preference_item_modern = 0x7f0800b6;
        public static int bg_prefs_color = 0x7f0800b7;
        public static int bg_read_ai_history_item = 0x7f0800b8;
        public static int bg_read_ai_input = 0x7f0800b9;
        public static int bg_read_ai_panel = 0x7f0800ba;
        public static int bg_read_menu_bottom_glass = 0x7f0800bb;
        public static int bg_read_menu_floating_glass = 0x7f0800bc;
        public static int bg_read_menu_icon_button = 0x7f0800bd;
        public static int bg_read_menu_quick_action_button = 0x7f0800be;
        public static int bg_read_menu_touch = 0x7f0800bf;
        public static int bg_rss_article_image_clip = 0x7f0800c0;
        public static int bg_search_glass_panel = 0x7f0800c1;
        public static int bg_search_hint_card = 0x7f0800c2;
        public static int bg_search_history_chip = 0x7f0800c3;
        public static int bg_search_result_card = 0x7f0800c4;
        public static int bg_searchview = 0x7f0800c5;
        public static int bg_shadow_bottom = 0x7f0800c6;
        public static int bg_shadow_bottom_night = 0x7f0800c7;
        public static int bg_shadow_top = 0x7f0800c8;
        public static int bg_shadow_top_night = 0x7f0800c9;
        public static int bg_source_picker_panel = 0x7f0800ca;
        public static int bg_source_picker_search = 0x7f0800cb;
        public static int bg_tab_item_miuix = 0x7f0800cc;
        public static int bg_textfield_search = 0x7f0800cd;
        public static int bg_top_action_glass_overlay = 0x7f0800ce;
        public static int bg_video_chapter_item = 0x7f0800cf;
        public static int bg_welcome_preview = 0x7f0800d0;
        public static int bg_widget_read_goal = 0x7f0800d1;
        public static int card_border_background = 0x7f0800dd;
        public static int card_video_background = 0x7f0800de;
        public static int fastscroll_bubble = 0x7f080187;
        public static int fastscroll_handle = 0x7f080188;
        public static int fastscroll_track = 0x7f080189;
        public static int floating_rounded_background = 0x7f08018a;
        public static int ic_add = 0x7f08018d;
        public static int ic_add_online = 0x7f08018e;
        public static int ic_arrange = 0x7f08018f;
        public static int ic_arrow_back = 0x7f080190;
        public static int ic_arrow_down = 0x7f080192;
        public static int ic_arrow_drop_down = 0x7f080194;
        public static int ic_arrow_drop_up = 0x7f080195;
        public static int ic_arrow_right = 0x7f080196;
        public static int ic_author = 0x7f080199;
        public static int ic_auto_page = 0x7f08019a;
        public static int ic_auto_page_stop = 0x7f08019b;
        public static int ic_back = 0x7f08019c;
        public static int ic_backup = 0x7f08019d;
        public static int ic_baseline_close = 0x7f08019e;
        public static int ic_baseline_sort_24 = 0x7f08019f;
        public static int ic_book_has = 0x7f0801a0;
        public static int ic_book_last = 0x7f0801a1;
        public static int ic_bookmark = 0x7f0801a2;
        public static int ic_bottom_ai = 0x7f0801a3;
        public static int ic_bottom_ai_assistant = 0x7f0801a4;
        public static int ic_bottom_ai_e = 0x7f0801a5;
        public static int ic_bottom_ai_s = 0x7f0801a6;
        public static int ic_bottom_books = 0x7f0801a7;
        public static int ic_bottom_books_e = 0x7f0801a8;
        public static int ic_bottom_books_s = 0x7f0801a9;
        public static int ic_bottom_explore = 0x7f0801aa;
        public static int ic_bottom_explore_e = 0x7f0801ab;
        public static int ic_bottom_explore_s = 0x7f0801ac;
        public static int ic_bottom_person = 0x7f0801ad;
        public static int ic_bottom_person_e = 0x7f0801ae;
        public static int ic_bottom_person_s = 0x7f0801af;
        public static int ic_bottom_read_record = 0x7f0801b0;
        public static int ic_bottom_read_record_e = 0x7f0801b1;
        public static int ic_bottom_read_record_s = 0x7f0801b2;
        public static int ic_bottom_rss_feed = 0x7f0801b3;
        public static int ic_bottom_rss_feed_e = 0x7f0801b4;
        public static int ic_bottom_rss_feed_s = 0x7f0801b5;
        public static int ic_brightness = 0x7f0801b6;
        public static int ic_brightness_auto = 0x7f0801b7;
        public static int ic_bubble_chart = 0x7f0801b8;
        public static int ic_bug_report = 0x7f0801b9;
        public static int ic_cfg_about = 0x7f0801c0;
        public static int ic_cfg_backup = 0x7f0801c1;
        public static int ic_cfg_donate = 0x7f0801c2;
        public static int ic_cfg_other = 0x7f0801c3;
        public static int ic_cfg_replace = 0x7f0801c4;
        public static int ic_cfg_source = 0x7f0801c5;
        public static int ic_cfg_theme = 0x7f0801c6;
        public static int ic_cfg_web = 0x7f0801c7;
        public static int ic_chapter_list = 0x7f0801c8;
        public static int ic_check = 0x7f0801c9;
        public static int ic_check_source = 0x7f0801ca;
        public static int ic_clear = 0x7f0801cc;
        public static int ic_clear_all = 0x7f0801cd;
        public static int ic_close_with__shadow = 0x7f0801d0;
        public static int ic_close_x = 0x7f0801d1;
        public static int ic_code = 0x7f0801d2;
        public static int ic_copy = 0x7f0801d3;
        public static int ic_create_folder_outline = 0x7f0801d4;
        public static int ic_cursor_left = 0x7f0801d5;
        public static int ic_cursor_right = 0x7f0801d6;
        public static int ic_custom = 0x7f0801d7;
        public static int ic_daytime = 0x7f0801d8;
        public static int ic_divider = 0x7f0801db;
        public static int ic_download = 0x7f0801dc;
        public static int ic_download_line = 0x7f0801dd;
        public static int ic_drag_handle = 0x7f0801de;
        public static int ic_edit = 0x7f0801df;
        public static int ic_exchange = 0x7f0801e0;
        public static int ic_exchange_order = 0x7f0801e1;
        public static int ic_exit = 0x7f0801e2;
        public static int ic_expand_less = 0x7f0801e3;
        public static int ic_expand_more = 0x7f0801e5;
        public static int ic_export = 0x7f0801e7;
        public static int ic_fast_forward = 0x7f0801e8;
        public static int ic_fast_rewind = 0x7f0801e9;
        public static int ic_find_replace = 0x7f0801ea;
        public static int ic_float_window = 0x7f0801eb;
        public static int ic_folder = 0x7f0801ec;
        public static int ic_folder_open = 0x7f0801ed;
        public static int ic_folder_outline = 0x7f0801ee;
        public static int ic_fullscreen = 0x7f0801ef;
        public static int ic_groups = 0x7f080210;
        public static int ic_help = 0x7f080211;
        public static int ic_history = 0x7f080212;
        public static int ic_image = 0x7f080213;
        public static int ic_import = 0x7f080214;
        public static int ic_interface_setting = 0x7f080215;
        public static int ic_launcher0 = 0x7f080217;
        public static int ic_launcher1 = 0x7f080218;
        public static int ic_launcher1_b = 0x7f080219;
        public static int ic_launcher2 = 0x7f08021a;
        public static int ic_launcher3 = 0x7f08021b;
        public static int ic_launcher4 = 0x7f08021c;
        public static int ic_launcher4_b = 0x7f08021d;
        public static int ic_launcher5 = 0x7f08021e;
        public static int ic_launcher5_b = 0x7f08021f;
        public static int ic_launcher6 = 0x7f080220;
        public static int ic_launcher7 = 0x7f080221;
        public static int ic_launcher7_b = 0x7f080222;
        public static int ic_launcher_agent = 0x7f080223;
        public static int ic_lock_outline = 0x7f080224;
        public static int ic_menu = 0x7f08022e;
        public static int ic_more = 0x7f08022f;
        public static int ic_more_vert = 0x7f080230;
        public static int ic_network_check = 0x7f0802ba;
        public static int ic_outline_cloud_24 = 0x7f0802bb;
        public static int ic_outline_delete = 0x7f0802bc;
        public static int ic_pause_24dp = 0x7f0802bd;
        public static int ic_pause_outline_24dp = 0x7f0802be;
        public static int ic_play_24dp = 0x7f0802bf;
        public static int ic_play_mode_list_end_stop = 0x7f0802c0;
        public static int ic_play_mode_list_loop = 0x7f0802c1;
        public static int ic_play_mode_random = 0x7f0802c2;
        public static int ic_play_mode_single_loop = 0x7f0802c3;
        public static int ic_play_outline_24dp = 0x7f0802c4;
        public static int ic_praise = 0x7f0802c5;
        public static int ic_read_aloud = 0x7f0802c6;
        public static int ic_read_record_default_avatar = 0x7f0802c7;
        public static int ic_reduce = 0x7f0802c8;
        public static int ic_refresh_black_24dp = 0x7f0802c9;
        public static int ic_refresh_white_24dp = 0x7f0802ca;
        public static int ic_restore = 0x7f0802cb;
        public static int ic_save = 0x7f0802cc;
        public static int ic_scan = 0x7f0802cd;
        public static int ic_scoring = 0x7f0802ce;
        public static int ic_screen = 0x7f0802cf;
        public static int ic_search = 0x7f0802d0;
        public static int ic_search_hint = 0x7f0802d2;
        public static int ic_settings = 0x7f0802d3;
        public static int ic_share = 0x7f0802d4;
        public static int ic_skip_next = 0x7f0802d5;
        public static int ic_skip_previous = 0x7f0802d6;
        public static int ic_sort = 0x7f0802d8;
        public static int ic_speed_control = 0x7f0802d9;
        public static int ic_star = 0x7f0802da;
        public static int ic_star_border = 0x7f0802db;
        public static int ic_stop_black_24dp = 0x7f0802dc;
        public static int ic_storage_black_24dp = 0x7f0802dd;
        public static int ic_swap_horiz = 0x7f0802de;
        public static int ic_time_add_24dp = 0x7f0802df;
        public static int ic_timer_black_24dp = 0x7f0802e0;
        public static int ic_toc = 0x7f0802e1;
        public static int ic_translate = 0x7f0802e2;
        public static int ic_update = 0x7f0802e4;
        public static int ic_view_quilt = 0x7f0802e5;
        public static int ic_visibility_off = 0x7f0802e6;
        public static int ic_volume_up = 0x7f0802ef;
        public static int ic_web_outline = 0x7f0802f0;
        public static int ic_web_service_noti = 0x7f0802f1;
        public static int icon_read_book = 0x7f0802f2;
        public static int image_cover_default = 0x7f0802f3;
        public static int image_legado = 0x7f0802f4;
        public static int image_loading_error = 0x7f0802f5;
        public static int image_rss = 0x7f0802f6;
        public static int image_rss_article = 0x7f0802f7;
        public static int recyclerview_divider_horizontal = 0x7f0803d9;
        public static int recyclerview_divider_vertical = 0x7f0803da;
        public static int selector_btn_accent_bg = 0x7f0803e0;
        public static int selector_circle_btn_bg = 0x7f0803e1;
        public static int selector_common_bg = 0x7f0803e2;
        public static int selector_fillet_btn_bg = 0x7f0803e3;
        public static int selector_search_glass_card = 0x7f0803e4;
        public static int selector_tv_black = 0x7f0803e5;
        public static int shape_card_view = 0x7f0803e6;
        public static int shape_circle = 0x7f0803e7;
        public static int shape_fillet_btn = 0x7f0803e8;
        public static int shape_fillet_btn_press = 0x7f0803e9;
        public static int shape_pop_checkaddshelf_bg = 0x7f0803ea;
        public static int shape_radius_10dp = 0x7f0803eb;
        public static int shape_radius_1dp = 0x7f0803ec;
        public static int shape_space_divider = 0x7f0803ed;
        public static int shape_text_cursor = 0x7f0803ee;
        public static int shape_translucent_card = 0x7f0803ef;
        public static int splash_icon_safe = 0x7f0803f2;
        public static int transparent_placeholder = 0x7f0803f6;

        private drawable() {
        }
    }

    public static final class id {
        public static int CW270 = 0x7f0a0004;
        public static int CW90 = 0x7f0a0005;
        public static int FLAG_DRAW_LINE_SEPARATOR = 0x7f0a0006;
        public static int FLAG_DRAW_WHITESPACE_FOR_EMPTY_LINE = 0x7f0a0007;
        public static int FLAG_DRAW_WHITESPACE_INNER = 0x7f0a0008;
        public static int FLAG_DRAW_WHITESPACE_IN_SELECTION = 0x7f0a0009;
        public static int FLAG_DRAW_WHITESPACE_LEADING = 0x7f0a000a;
        public static int FLAG_DRAW_WHITESPACE_TRAILING = 0x7f0a000b;
        public static int action_bar = 0x7f0a003d;
        public static int action_choose_from_gallery = 0x7f0a0044;
        public static int action_container = 0x7f0a0045;
        public static int action_sort = 0x7f0a004e;
        public static int add = 0x7f0a005c;
        public static int advanced_footer_lottie = 0x7f0a0061;
        public static int advanced_header_lottie = 0x7f0a0062;
        public static int advanced_title_fallback = 0x7f0a0063;
        public static int advanced_title_fallback_pair = 0x7f0a0064;
    }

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
        public static int theme_sync_failed_retry = 0x7f130a81;
        public static int theme_sync_pending = 0x7f130a82;
        public static int theme_sync_queued = 0x7f130a83;
        public static int theme_time_unknown = 0x7f130a84;
        public static int theme_title_font_color = 0x7f130a85;
        public static int theme_ui_font_color = 0x7f130a86;
        public static int theme_upload_remote = 0x7f130a87;
        public static int theme_value_follow_default = 0x7f130a88;
        public static int theme_zip_exported = 0x7f130a89;
        public static int theme_zip_read_failed = 0x7f130a8a;
        public static int thread_count = 0x7f130a8b;
        public static int threads_num = 0x7f130a8c;
        public static int threads_num_title = 0x7f130a8d;
        public static int time_day = 0x7f130a8e;
        public static int time_hour = 0x7f130a8f;
        public static int timeout = 0x7f130a90;
        public static int timeout_millisecond = 0x7f130a91;
        public static int timer_m = 0x7f130a92;
        public static int tip_cannot_jump_setting_page = 0x7f130a93;
        public static int tip_divider_color = 0x7f130a94;
        public static int tip_local_perm_request_storage = 0x7f130a95;
        public static int tip_margin_change = 0x7f130a96;
        public static int tip_perm_request_storage = 0x7f130a97;
        public static int title = 0x7f130a9b;
        public static int title_center = 0x7f130a9c;
        public static int title_font = 0x7f130a9d;
        public static int title_font_size = 0x7f130a9e;
        public static int title_hide = 0x7f130a9f;
        public static int title_left = 0x7f130aa0;
        public static int title_margin_bottom = 0x7f130aa1;
        public static int title_margin_top = 0x7f130aa2;
        public static int to = 0x7f130aa3;
        public static int to_backstage = 0x7f130aa4;
        public static int to_bottom = 0x7f130aa5;
        public static int to_top = 0x7f130aa6;
        public static int toc_s = 0x7f130aa7;
        public static int toc_src = 0x7f130aa8;
        public static int toc_updateing = 0x7f130aa9;
        public static int toggle_search_scope = 0x7f130aaa;
        public static int tone_colour = 0x7f130aab;
        public static int top = 0x7f130aae;
        public static int top_bar_background_color = 0x7f130aaf;
        public static int top_bar_border_color = 0x7f130ab0;
        public static int top_bar_config_missing = 0x7f130ab1;
        public static int top_bar_corner_scale = 0x7f130ab2;
        public static int top_bar_custom_name = 0x7f130ab3;
        public static int top_bar_day_default_name = 0x7f130ab4;
        public static int top_bar_edit = 0x7f130ab5;
        public static int top_bar_filter_default = 0x7f130ab6;
        public static int top_bar_filter_default_collapsed = 0x7f130ab7;
        public static int top_bar_filter_default_expanded = 0x7f130ab8;
        public static int top_bar_filter_toggle_button = 0x7f130ab9;
        public static int top_bar_filter_toggle_hide_when_expanded = 0x7f130aba;
        public static int top_bar_filter_toggle_show = 0x7f130abb;
        public static int top_bar_follow_theme = 0x7f130abc;
        public static int top_bar_manage = 0x7f130abd;
        public static int top_bar_manage_summary = 0x7f130abe;
        public static int top_bar_name = 0x7f130abf;
        public static int top_bar_name_exists = 0x7f130ac0;
        public static int top_bar_night_default_name = 0x7f130ac1;
        public static int top_bar_style = 0x7f130ac2;
        public static int top_bar_style_default = 0x7f130ac3;
        public static int top_bar_style_immersive = 0x7f130ac4;
        public static int top_bar_style_regular = 0x7f130ac5;
        public static int top_bar_tag_bar_alpha = 0x7f130ac6;
        public static int top_bar_tag_bar_color = 0x7f130ac7;
        public static int top_bar_tag_selected_alpha = 0x7f130ac8;
        public static int top_bar_tag_selected_color = 0x7f130ac9;
        public static int top_bar_wallpaper = 0x7f130aca;
        public static int top_bar_wallpaper_alpha = 0x7f130acb;
        public static int tts = 0x7f130acc;
        public static int tts_fix = 0x7f130acd;
        public static int tts_init_failed = 0x7f130ace;
        public static int tts_speech_add = 0x7f130acf;
        public static int tts_speech_reduce = 0x7f130ad0;
        public static int txt_toc_rule = 0x7f130ad1;
        public static int ui_corner_reply_follow = 0x7f130ad2;
        public static int ui_corner_reply_follow_summary = 0x7f130ad3;
        public static int ui_corner_scale = 0x7f130ad4;
        public static int ui_corner_scale_invalid = 0x7f130ad5;
        public static int ui_corner_scale_summary = 0x7f130ad6;
        public static int ui_corner_search_follow = 0x7f130ad7;
        public static int ui_corner_search_follow_summary = 0x7f130ad8;
        public static int ui_font = 0x7f130ad9;
        public static int ui_layout_alpha = 0x7f130ada;
        public static int ui_layout_alpha_value = 0x7f130adb;
        public static int un_download = 0x7f130adc;
        public static int un_select_all = 0x7f130add;
        public static int underline_dash_length = 0x7f130ade;
        public static int underline_stroke_width = 0x7f130adf;
        public static int unknown = 0x7f130ae0;
        public static int unknown_error = 0x7f130ae1;
        public static int unknown_state = 0x7f130ae2;
        public static int unsupport_archivefile_entry = 0x7f130ae3;
        public static int up_change_source_last_chapter_s = 0x7f130ae4;
        public static int up_change_source_last_chapter_t = 0x7f130ae5;
        public static int update_acceleration_manage = 0x7f130ae6;
        public static int update_book_fail = 0x7f130ae7;
        public static int update_interval = 0x7f130ae8;
        public static int update_log = 0x7f130ae9;
        public static int update_no_new_version = 0x7f130aea;
        public static int update_to_variant_summary = 0x7f130aeb;
        public static int update_to_variant_title = 0x7f130aec;
        public static int update_toc = 0x7f130aed;
        public static int upload_book_fail = 0x7f130aee;
        public static int upload_book_success = 0x7f130aef;
        public static int upload_to_remote = 0x7f130af0;
        public static int upload_url = 0x7f130af1;
        public static int uri_to_path_fail = 0x7f130af2;
        public static int url_already = 0x7f130af3;
        public static int url_option = 0x7f130af4;
        public static int url_rule = 0x7f130af5;
        public static int use_browser_open = 0x7f130af6;
        public static int use_default_cover = 0x7f130af7;
        public static int use_default_cover_s = 0x7f130af8;
        public static int use_regex = 0x7f130af9;
        public static int use_replace = 0x7f130afa;
        public static int use_zh_layout = 0x7f130afb;
        public static int user_agent = 0x7f130afc;
        public static int variable_comment = 0x7f130aff;
        public static int verification_code = 0x7f130b00;
        public static int version = 0x7f130b01;
        public static int version_name = 0x7f130b02;
        public static int video = 0x7f130b03;
        public static int video_origin_label = 0x7f130b04;
        public static int video_play = 0x7f130b05;
        public static int video_setting = 0x7f130b06;
        public static int video_setting_summary = 0x7f130b07;
        public static int video_source_label = 0x7f130b08;
        public static int view = 0x7f130b09;
        public static int view_code = 0x7f130b0a;
        public static int view_toc = 0x7f130b0b;
        public static int vip_title = 0x7f130b0c;
        public static int volume_key_page = 0x7f130b0d;
        public static int volume_key_page_on_play = 0x7f130b0e;
        public static int wait_download = 0x7f130b0f;
        public static int weChat_appreciation_code = 0x7f130b10;
        public static int web_dav_account = 0x7f130b11;
        public static int web_dav_account_s = 0x7f130b12;
        public static int web_dav_pw = 0x7f130b13;
        public static int web_dav_pw_s = 0x7f130b14;
        public static int web_dav_set = 0x7f130b15;
        public static int web_dav_set_import_old = 0x7f130b16;
        public static int web_dav_url = 0x7f130b17;
        public static int web_dav_url_s = 0x7f130b18;
        public static int web_edit_source = 0x7f130b19;
        public static int web_menu = 0x7f130b1a;
        public static int web_port_summary = 0x7f130b1b;
        public static int web_port_title = 0x7f130b1c;
        public static int web_service = 0x7f130b1d;
        public static int web_service_desc = 0x7f130b1e;
        public static int web_service_wake_lock = 0x7f130b1f;
        public static int web_service_wake_lock_summary = 0x7f130b20;
        public static int webdav_account_manage = 0x7f130b21;
        public static int webdav_account_manage_summary = 0x7f130b22;
        public static int webdav_after_local_restore_confirm = 0x7f130b23;
        public static int webdav_application_authorization_error = 0x7f130b24;
        public static int webdav_cache_backup = 0x7f130b25;
        public static int webdav_cache_backup_s = 0x7f130b26;
        public static int webdav_device_name = 0x7f130b27;
        public static int webdav_not_configured = 0x7f130b28;
        public static int wechat = 0x7f130b29;
        public static int welcome = 0x7f130b2a;
        public static int welcome_show_time = 0x7f130b2b;
        public static int welcome_show_time_summary = 0x7f130b2c;
        public static int welcome_style = 0x7f130b2d;
        public static int welcome_style_summary = 0x7f130b2e;
        public static int welcome_text = 0x7f130b2f;
        public static int whitespace_empty = 0x7f130b30;
        public static int whitespace_inner = 0x7f130b31;
        public static int whitespace_leading = 0x7f130b32;
        public static int whitespace_selection = 0x7f130b33;
        public static int whitespace_trailing = 0x7f130b34;
        public static int wifi_share = 0x7f130b35;
        public static int write_source_comment = 0x7f130b36;
        public static int wrong_format = 0x7f130b37;
        public static int yes = 0x7f130b38;

        private string() {}
  }


    public static final class xml {
        public static int about = 0x7f160000;
        public static int backup_rules = 0x7f160001;
        public static int data_extraction_rules = 0x7f160002;
        public static int file_paths = 0x7f160003;
        public static int network_security_config = 0x7f160008;
        public static int pref_config_ai = 0x7f160009;
        public static int pref_config_aloud = 0x7f16000a;
        public static int pref_config_backup = 0x7f16000b;
        public static int pref_config_cover = 0x7f16000c;
        public static int pref_config_discovery = 0x7f16000d;
        public static int pref_config_discovery_subscription = 0x7f16000e;
        public static int pref_config_other = 0x7f16000f;
        public static int pref_config_read = 0x7f160010;
        public static int pref_config_subscription = 0x7f160011;
        public static int pref_config_theme = 0x7f160012;
        public static int pref_config_welcome = 0x7f160013;
        public static int pref_main = 0x7f160014;
        public static int read_goal_widget_info = 0x7f160015;
        public static int read_rank_widget_info = 0x7f160016;
        public static int spen_remote_actions = 0x7f160017;

        private xml() {}
    }

    public static final class styleable {
        public static int AccentBgTextView_radius = 0;
        public static int[] AccentBgTextView = { 0x7f040522 };
        public static int AccentStrokeTextView_isBottomBackground = 0;
        public static int AccentStrokeTextView_radius = 1;
        public static int[] AccentStrokeTextView = { 0x7f040339, 0x7f040522 };
        public static int ArcView_arcDirectionTop = 0;
        public static int ArcView_arcHeight = 1;
        public static int ArcView_bgColor = 2;
        public static int[] ArcView = { 0x7f040047, 0x7f040048, 0x7f04008f };
        public static int BadgeView_radius = 0;
        public static int BadgeView_up_flat_angle = 1;
        public static int[] BadgeView = { 0x7f040522, 0x7f0406de };
        public static int Battery_batteryColor = 0;
        public static int Battery_batteryOrientation = 1;
        public static int Battery_batteryPower = 2;
        public static int[] Battery = { 0x7f04007f, 0x7f040080, 0x7f040081 };
        public static int BevelLabelView_label_bg_color = 0;
        public static int BevelLabelView_label_corner = 1;
        public static int BevelLabelView_label_length = 2;
        public static int BevelLabelView_label_mode = 3;
        public static int BevelLabelView_label_text = 4;
        public static int BevelLabelView_label_text_color = 5;
        public static int BevelLabelView_label_text_size = 6;
        public static int[] BevelLabelView = {
            0x7f04036d, 0x7f04036e, 0x7f04036f, 0x7f040370, 0x7f040371, 0x7f040372, 0x7f040373
        };
        public static int CircleImageView_civ_border_color = 0;
        public static int CircleImageView_civ_border_overlay = 1;
        public static int CircleImageView_civ_border_width = 2;
        public static int CircleImageView_civ_circle_background_color = 3;
        public static int CircleImageView_text = 4;
        public static int CircleImageView_textColor = 5;
        public static int[] CircleImageView = { 0x7f04012c, 0x7f04012d, 0x7f04012e, 0x7f04012f, 0x7f040626, 0x7f040662 };
        public static int DetailSeekBar_isBottomBackground = 0;
        public static int DetailSeekBar_max = 1;
        public static int DetailSeekBar_title = 2;
        public static int[] DetailSeekBar = { 0x7f040339, 0x7f040458, 0x7f04069b };
        public static int DynamicFrameLayout_emptyActionDescription = 0;
        public static int DynamicFrameLayout_emptyDescription = 1;
        public static int DynamicFrameLayout_emptySrc = 2;
        public static int DynamicFrameLayout_errorActionDescription = 3;
        public static int DynamicFrameLayout_errorSrc = 4;
        public static int[] DynamicFrameLayout = { 0x7f04024b, 0x7f04024c, 0x7f04024d, 0x7f040261, 0x7f040268 };
        public static int FastScroller_bubbleColor = 0;
        public static int FastScroller_bubbleTextColor = 1;
        public static int FastScroller_fadeScrollbar = 2;
        public static int FastScroller_handleColor = 3;
        public static int FastScroller_showBubble = 4;
        public static int FastScroller_showTrack = 5;
        public static int FastScroller_trackColor = 6;
        public static int[] FastScroller = { 0x7f0400a8, 0x7f0400a9, 0x7f040299, 0x7f0402f3, 0x7f040586, 0x7f040592, 0x7f0406bb };
        public static int FilletImageView_left_bottom_radius = 0;
        public static int FilletImageView_left_top_radius = 1;
        public static int FilletImageView_radius = 2;
        public static int FilletImageView_right_bottom_radius = 3;
        public static int FilletImageView_right_top_radius = 4;
        public static int[] FilletImageView = { 0x7f0403cd, 0x7f0403ce, 0x7f040522, 0x7f040539, 0x7f04053a };
        public static int IconListPreference_icons = 0;
        public static int[] IconListPreference = { 0x7f04031e };
        public static int NumberPickerPreference_MaxValue = 1;
        public static int NumberPickerPreference_MinValue = 2;
        public static int NumberPickerPreference_android_summary = 0;
        public static int[] NumberPickerPreference = { 0x010101e9, 0x7f040000, 0x7f040001 };
        public static int Preference_allowDividerAbove = 16;
        public static int Preference_allowDividerBelow = 17;
        public static int Preference_android_defaultValue = 11;
        public static int Preference_android_dependency = 10;
        public static int Preference_android_enabled = 2;
        public static int Preference_android_fragment = 13;
        public static int Preference_android_icon = 0;
        public static int Preference_android_iconSpaceReserved = 15;
        public static int Preference_android_key = 6;
        public static int Preference_android_layout = 3;
        public static int Preference_android_order = 8;
        public static int Preference_android_persistent = 1;
        public static int Preference_android_selectable = 5;
        public static int Preference_android_shouldDisableView = 12;
        public static int Preference_android_singleLineTitle = 14;
        public static int Preference_android_summary = 7;
        public static int Preference_android_title = 4;
        public static int Preference_android_widgetLayout = 9;
        public static int Preference_defaultValue = 18;
        public static int Preference_dependency = 19;
        public static int Preference_enableCopying = 20;
        public static int Preference_enabled = 21;
        public static int Preference_fragment = 22;
        public static int Preference_icon = 23;
        public static int Preference_iconSpaceReserved = 24;
        public static int Preference_isBottomBackground = 25;
        public static int Preference_isPreferenceVisible = 26;
        public static int Preference_key = 27;
        public static int Preference_layout = 28;
        public static int Preference_order = 29;
        public static int Preference_persistent = 30;
        public static int Preference_selectable = 31;
        public static int Preference_shouldDisableView = 32;
        public static int Preference_singleLineTitle = 33;
        public static int Preference_summary = 34;
        public static int Preference_title = 35;
        public static int Preference_widgetLayout = 36;
        public static int[] Preference = {
            0x01010002, 0x0101000d, 0x0101000e, 0x010100f2, 0x010101e1, 0x010101e6, 0x010101e8, 0x010101e9, 0x010101ea, 0x010101eb, 0x010101ec,
            0x010101ed, 0x010101ee, 0x010102e3, 0x0101055c, 0x01010561, 0x7f040036, 0x7f040038, 0x7f040200, 0x7f040204, 0x7f04024e, 0x7f040250,
            0x7f0402de, 0x7f040313, 0x7f040319, 0x7f040339, 0x7f04033f, 0x7f040362, 0x7f040377, 0x7f0404d5, 0x7f0404f2, 0x7f04055e, 0x7f040582,
            0x7f0405a8, 0x7f0405f4, 0x7f04069b, 0x7f040727
        };
        public static int RefreshLayout_layout_refresh_empty = 0;
        public static int RefreshLayout_layout_refresh_error = 1;
        public static int RefreshLayout_layout_refresh_loading = 2;
        public static int[] RefreshLayout = { 0x7f0403c5, 0x7f0403c6, 0x7f0403c7 };
        public static int RefreshProgressBar_bg_color = 0;
        public static int RefreshProgressBar_dur_progress = 1;
        public static int RefreshProgressBar_font_color = 2;
        public static int RefreshProgressBar_max_progress = 3;
        public static int RefreshProgressBar_second_color = 4;
        public static int RefreshProgressBar_second_dur_progress = 5;
        public static int RefreshProgressBar_second_max_progress = 6;
        public static int RefreshProgressBar_speed = 7;
        public static int[] RefreshProgressBar = {
            0x7f040090, 0x7f04023c, 0x7f0402da, 0x7f040464, 0x7f040555, 0x7f040556, 0x7f040557, 0x7f0405b0
        };
        public static int RotateLoading_loading_color = 0;
        public static int RotateLoading_loading_speed = 1;
        public static int RotateLoading_loading_width = 2;
        public static int RotateLoading_shadow_position = 3;
        public static int[] RotateLoading = { 0x7f0403ea, 0x7f0403eb, 0x7f0403ec, 0x7f04056a };
        public static int ShadowLayout_shadowColor = 0;
        public static int ShadowLayout_shadowDx = 1;
        public static int ShadowLayout_shadowDy = 2;
        public static int ShadowLayout_shadowRadius = 3;
        public static int ShadowLayout_shadowShape = 4;
        public static int ShadowLayout_shadowSide = 5;
        public static int[] ShadowLayout = { 0x7f040564, 0x7f040565, 0x7f040566, 0x7f040567, 0x7f040568, 0x7f040569 };
        public static int SmoothCheckBox_color_checked = 0;
        public static int SmoothCheckBox_color_tick = 1;
        public static int SmoothCheckBox_color_unchecked = 2;
        public static int SmoothCheckBox_color_unchecked_stroke = 3;
        public static int SmoothCheckBox_duration = 4;
        public static int SmoothCheckBox_stroke_width = 5;
        public static int[] SmoothCheckBox = { 0x7f040190, 0x7f040191, 0x7f040192, 0x7f040193, 0x7f04023d, 0x7f0405e0 };
        public static int StrokeTextView_isBottomBackground = 0;
        public static int StrokeTextView_radius = 1;
        public static int[] StrokeTextView = { 0x7f040339, 0x7f040522 };
        public static int ThemeRadioNoButton_isBottomBackground = 0;
        public static int[] ThemeRadioNoButton = { 0x7f040339 };
        public static int TitleBar_attachToActivity = 0;
        public static int TitleBar_contentInsetEnd = 1;
        public static int TitleBar_contentInsetEndWithActions = 2;
        public static int TitleBar_contentInsetLeft = 3;
        public static int TitleBar_contentInsetRight = 4;
        public static int TitleBar_contentInsetStart = 5;
        public static int TitleBar_contentInsetStartWithNavigation = 6;
        public static int TitleBar_contentLayout = 7;
        public static int TitleBar_displayHomeAsUp = 8;
        public static int TitleBar_fitNavigationBar = 9;
        public static int TitleBar_fitStatusBar = 10;
        public static int TitleBar_navigationContentDescription = 11;
        public static int TitleBar_navigationIcon = 12;
        public static int TitleBar_navigationIconTint = 13;
        public static int TitleBar_navigationIconTintMode = 14;
        public static int TitleBar_opaque = 15;
        public static int TitleBar_subtitle = 16;
        public static int TitleBar_subtitleTextAppearance = 17;
        public static int TitleBar_subtitleTextColor = 18;
        public static int TitleBar_themeMode = 19;
        public static int TitleBar_title = 20;
        public static int TitleBar_titleTextAppearance = 21;
        public static int TitleBar_titleTextColor = 22;
        public static int[] TitleBar = {
            0x7f04004d, 0x7f0401b0, 0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4, 0x7f0401b5, 0x7f0401b6, 0x7f04020f, 0x7f0402a4, 0x7f0402a5,
            0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0, 0x7f0404d3, 0x7f0405e8, 0x7f0405eb, 0x7f0405ec, 0x7f04067b, 0x7f04069b, 0x7f0406a8,
            0x7f0406a9
        };
        public static int VerticalSeekBar_seekBarRotation = 0;
        public static int[] VerticalSeekBar = { 0x7f04055c };

        private styleable() {}
    }

    public static final class style {
        public static int Activity_Permission = 0x7f140000;
        public static int AnimDialogBottom = 0x7f140003;
        public static int AnimDialogCenter = 0x7f140004;
        public static int AnimDialogFade = 0x7f140005;
        public static int AnimPopupMenu = 0x7f140006;
        public static int AppTheme_AppBarOverlay_Dark = 0x7f140010;
        public static int AppTheme_AppBarOverlay_Light = 0x7f140011;
        public static int AppTheme_Dark = 0x7f140012;
        public static int AppTheme_Light = 0x7f140013;
        public static int AppTheme_PopupOverlay = 0x7f140014;
        public static int AppTheme_Transparent = 0x7f140015;
        public static int AppTheme_Welcome = 0x7f140016;
        public static int Base_AppTheme = 0x7f14001c;
        public static int BookshelfGroupTagText = 0x7f140130;
        public static int MangaControlButton = 0x7f14015d;
        public static int Spinner = 0x7f140211;
        public static int Style_Line = 0x7f140212;
        public static int Style_MenuItemText = 0x7f140213;
        public static int Style_NavigationView = 0x7f140214;
        public static int Style_PopupMenu = 0x7f140215;
        public static int Style_Shadow_Bottom = 0x7f140216;
        public static int Style_Shadow_Top = 0x7f140217;
        public static int Style_Text_Primary_Normal = 0x7f140218;
        public static int Style_Text_Primary_Normal_Wrap = 0x7f140219;
        public static int Style_Text_Second_Normal = 0x7f14021a;
        public static int Style_Text_Second_Normal_Wrap = 0x7f14021b;
        public static int Style_Toolbar_NoPadding = 0x7f14021c;
        public static int Theme_Legado_ComposeDialog_Bottom = 0x7f1402e3;
        public static int Theme_Legado_ComposeDialog_Center = 0x7f1402e4;
        public static int ToolbarTitle = 0x7f1403b0;
        public static int dialog_style = 0x7f140552;

        private style() {}
    }
}
