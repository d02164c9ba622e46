package fun.tgs.music;

/**
 * These ids name layout resources. The 98 values run one apart in name order, from
 * abc_action_bar_decor (2130903040 = 0x7F030000, entry 0) to topbar_notification (2130903137,
 * entry 97). Inserting or removing a layout moves every later value. Because the fields are
 * inlined constants, every class that uses them must be recompiled together with this one.
 */
public final class R$layout
{
    public static final int abc_action_bar_decor = 2130903040;
    public static final int abc_action_bar_decor_include = 2130903041;
    public static final int abc_action_bar_decor_overlay = 2130903042;
    public static final int abc_action_bar_home = 2130903043;
    public static final int abc_action_bar_tab = 2130903044;
    public static final int abc_action_bar_tabbar = 2130903045;
    public static final int abc_action_bar_title_item = 2130903046;
    public static final int abc_action_bar_view_list_nav_layout = 2130903047;
    public static final int abc_action_menu_item_layout = 2130903048;
    public static final int abc_action_menu_layout = 2130903049;
    public static final int abc_action_mode_bar = 2130903050;
    public static final int abc_action_mode_close_item = 2130903051;
    public static final int abc_activity_chooser_view = 2130903052;
    public static final int abc_activity_chooser_view_include = 2130903053;
    public static final int abc_activity_chooser_view_list_item = 2130903054;
    public static final int abc_expanded_menu_layout = 2130903055;
    public static final int abc_list_menu_item_checkbox = 2130903056;
    public static final int abc_list_menu_item_icon = 2130903057;
    public static final int abc_list_menu_item_layout = 2130903058;
    public static final int abc_list_menu_item_radio = 2130903059;
    public static final int abc_popup_menu_item_layout = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    /**
     * Matching activity_ and fragment_ names are different layouts. activity_player is 2130903072
     * and fragment_player is 2130903098. Inflating one in place of the other builds a different
     * view tree, whose R$id ids may not match what the caller then looks up.
     */
    public static final int activity_album_inside = 2130903063;
    public static final int activity_artist_info = 2130903064;
    public static final int activity_artists_history = 2130903065;
    public static final int activity_friends = 2130903066;
    public static final int activity_genre_info = 2130903067;
    public static final int activity_lastfm_friend_music = 2130903068;
    public static final int activity_lastfm_friends = 2130903069;
    public static final int activity_main = 2130903070;
    public static final int activity_play_history = 2130903071;
    public static final int activity_player = 2130903072;
    public static final int activity_playlist = 2130903073;
    public static final int activity_search_result = 2130903074;
    public static final int activity_similar_artist_info = 2130903075;
    public static final int activity_vk_friend_music = 2130903076;
    public static final int activity_vk_friends = 2130903077;
    public static final int activity_vk_my_music = 2130903078;
    public static final int activity_vksearch = 2130903079;
    public static final int dialog_lastfm_support = 2130903080;
    public static final int dialog_select_fs = 2130903081;
    public static final int dialog_vkcaptcha = 2130903082;
    public static final int fragment_about = 2130903083;
    public static final int fragment_album_inside = 2130903084;
    public static final int fragment_album_list = 2130903085;
    public static final int fragment_artist_info = 2130903086;
    public static final int fragment_artists_history_list = 2130903087;
    public static final int fragment_favorite = 2130903088;
    public static final int fragment_genre_info = 2130903089;
    public static final int fragment_history = 2130903090;
    public static final int fragment_lastfm_friends = 2130903091;
    public static final int fragment_lastfm_playlist = 2130903092;
    public static final int fragment_main = 2130903093;
    public static final int fragment_main_playlist = 2130903094;
    public static final int fragment_main_profile = 2130903095;
    public static final int fragment_navigation_drawer = 2130903096;
    public static final int fragment_play_history = 2130903097;
    public static final int fragment_player = 2130903098;
    public static final int fragment_playlist = 2130903099;
    public static final int fragment_search_albums = 2130903100;
    public static final int fragment_search_artist = 2130903101;
    public static final int fragment_search_tracks = 2130903102;
    public static final int fragment_settings = 2130903103;
    public static final int fragment_similar_artist_info = 2130903104;
    public static final int fragment_vk_friends = 2130903105;
    public static final int fragment_vk_playlist = 2130903106;
    public static final int fragment_vksearch = 2130903107;
    public static final int listview_foot_album_inside = 2130903108;
    public static final int listview_head_album_inside = 2130903109;
    public static final int listview_head_artist_info = 2130903110;
    public static final int music_app_widget = 2130903111;
    /**
     * The row_ layouts are separate entries even where their names nearly match. row_playlist
     * (2130903122), row_playlist_fragment_item (2130903123) and row_playlist_item (2130903124)
     * cannot stand in for one another.
     */
    public static final int row_album_list_inside_item = 2130903112;
    public static final int row_album_list_item = 2130903113;
    public static final int row_artist_album_list_item = 2130903114;
    public static final int row_favorite_tracks_item = 2130903115;
    public static final int row_genre_list_item_multiple_choice = 2130903116;
    public static final int row_history = 2130903117;
    public static final int row_history_artist_list_item = 2130903118;
    public static final int row_history_play_item = 2130903119;
    public static final int row_lastfm_friend = 2130903120;
    public static final int row_lastfm_friend_tracks_item = 2130903121;
    public static final int row_playlist = 2130903122;
    public static final int row_playlist_fragment_item = 2130903123;
    public static final int row_playlist_item = 2130903124;
    public static final int row_search_albums_item = 2130903125;
    public static final int row_search_artist_item = 2130903126;
    public static final int row_search_tracks_item = 2130903127;
    public static final int row_similar_artist_list_item = 2130903128;
    public static final int row_suggestion_item = 2130903129;
    public static final int row_top_track_item = 2130903130;
    public static final int row_vk_friend = 2130903131;
    public static final int row_vk_friend_tracks_item = 2130903132;
    public static final int row_vk_tracks_item = 2130903133;
    public static final int subtitled_friends_spinner_item = 2130903134;
    public static final int subtitled_spinner_item = 2130903135;
    public static final int support_simple_spinner_dropdown_item = 2130903136;
    public static final int topbar_notification = 2130903137;
    
    /**
     * The constructor does nothing, and the class carries only static constants.
     */
    public R$layout() {
    }
}
