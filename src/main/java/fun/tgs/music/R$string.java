package fun.tgs.music;

/**
 * Each constant is an Android resource ID for a string, in the form 0xPPTTEEEE. PP is the package
 * byte (0x7f for the app's own resources), TT is the type byte (0x0d for every entry in this
 * class), and EEEE is the entry index. For example, app_name = 0x7f0d0018 means package 0x7f, type
 * 0x0d, entry 0x18 = 24. These values must match the compiled resource table packaged with the
 * app; an ID with no matching entry makes Resources.getString throw Resources.NotFoundException.
 */
public final class R$string {
	/**
	 * Because these fields are static final int, javac copies their values into every class that
	 * reads them. Changing a value here has no effect on already-compiled callers until they are
	 * rebuilt against the new value.
	 */
	public static final int abc_action_bar_home_description = 0x7f0d0000;
	public static final int abc_action_bar_up_description = 0x7f0d0001;
	public static final int abc_action_menu_overflow_description = 0x7f0d0002;
	public static final int abc_action_mode_done = 0x7f0d0003;
	public static final int abc_activity_chooser_view_see_all = 0x7f0d0004;
	public static final int abc_activitychooserview_choose_application = 0x7f0d0005;
	public static final int abc_searchview_description_clear = 0x7f0d0006;
	public static final int abc_searchview_description_query = 0x7f0d0007;
	public static final int abc_searchview_description_search = 0x7f0d0008;
	public static final int abc_searchview_description_submit = 0x7f0d0009;
	public static final int abc_searchview_description_voice = 0x7f0d000a;
	public static final int abc_shareactionprovider_share_with = 0x7f0d000b;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0d000c;
	public static final int action_add = 0x7f0d000d;
	public static final int action_delete = 0x7f0d000e;
	public static final int action_delete_all = 0x7f0d000f;
	public static final int action_example = 0x7f0d0010;
	public static final int action_friends = 0x7f0d0011;
	public static final int action_hide_ad = 0x7f0d0012;
	public static final int action_settings = 0x7f0d0013;
	public static final int add_widget = 0x7f0d0014;
	public static final int albums = 0x7f0d0015;
	public static final int albums_was_added_to_playlist = 0x7f0d0016;
	public static final int app_history = 0x7f0d0017;
	public static final int app_name = 0x7f0d0018;
	public static final int app_path = 0x7f0d0019;
	public static final int apply_registration = 0x7f0d001a;
	public static final int appwidget_text = 0x7f0d001b;
	public static final int artist = 0x7f0d001c;
	public static final int artistInfo = 0x7f0d001d;
	public static final int artists = 0x7f0d001e;
	/**
	 * The auth_client_* entries are listed in name order but hold indices 0xc5 to 0xca, after yes
	 * at 0xc4. Source order and ID order differ here, so no code may assume that neighbouring
	 * fields have consecutive IDs or that the IDs follow alphabetical order.
	 */
	public static final int auth_client_needs_enabling_title = 0x7f0d00c5;
	public static final int auth_client_needs_installation_title = 0x7f0d00c6;
	public static final int auth_client_needs_update_title = 0x7f0d00c7;
	public static final int auth_client_play_services_err_notification_msg = 0x7f0d00c8;
	public static final int auth_client_requested_by_msg = 0x7f0d00c9;
	public static final int auth_client_using_bad_version_title = 0x7f0d00ca;
	/**
	 * After the auth_client_* block, numbering continues from 0x1f, right after artists at 0x1e.
	 * The indices 0x00 to 0xca are each used exactly once, so giving two fields the same value
	 * would make them resolve to the same string.
	 */
	public static final int authorization = 0x7f0d001f;
	public static final int btn_go_to_settings = 0x7f0d0020;
	public static final int byAlbumName = 0x7f0d0021;
	public static final int byArtist = 0x7f0d0022;
	public static final int byTracks = 0x7f0d0023;
	public static final int cancel = 0x7f0d0024;
	public static final int cant_get_lastfm_session = 0x7f0d0025;
	public static final int category_ad = 0x7f0d0026;
	public static final int category_music_state = 0x7f0d0027;
	public static final int clean = 0x7f0d0028;
	public static final int clear = 0x7f0d0029;
	/**
	 * These ids are resolved through the app's own resource table like any other entry. Their
	 * names matching those of the Google Play services client library does not give them a
	 * separate package byte.
	 */
	public static final int common_google_play_services_enable_button = 0x7f0d002a;
	public static final int common_google_play_services_enable_text = 0x7f0d002b;
	public static final int common_google_play_services_enable_title = 0x7f0d002c;
	public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0d002d;
	public static final int common_google_play_services_install_button = 0x7f0d002e;
	public static final int common_google_play_services_install_text_phone = 0x7f0d002f;
	public static final int common_google_play_services_install_text_tablet = 0x7f0d0030;
	public static final int common_google_play_services_install_title = 0x7f0d0031;
	public static final int common_google_play_services_invalid_account_text = 0x7f0d0032;
	public static final int common_google_play_services_invalid_account_title = 0x7f0d0033;
	public static final int common_google_play_services_needs_enabling_title = 0x7f0d0034;
	public static final int common_google_play_services_network_error_text = 0x7f0d0035;
	public static final int common_google_play_services_network_error_title = 0x7f0d0036;
	public static final int common_google_play_services_notification_needs_installation_title = 0x7f0d0037;
	public static final int common_google_play_services_notification_needs_update_title = 0x7f0d0038;
	public static final int common_google_play_services_notification_ticker = 0x7f0d0039;
	public static final int common_google_play_services_unknown_issue = 0x7f0d003a;
	public static final int common_google_play_services_unsupported_date_text = 0x7f0d003b;
	public static final int common_google_play_services_unsupported_text = 0x7f0d003c;
	public static final int common_google_play_services_unsupported_title = 0x7f0d003d;
	public static final int common_google_play_services_update_button = 0x7f0d003e;
	public static final int common_google_play_services_update_text = 0x7f0d003f;
	public static final int common_google_play_services_update_title = 0x7f0d0040;
	public static final int common_signin_button_text = 0x7f0d0041;
	public static final int common_signin_button_text_long = 0x7f0d0042;
	public static final int configure = 0x7f0d0043;
	public static final int crash_toast_text = 0x7f0d0044;
	public static final int created = 0x7f0d0045;
	public static final int default_music_folder = 0x7f0d0046;
	public static final int download = 0x7f0d0047;
	public static final int download_complete = 0x7f0d0048;
	public static final int download_image_for_local_track = 0x7f0d0049;
	public static final int downloads = 0x7f0d004a;
	public static final int empty_folder = 0x7f0d004b;
	public static final int exit_msg = 0x7f0d004c;
	public static final int exit_title = 0x7f0d004d;
	public static final int favorite = 0x7f0d004e;
	public static final int favorite_genre_list_file_name = 0x7f0d004f;
	public static final int favorite_no_added_tracks = 0x7f0d0050;
	public static final int favorite_sync_lastfm = 0x7f0d0051;
	public static final int friends = 0x7f0d0052;
	public static final int general = 0x7f0d0053;
	public static final int hello_world = 0x7f0d0054;
	public static final int infodb_id = 0x7f0d0055;
	public static final int information = 0x7f0d0056;
	public static final int lastfm = 0x7f0d0057;
	public static final int lastfm_login_data = 0x7f0d0058;
	public static final int lastfm_registration = 0x7f0d0059;
	public static final int lastfm_secret = 0x7f0d005a;
	public static final int lastfm_spin = 0x7f0d005b;
	public static final int lastfm_try = 0x7f0d005c;
	public static final int listeners = 0x7f0d005d;
	public static final int loading = 0x7f0d005e;
	public static final int mat_adv_id = 0x7f0d005f;
	public static final int mat_conversion_key = 0x7f0d0060;
	public static final int my_music = 0x7f0d0061;
	public static final int navigation_drawer_close = 0x7f0d0062;
	public static final int navigation_drawer_open = 0x7f0d0063;
	public static final int new_folder_title = 0x7f0d0064;
	public static final int new_playlist_message = 0x7f0d0065;
	public static final int new_playlist_title = 0x7f0d0066;
	public static final int new_releases = 0x7f0d0067;
	public static final int no = 0x7f0d0068;
	public static final int no_ad_ten = 0x7f0d0069;
	public static final int no_connection = 0x7f0d006a;
	public static final int nohistory = 0x7f0d006b;
	public static final int off = 0x7f0d006c;
	public static final int ok = 0x7f0d006d;
	public static final int on = 0x7f0d006e;
	public static final int password = 0x7f0d006f;
	public static final int path = 0x7f0d0070;
	public static final int playcount = 0x7f0d0071;
	public static final int playlist = 0x7f0d0072;
	public static final int playlist_created = 0x7f0d0073;
	public static final int playlist_home = 0x7f0d0074;
	public static final int plays = 0x7f0d0075;
	public static final int pref_description_blur = 0x7f0d0076;
	public static final int pref_header_general = 0x7f0d0077;
	public static final int pref_title_blur = 0x7f0d0078;
	public static final int profile = 0x7f0d0079;
	public static final int publisher_id = 0x7f0d007a;
	public static final int publisher_interstitial_id = 0x7f0d007b;
	public static final int question = 0x7f0d007c;
	public static final int recommended = 0x7f0d007d;
	public static final int redownload_text = 0x7f0d007e;
	public static final int redownload_title = 0x7f0d007f;
	public static final int root = 0x7f0d0080;
	public static final int same = 0x7f0d0081;
	public static final int search_hint = 0x7f0d0082;
	public static final int search_in_list = 0x7f0d0083;
	public static final int search_label = 0x7f0d0084;
	public static final int seconds = 0x7f0d0085;
	public static final int select_fs_item = 0x7f0d0086;
	public static final int select_genre_first = 0x7f0d0087;
	public static final int selected = 0x7f0d0088;
	public static final int send_report = 0x7f0d0089;
	public static final int services = 0x7f0d008a;
	public static final int share = 0x7f0d008b;
	public static final int showServices = 0x7f0d008c;
	public static final int similar = 0x7f0d008d;
	public static final int similarInfo = 0x7f0d008e;
	public static final int statistics = 0x7f0d008f;
	public static final int store_in_playlist = 0x7f0d0090;
	public static final int suggestions_case = 0x7f0d0091;
	public static final int summary = 0x7f0d0092;
	public static final int syncOnOff = 0x7f0d0093;
	public static final int thank_you = 0x7f0d0094;
	public static final int times = 0x7f0d0095;
	public static final int title_activity_album_inside = 0x7f0d0096;
	public static final int title_activity_artist_info = 0x7f0d0097;
	public static final int title_activity_artists_history = 0x7f0d0098;
	public static final int title_activity_friends = 0x7f0d0099;
	public static final int title_activity_genre_detail = 0x7f0d009a;
	public static final int title_activity_genre_info = 0x7f0d009b;
	public static final int title_activity_play_history = 0x7f0d009c;
	public static final int title_activity_player = 0x7f0d009d;
	public static final int title_activity_player_settings = 0x7f0d009e;
	public static final int title_activity_playlist = 0x7f0d009f;
	public static final int title_activity_search_result = 0x7f0d00a0;
	public static final int title_activity_similar_artist_info = 0x7f0d00a1;
	public static final int title_activity_vk_friend_music = 0x7f0d00a2;
	public static final int title_activity_vk_my_music = 0x7f0d00a3;
	public static final int title_activity_vk_search = 0x7f0d00a4;
	public static final int title_search_tab1 = 0x7f0d00a5;
	public static final int title_search_tab2 = 0x7f0d00a6;
	public static final int title_search_tab3 = 0x7f0d00a7;
	public static final int title_section1 = 0x7f0d00a8;
	public static final int title_section2 = 0x7f0d00a9;
	public static final int title_section3 = 0x7f0d00aa;
	public static final int title_section4 = 0x7f0d00ab;
	public static final int title_section5 = 0x7f0d00ac;
	public static final int title_section6 = 0x7f0d00ad;
	public static final int title_section7 = 0x7f0d00ae;
	public static final int title_section8 = 0x7f0d00af;
	public static final int title_section9 = 0x7f0d00b0;
	public static final int to_playlist = 0x7f0d00b1;
	public static final int top_artists = 0x7f0d00b2;
	public static final int top_tracks = 0x7f0d00b3;
	public static final int track = 0x7f0d00b4;
	public static final int track_was_loved = 0x7f0d00b5;
	public static final int turn_on_lastfm_in_settings = 0x7f0d00b6;
	public static final int us_server_io_error = 0x7f0d00b7;
	public static final int used = 0x7f0d00b8;
	public static final int username = 0x7f0d00b9;
	public static final int valid_lastfm_session = 0x7f0d00ba;
	public static final int vk = 0x7f0d00bb;
	public static final int vk_enter_captcha_text = 0x7f0d00bc;
	public static final int vk_off = 0x7f0d00bd;
	public static final int vk_retry = 0x7f0d00be;
	public static final int vk_single_track_was_added_to_list = 0x7f0d00bf;
	public static final int vk_spin = 0x7f0d00c0;
	public static final int vk_support_on = 0x7f0d00c1;
	public static final int vk_track_was_added_to_list = 0x7f0d00c2;
	public static final int wallet_buy_button_place_holder = 0x7f0d00c3;
	/**
	 * yes is the last entry in the main alphabetical run, at index 0xc4 = 196. Together with the
	 * six auth_client_* entries this gives 0xcb = 203 string IDs in total.
	 */
	public static final int yes = 0x7f0d00c4;
}
