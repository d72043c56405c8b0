package com.cyteria.elefin;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background_gradient_end = 2131099679;

    public static int background_gradient_start = 2131099680;

    public static int default_background = 2131099704;

    public static int fastlane_background = 2131099718;

    public static int ic_banner_background = 2131099723;

    public static int ic_launcher_background = 2131099724;

    public static int search_opaque = 2131099802;

    public static int selected_background = 2131099807;

    public static int splash_background = 2131099808;

    public static int splash_background1 = 2131099809;

    public static int wihte = 2131099820;
  }

  public static final class drawable {
    private drawable() {}

    public static int default_background = 2131230830;

    public static int ic_imdb = 2131230920;

    public static int ic_music_note = 2131230921;

    public static int ic_pause = 2131230922;

    public static int ic_play = 2131230923;

    public static int ic_rt_fresh = 2131230924;

    public static int ic_rt_popcorn = 2131230925;

    public static int ic_rt_rotten = 2131230926;

    public static int ic_skip_next = 2131230927;

    public static int ic_skip_previous = 2131230928;

    public static int movie = 2131231055;

    public static int qr_code = 2131231069;

    public static int splash_background = 2131231070;
  }

  public static final class id {
    private id() {}

    public static int details_fragment = 2131427463;

    public static int main_browse_fragment = 2131427642;
  }

  public static final class layout {
    private layout() {}

    public static int activity_details = 2131623964;

    public static int activity_main = 2131623965;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_banner = 2131689472;

    public static int ic_banner_foreground = 2131689473;

    public static int ic_launcher = 2131689474;

    public static int ic_launcher_foreground = 2131689475;

    public static int ic_launcher_round = 2131689476;
  }

  public static final class string {
    private string() {}

    public static int add_server = 2131886108;

    public static int add_server_title = 2131886109;

    public static int all_genres = 2131886110;

    public static int alphabetically = 2131886111;

    public static int app_name = 2131886113;

    public static int audio = 2131886127;

    public static int audio_track = 2131886128;

    public static int audio_tracks = 2131886129;

    public static int auth_api_key = 2131886130;

    public static int auth_jellyfin = 2131886131;

    public static int auth_local_email = 2131886132;

    public static int auth_method_api_desc = 2131886133;

    public static int auth_method_cred_desc = 2131886134;

    public static int auth_method_select = 2131886135;

    public static int authenticating_dots = 2131886136;

    public static int auto_detect = 2131886137;

    public static int autoplay_countdown = 2131886138;

    public static int av1_not_supported_message = 2131886139;

    public static int av1_not_supported_title = 2131886140;

    public static int back = 2131886141;

    public static int browse_title = 2131886142;

    public static int btn_check = 2131886143;

    public static int btn_checking = 2131886144;

    public static int buy_1 = 2131886145;

    public static int buy_2 = 2131886146;

    public static int cancel = 2131886154;

    public static int cast = 2131886155;

    public static int cat_account = 2131886156;

    public static int cat_advanced = 2131886157;

    public static int cat_appearance = 2131886158;

    public static int cat_jellyseerr = 2131886159;

    public static int cat_library = 2131886160;

    public static int cat_performance = 2131886161;

    public static int cat_playback = 2131886162;

    public static int cat_server_management = 2131886163;

    public static int cat_subtitles = 2131886164;

    public static int cat_updates = 2131886165;

    public static int cat_video = 2131886166;

    public static int change = 2131886167;

    public static int chapters = 2131886168;

    public static int choose_color = 2131886169;

    public static int clear = 2131886170;

    public static int close = 2131886171;

    public static int collections = 2131886174;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886175;

    public static int configure_transcode_solution = 2131886194;

    public static int connect_button = 2131886195;

    public static int connected_to_server = 2131886196;

    public static int connecting_to = 2131886197;

    public static int continue_watching = 2131886198;

    public static int could_not_connect_message = 2131886199;

    public static int crash_screen_database_deleted = 2131886200;

    public static int crash_screen_database_hint = 2131886201;

    public static int crash_screen_fix_crash = 2131886202;

    public static int crash_screen_logs_title = 2131886203;

    public static int crash_screen_restart = 2131886204;

    public static int crash_screen_share = 2131886205;

    public static int crash_screen_subtitle = 2131886206;

    public static int crash_screen_title = 2131886207;

    public static int danmaku_display_area = 2131886208;

    public static int danmaku_font_preview = 2131886209;

    public static int danmaku_font_size = 2131886210;

    public static int danmaku_font_weight = 2131886211;

    public static int danmaku_opacity = 2131886212;

    public static int danmaku_settings = 2131886213;

    public static int danmaku_speed = 2131886214;

    public static int danmaku_stroke_width = 2131886215;

    public static int date_added = 2131886216;

    public static int date_released = 2131886217;

    public static int default_server = 2131886221;

    public static int delete_button = 2131886222;

    public static int delete_server_text = 2131886223;

    public static int delete_server_title = 2131886224;

    public static int dialog_clear_subs_msg = 2131886225;

    public static int dialog_clear_subs_title = 2131886226;

    public static int dialog_jellyseerr_key_msg = 2131886227;

    public static int dialog_jellyseerr_login_msg = 2131886228;

    public static int dialog_jellyseerr_url_msg = 2131886229;

    public static int dialog_logout_msg = 2131886230;

    public static int dialog_logout_title = 2131886231;

    public static int dialog_opensub_key_msg = 2131886232;

    public static int dialog_opensub_key_title = 2131886233;

    public static int dialog_opensub_login_msg = 2131886234;

    public static int dialog_tmdb_msg = 2131886235;

    public static int discovered_servers = 2131886236;

    public static int discovering_server = 2131886237;

    public static int dismiss_error = 2131886238;

    public static int download_subtitles = 2131886239;

    public static int downloaded_subtitles = 2131886240;

    public static int e_number = 2131886242;

    public static int email = 2131886243;

    public static int enable_danmaku = 2131886244;

    public static int enable_mpv_solution = 2131886245;

    public static int enter_server_address = 2131886246;

    public static int episode = 2131886247;

    public static int episode_number = 2131886248;

    public static int error_enter_creds = 2131886249;

    public static int error_fragment = 2131886250;

    public static int error_fragment_message = 2131886251;

    public static int error_set_url_first = 2131886269;

    public static int error_with_message = 2131886270;

    public static int exit = 2131886271;

    public static int exit_app = 2131886272;

    public static int exit_app_confirm = 2131886273;

    public static int favorites_in = 2131886326;

    public static int filter_genre = 2131886327;

    public static int found_server = 2131886328;

    public static int found_servers = 2131886329;

    public static int found_servers_select = 2131886330;

    public static int gcm_defaultSenderId = 2131886331;

    public static int go_back = 2131886332;

    public static int google_api_key = 2131886333;

    public static int google_app_id = 2131886334;

    public static int google_crash_reporting_api_key = 2131886335;

    public static int google_storage_bucket = 2131886336;

    public static int grid_view = 2131886337;

    public static int header_animations = 2131886338;

    public static int header_server_transcoding = 2131886339;

    public static int home = 2131886340;

    public static int in_library = 2131886341;

    public static int initializing_dots = 2131886344;

    public static int jellyfin_username = 2131886345;

    public static int jellyseerr_not_configured = 2131886346;

    public static int jellyseerr_not_configured_desc = 2131886347;

    public static int jellyseerr_not_configured_desc_tv = 2131886348;

    public static int jellyseerr_not_configured_tv = 2131886349;

    public static int loading_audio_tracks = 2131886388;

    public static int loading_discover_movies = 2131886389;

    public static int loading_discover_tv_shows = 2131886390;

    public static int loading_subtitles = 2131886391;

    public static int log_out = 2131886392;

    public static int login = 2131886393;

    public static int login_no_password = 2131886394;

    public static int logout_desc = 2131886395;

    public static int logout_title = 2131886396;

    public static int mark_as_unwatched = 2131886454;

    public static int mark_as_watched = 2131886455;

    public static int more_in = 2131886462;

    public static int more_movies_with = 2131886463;

    public static int movie = 2131886464;

    public static int movies_library_discover = 2131886465;

    public static int movies_library_library = 2131886466;

    public static int movies_library_recommendations = 2131886467;

    public static int next_up = 2131886469;

    public static int no_audio_tracks_available = 2131886470;

    public static int no_episodes_available = 2131886471;

    public static int no_servers_configured = 2131886472;

    public static int no_servers_found = 2131886473;

    public static int no_subtitles_available = 2131886474;

    public static int none_off = 2131886475;

    public static int off = 2131886477;

    public static int on = 2131886478;

    public static int other_options = 2131886480;

    public static int password = 2131886481;

    public static int password_optional = 2131886482;

    public static int personal_settings = 2131886483;

    public static int play = 2131886484;

    public static int play_from_chapter = 2131886485;

    public static int play_from_start = 2131886486;

    public static int playback_speed = 2131886487;

    public static int player_settings = 2131886488;

    public static int pref_24h_time_desc = 2131886489;

    public static int pref_24h_time_title = 2131886490;

    public static int pref_4k_bg_desc = 2131886491;

    public static int pref_4k_bg_title = 2131886492;

    public static int pref_always_transcode_desc = 2131886493;

    public static int pref_always_transcode_title = 2131886494;

    public static int pref_anim_play_desc = 2131886495;

    public static int pref_anim_play_title = 2131886496;

    public static int pref_auth_method_title = 2131886497;

    public static int pref_auto_check_update_desc = 2131886498;

    public static int pref_auto_check_update_title = 2131886499;

    public static int pref_auto_refresh_desc = 2131886500;

    public static int pref_auto_refresh_title = 2131886501;

    public static int pref_auto_transcode_error_desc = 2131886502;

    public static int pref_auto_transcode_error_title = 2131886503;

    public static int pref_autoplay_countdown_desc = 2131886504;

    public static int pref_autoplay_countdown_title = 2131886505;

    public static int pref_autoplay_next_desc = 2131886506;

    public static int pref_autoplay_next_title = 2131886507;

    public static int pref_blend_strength_desc = 2131886508;

    public static int pref_blend_strength_title = 2131886509;

    public static int pref_cache_img_desc = 2131886510;

    public static int pref_cache_img_title = 2131886511;

    public static int pref_check_update_title = 2131886512;

    public static int pref_clear_cache_desc = 2131886513;

    public static int pref_clear_cache_title = 2131886514;

    public static int pref_clear_subs_desc_count = 2131886515;

    public static int pref_clear_subs_desc_empty = 2131886516;

    public static int pref_clear_subs_title = 2131886517;

    public static int pref_dark_mode_desc = 2131886518;

    public static int pref_dark_mode_title = 2131886519;

    public static int pref_debug_outline_desc = 2131886520;

    public static int pref_debug_outline_title = 2131886521;

    public static int pref_disable_anim_desc = 2131886522;

    public static int pref_disable_anim_title = 2131886523;

    public static int pref_dynamic_tone_mapping_desc = 2131886524;

    public static int pref_dynamic_tone_mapping_title = 2131886525;

    public static int pref_enable_discover_desc = 2131886526;

    public static int pref_enable_discover_title = 2131886527;

    public static int pref_fake_hdr_desc = 2131886528;

    public static int pref_fake_hdr_title = 2131886529;

    public static int pref_fallback_mpv_desc_installed = 2131886530;

    public static int pref_fallback_mpv_desc_missing = 2131886531;

    public static int pref_fallback_mpv_title = 2131886532;

    public static int pref_frame_blend_desc = 2131886533;

    public static int pref_frame_blend_title = 2131886534;

    public static int pref_gl_enhancements_desc = 2131886535;

    public static int pref_gl_enhancements_title = 2131886536;

    public static int pref_google_cards_desc = 2131886537;

    public static int pref_google_cards_title = 2131886538;

    public static int pref_hdr_strength_desc = 2131886539;

    public static int pref_hdr_strength_title = 2131886540;

    public static int pref_hide_empty_desc = 2131886541;

    public static int pref_hide_empty_title = 2131886542;

    public static int pref_include_search_desc = 2131886543;

    public static int pref_include_search_title = 2131886544;

    public static int pref_jellyseerr_key_hint = 2131886545;

    public static int pref_jellyseerr_key_title = 2131886546;

    public static int pref_jellyseerr_login_hint = 2131886547;

    public static int pref_jellyseerr_login_title = 2131886548;

    public static int pref_jellyseerr_url_hint = 2131886549;

    public static int pref_jellyseerr_url_title = 2131886550;

    public static int pref_logo_title_desc = 2131886551;

    public static int pref_logo_title_title = 2131886552;

    public static int pref_long_press_desc = 2131886553;

    public static int pref_long_press_title = 2131886554;

    public static int pref_max_bitrate_desc = 2131886555;

    public static int pref_max_bitrate_title = 2131886556;

    public static int pref_mpv_desc = 2131886557;

    public static int pref_mpv_title = 2131886558;

    public static int pref_nav_sounds_desc = 2131886559;

    public static int pref_nav_sounds_title = 2131886560;

    public static int pref_opensub_key_configured = 2131886561;

    public static int pref_opensub_key_missing = 2131886562;

    public static int pref_opensub_key_title = 2131886563;

    public static int pref_opensub_logged_in = 2131886564;

    public static int pref_opensub_login_missing = 2131886565;

    public static int pref_opensub_login_title = 2131886566;

    public static int pref_preload_img_desc = 2131886567;

    public static int pref_preload_img_title = 2131886568;

    public static int pref_reduce_poster_desc = 2131886569;

    public static int pref_reduce_poster_title = 2131886570;

    public static int pref_refresh_interval_desc = 2131886571;

    public static int pref_refresh_interval_title = 2131886572;

    public static int pref_row_card_count_desc = 2131886573;

    public static int pref_row_card_count_title = 2131886574;

    public static int pref_set_key = 2131886575;

    public static int pref_set_url = 2131886576;

    public static int pref_sharpen_strength_desc = 2131886577;

    public static int pref_sharpen_strength_title = 2131886578;

    public static int pref_sharpening_desc = 2131886579;

    public static int pref_sharpening_title = 2131886580;

    public static int pref_sign_out_desc = 2131886581;

    public static int pref_skip_credits_desc = 2131886582;

    public static int pref_skip_credits_title = 2131886583;

    public static int pref_skip_intro_desc = 2131886584;

    public static int pref_skip_intro_title = 2131886585;

    public static int pref_sub_bg_color_desc = 2131886586;

    public static int pref_sub_bg_color_title = 2131886587;

    public static int pref_sub_bg_trans_desc = 2131886588;

    public static int pref_sub_bg_trans_title = 2131886589;

    public static int pref_sub_color_desc = 2131886590;

    public static int pref_sub_color_title = 2131886591;

    public static int pref_sub_size_desc = 2131886592;

    public static int pref_sub_size_title = 2131886593;

    public static int pref_target_codec_desc = 2131886594;

    public static int pref_target_codec_title = 2131886595;

    public static int pref_tmdb_key_configured = 2131886596;

    public static int pref_tmdb_key_hint = 2131886597;

    public static int pref_tmdb_key_title = 2131886598;

    public static int pref_transcode_aac_desc = 2131886599;

    public static int pref_transcode_aac_title = 2131886600;

    public static int pref_transcode_av1_desc = 2131886601;

    public static int pref_transcode_av1_title = 2131886602;

    public static int pref_transcode_hevc_desc = 2131886603;

    public static int pref_transcode_hevc_title = 2131886604;

    public static int pref_use_glide_desc = 2131886605;

    public static int pref_use_glide_title = 2131886606;

    public static int project_id = 2131886607;

    public static int quickconnect_unavailable = 2131886608;

    public static int re_login = 2131886611;

    public static int recently_added_episodes = 2131886612;

    public static int recently_added_episodes_in = 2131886613;

    public static int recently_added_in = 2131886614;

    public static int recently_added_movies = 2131886615;

    public static int recently_added_movies_in = 2131886616;

    public static int recently_added_shows = 2131886617;

    public static int recently_added_shows_in = 2131886618;

    public static int recently_released_episodes = 2131886619;

    public static int recently_released_in = 2131886620;

    public static int recently_released_movies = 2131886621;

    public static int recently_watched_in = 2131886622;

    public static int refresh = 2131886623;

    public static int refresh_configs = 2131886624;

    public static int refreshing = 2131886625;

    public static int related_movies = 2131886626;

    public static int rent_1 = 2131886627;

    public static int rent_2 = 2131886628;

    public static int reset_default = 2131886629;

    public static int resume = 2131886630;

    public static int s_number_e_number = 2131886631;

    public static int save = 2131886632;

    public static int scanning = 2131886633;

    public static int scanning_local_network = 2131886634;

    public static int search_back_content_desc = 2131886635;

    public static int search_empty_hint = 2131886636;

    public static int search_hint_jellyfin_jellyseerr = 2131886637;

    public static int search_hint_movies_tvshows = 2131886638;

    public static int search_no_results = 2131886640;

    public static int search_title = 2131886641;

    public static int search_voice_content_desc = 2131886642;

    public static int search_voice_hint = 2131886643;

    public static int searching_text = 2131886644;

    public static int season_number = 2131886645;

    public static int season_x = 2131886646;

    public static int seasons = 2131886647;

    public static int select_audio_track = 2131886648;

    public static int select_server = 2131886649;

    public static int select_subtitles = 2131886650;

    public static int selected_server = 2131886652;

    public static int server_address_empty_error = 2131886653;

    public static int server_address_label = 2131886654;

    public static int server_management_desc = 2131886655;

    public static int server_type_format = 2131886656;

    public static int set_default = 2131886657;

    public static int settings_title = 2131886658;

    public static int sign_in = 2131886659;

    public static int sign_out = 2131886660;

    public static int signing_in = 2131886661;

    public static int similar_movies = 2131886662;

    public static int skip_credits = 2131886663;

    public static int skip_intro = 2131886664;

    public static int solutions = 2131886665;

    public static int sort = 2131886666;

    public static int sort_by = 2131886667;

    public static int sort_filter = 2131886668;

    public static int start_watching = 2131886669;

    public static int status_check_error = 2131886674;

    public static int status_check_failed = 2131886675;

    public static int status_check_manual = 2131886676;

    public static int status_checking = 2131886677;

    public static int status_latest = 2131886678;

    public static int status_update_avail = 2131886679;

    public static int step_1_phone = 2131886680;

    public static int step_2_navigate = 2131886681;

    public static int step_3_enter_code = 2131886682;

    public static int sub_opaque = 2131886683;

    public static int sub_transparent = 2131886684;

    public static int subtitles = 2131886685;

    public static int synopsis = 2131886687;

    public static int toast_cache_cleared = 2131886690;

    public static int toast_cache_error = 2131886691;

    public static int toast_login_success = 2131886692;

    public static int toast_subs_cleared = 2131886693;

    public static int top_movies_in = 2131886696;

    public static int top_rated_tv_shows = 2131886697;

    public static int top_unwatched_in = 2131886698;

    public static int tvshows_library_discover = 2131886699;

    public static int tvshows_library_library = 2131886700;

    public static int tvshows_library_recommendations = 2131886701;

    public static int up_next = 2131886702;

    public static int use_password = 2131886703;

    public static int use_quickconnect = 2131886704;

    public static int username = 2131886705;

    public static int valid_server_address = 2131886706;

    public static int wait = 2131886707;

    public static int waiting_for_authorization = 2131886708;

    public static int watch_trailer = 2131886709;

    public static int watch_trailer_1 = 2131886710;

    public static int watch_trailer_2 = 2131886711;

    public static int watched = 2131886712;

    public static int watched_content_desc = 2131886713;
  }

  public static final class style {
    private style() {}

    public static int Theme_Elefin = 2131951961;

    public static int Theme_Elefin_Splash = 2131951962;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2132148225;

    public static int network_security_config = 2132148226;
  }
}
