package fun.tgs.music;

/**
 * These are menu resource ids. The 30 values run one apart in name order, from album_inside
 * (2131689472) to vk_search (2131689501). A context_ menu and the plain menu of a similar name are
 * separate resources.
 */
public final class R$menu
{
    public static final int album_inside = 2131689472;
    public static final int artist_info = 2131689473;
    public static final int artists_history = 2131689474;
    public static final int context_album_inside_fragment_menu = 2131689475;
    public static final int context_albumlist_menu = 2131689476;
    public static final int context_favorite_fragment_menu = 2131689477;
    public static final int context_lastfm_friend_inside_menu = 2131689478;
    public static final int context_play_history_menu = 2131689479;
    public static final int context_playlist_fragment_menu = 2131689480;
    public static final int context_playlist_menu = 2131689481;
    public static final int context_search_tracks_menu = 2131689482;
    public static final int context_vk_playlist_menu = 2131689483;
    public static final int context_vk_search_menu = 2131689484;
    public static final int friends = 2131689485;
    public static final int genre_info = 2131689486;
    public static final int global = 2131689487;
    public static final int lastfm_friend_music = 2131689488;
    public static final int lastfm_friends = 2131689489;
    public static final int main = 2131689490;
    public static final int play_history = 2131689491;
    public static final int play_history_fragment_menu = 2131689492;
    public static final int player = 2131689493;
    public static final int playlist = 2131689494;
    public static final int playlist_inside = 2131689495;
    public static final int search_result = 2131689496;
    public static final int similar_artist_info = 2131689497;
    public static final int vk_friend_music = 2131689498;
    public static final int vk_friends = 2131689499;
    public static final int vk_my_music = 2131689500;
    public static final int vk_search = 2131689501;
    
    public R$menu() {
    }
}
