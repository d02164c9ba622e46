package fun.tgs.music;

/**
 * Every field is a static final int compile-time constant, so any class that reads one gets the
 * number copied into its own code. Changing a value here without recompiling those classes leaves
 * them using the old number. Look ids up only by name.
 */
public final class R$id
{
    /**
     * Values are not in name order. RelativeLayout1 (2131230970) sits above about (2131230838), so
     * code must never rely on the order of ids or add to one id to reach another.
     */
    public static final int RelativeLayout1 = 2131230970;
    /**
     * The name about also exists in R$raw with 2131099648. These are two resources of different
     * types and cannot be swapped, because a lookup of the wrong type finds no matching resource.
     */
    public static final int about = 2131230838;
    /**
     * Sharing a prefix does not mean sharing a block. action_favorite through action_exit fill
     * 2131230979 to 2131230993, while action_bar and its kin sit near 2131230786. Because these
     * are constant expressions they can serve as case labels, and two equal values in one switch
     * would not compile.
     */
    public static final int action_add = 2131230986;
    public static final int action_add_playlist = 2131230992;
    public static final int action_artist = 2131230982;
    /**
     * action_bar, action_bar_container, action_bar_root and the other action_bar ids are all
     * separate values. Finding a view by one of them does not return the view named by another.
     */
    public static final int action_bar = 2131230786;
    public static final int action_bar_activity_content = 2131230778;
    public static final int action_bar_container = 2131230785;
    public static final int action_bar_overlay_layout = 2131230789;
    public static final int action_bar_root = 2131230784;
    public static final int action_bar_subtitle = 2131230793;
    public static final int action_bar_title = 2131230792;
    public static final int action_context_bar = 2131230787;
    public static final int action_del = 2131230987;
    public static final int action_del_all_playlist = 2131230991;
    public static final int action_download = 2131230980;
    public static final int action_exit = 2131230993;
    public static final int action_favorite = 2131230979;
    public static final int action_friends = 2131230989;
    public static final int action_friends_count = 2131230988;
    public static final int action_menu_divider = 2131230779;
    public static final int action_menu_presenter = 2131230780;
    public static final int action_mode_close_button = 2131230794;
    public static final int action_search = 2131230990;
    public static final int action_settings = 2131230985;
    public static final int action_share = 2131230981;
    public static final int action_similar = 2131230983;
    public static final int action_to_playlist = 2131230984;
    public static final int activity_chooser_view_content = 2131230795;
    /**
     * adView, progressBar and container take neighbouring values (2131230819, 2131230820,
     * 2131230818). That is only their place in the table and says nothing about how the views
     * relate.
     */
    public static final int adView = 2131230819;
    public static final int albumsLabel = 2131230948;
    public static final int always = 2131230750;
    public static final int alwaysScroll = 2131230756;
    public static final int artist = 2131230947;
    public static final int artistDetail = 2131230946;
    public static final int artistInfoList = 2131230857;
    public static final int auto_fit = 2131230762;
    public static final int beginning = 2131230742;
    public static final int bit = 2131230846;
    public static final int book_now = 2131230774;
    public static final int bottom = 2131230721;
    public static final int btnCancel = 2131230832;
    public static final int btnLastfm = 2131230875;
    public static final int btnOK = 2131230833;
    public static final int btnPlaylist = 2131230883;
    public static final int btnVK = 2131230879;
    public static final int btnWDownload = 2131230951;
    public static final int btnWLaunch = 2131230949;
    public static final int btnWNext = 2131230954;
    public static final int btnWPrev = 2131230952;
    public static final int btnWToggle = 2131230953;
    public static final int btn_settings = 2131230861;
    public static final int buyButton = 2131230768;
    public static final int buy_now = 2131230773;
    public static final int buy_with_google = 2131230772;
    public static final int byAlbumName = 2131230928;
    public static final int byArtist = 2131230926;
    public static final int byTracks = 2131230927;
    public static final int captchaAnswer = 2131230836;
    public static final int captcha_container = 2131230834;
    public static final int center = 2131230728;
    public static final int center_horizontal = 2131230726;
    public static final int center_vertical = 2131230724;
    public static final int check = 2131230962;
    public static final int checkbox = 2131230803;
    public static final int classic = 2131230775;
    public static final int clip_horizontal = 2131230731;
    public static final int clip_vertical = 2131230730;
    public static final int collapseActionView = 2131230752;
    public static final int columnWidth = 2131230760;
    public static final int container = 2131230818;
    public static final int content = 2131230964;
    public static final int createFolder = 2131230829;
    public static final int created = 2131230863;
    public static final int date = 2131230960;
    public static final int default_activity_button = 2131230798;
    public static final int details = 2131230944;
    public static final int dialog = 2131230753;
    public static final int disableHome = 2131230740;
    public static final int disabled = 2131230755;
    public static final int discovery = 2131230906;
    public static final int downloadImageLocalTrack = 2131230929;
    public static final int dragPanel = 2131230840;
    public static final int drawer_layout = 2131230821;
    public static final int dropdown = 2131230754;
    public static final int duration = 2131230844;
    public static final int durationPanel = 2131230847;
    public static final int edit_query = 2131230806;
    /**
     * One name maps to one number across all layouts. Every layout that declares empty shares
     * 2131230830, so a lookup by this id returns whichever matching view is in the tree searched.
     */
    public static final int empty = 2131230830;
    public static final int end = 2131230744;
    public static final int expand_activities_button = 2131230796;
    public static final int expanded_menu = 2131230802;
    public static final int fill = 2131230729;
    public static final int fill_horizontal = 2131230727;
    public static final int fill_vertical = 2131230725;
    public static final int firstName = 2131230965;
    public static final int friendList = 2131230867;
    public static final int grayscale = 2131230776;
    public static final int gridView = 2131230856;
    /**
     * Each grid id has a progress id exactly one above it: gvTopTracks 2131230900 and pbTopTracks
     * 2131230901, gvDiscover 2131230909 and pbDiscover 2131230910. Code should still name both
     * rather than compute one from the other.
     */
    public static final int gvDiscover = 2131230909;
    public static final int gvRecommended = 2131230914;
    public static final int gvTopArtists = 2131230904;
    public static final int gvTopTracks = 2131230900;
    public static final int head = 2131230827;
    public static final int header = 2131230963;
    public static final int holo_dark = 2131230763;
    public static final int holo_light = 2131230764;
    public static final int home = 2131230781;
    public static final int homeAsUp = 2131230737;
    public static final int horizontal = 2131230758;
    public static final int hybrid = 2131230747;
    public static final int icon = 2131230800;
    public static final int ifRoom = 2131230749;
    public static final int image = 2131230797;
    public static final int imageView = 2131230835;
    public static final int info = 2131230862;
    public static final int ivBackward = 2131230852;
    public static final int ivForward = 2131230855;
    public static final int ivPause = 2131230854;
    public static final int ivPlay = 2131230853;
    public static final int ivPlayerBackground = 2131230918;
    public static final int lastName = 2131230966;
    public static final int lastfmPanel = 2131230874;
    /**
     * The lastfm_ ids are separate views even where their names look alike. lastfm_username is
     * 2131230934 and lastfm_password is 2131230935, so mixing them up reads the wrong field.
     */
    public static final int lastfm_checked_state = 2131230937;
    public static final int lastfm_clean = 2131230939;
    public static final int lastfm_password = 2131230935;
    public static final int lastfm_reg = 2131230938;
    public static final int lastfm_sync_msg = 2131230859;
    public static final int lastfm_try = 2131230936;
    public static final int lastfm_username = 2131230934;
    public static final int left = 2131230722;
    /**
     * line0 to line5 are not numbered in value order. line4 (2131230873) is lowest and line0
     * (2131230887) comes next, so a loop over them must list each name.
     */
    public static final int line0 = 2131230887;
    public static final int line1 = 2131230908;
    public static final int line2 = 2131230903;
    public static final int line3 = 2131230913;
    public static final int line4 = 2131230873;
    public static final int line5 = 2131230899;
    public static final int listFS = 2131230831;
    public static final int listFavorite = 2131230858;
    public static final int listMode = 2131230733;
    public static final int listPlayItems = 2131230868;
    public static final int listResult = 2131230923;
    public static final int list_item = 2131230799;
    public static final int listeners = 2131230941;
    public static final int logo = 2131230837;
    public static final int logoPlace = 2131230958;
    public static final int lvTracks = 2131230917;
    public static final int match_parent = 2131230770;
    public static final int middle = 2131230743;
    public static final int mobile_online_state = 2131230968;
    public static final int monochrome = 2131230777;
    public static final int msg = 2131230860;
    /**
     * n_logo_ico through n_load fill 2131230971 to 2131230978 without gaps. n_artist (2131230975)
     * and n_artist_title (2131230972) are different ids.
     */
    public static final int n_artist = 2131230975;
    public static final int n_artist_title = 2131230972;
    public static final int n_load = 2131230978;
    public static final int n_logo_ico = 2131230971;
    public static final int n_next = 2131230977;
    public static final int n_pause = 2131230976;
    public static final int n_prev = 2131230973;
    public static final int n_title = 2131230974;
    public static final int navigation_drawer = 2131230822;
    public static final int never = 2131230748;
    public static final int new_rel = 2131230907;
    public static final int nohistory = 2131230866;
    public static final int none = 2131230741;
    public static final int normal = 2131230732;
    public static final int online_state = 2131230967;
    public static final int operationPanel = 2131230950;
    public static final int operationsPanel = 2131230922;
    public static final int pager = 2131230823;
    public static final int password = 2131230826;
    public static final int path = 2131230925;
    public static final int pbDiscover = 2131230910;
    public static final int pbRecommended = 2131230915;
    public static final int pbTopArtists = 2131230905;
    public static final int pbTopTracks = 2131230901;
    public static final int play = 2131230955;
    public static final int playList = 2131230870;
    public static final int playcount = 2131230942;
    public static final int playlistPanel = 2131230882;
    public static final int prev = 2131230828;
    public static final int production = 2131230765;
    public static final int progressBar = 2131230820;
    public static final int progress_circular = 2131230782;
    public static final int progress_horizontal = 2131230783;
    public static final int radio = 2131230805;
    public static final int recent_tracks = 2131230916;
    public static final int recommended = 2131230911;
    public static final int register = 2131230824;
    public static final int report = 2131230930;
    public static final int right = 2131230723;
    public static final int rlArtists = 2131230891;
    public static final int rlFriends = 2131230894;
    public static final int rlPlayed = 2131230888;
    public static final int same = 2131230945;
    public static final int sandbox = 2131230766;
    public static final int satellite = 2131230745;
    public static final int search_badge = 2131230808;
    public static final int search_bar = 2131230807;
    public static final int search_button = 2131230809;
    public static final int search_close_btn = 2131230814;
    public static final int search_edit_frame = 2131230810;
    public static final int search_go_btn = 2131230816;
    public static final int search_mag_icon = 2131230811;
    public static final int search_plate = 2131230812;
    public static final int search_src_text = 2131230813;
    public static final int search_voice_btn = 2131230817;
    public static final int section_label = 2131230869;
    public static final int seekProgress = 2131230850;
    public static final int selectPath = 2131230924;
    public static final int selection = 2131230956;
    public static final int selectionDetails = 2131230769;
    public static final int services_state = 2131230871;
    public static final int shortcut = 2131230804;
    public static final int showCustom = 2131230739;
    public static final int showHome = 2131230736;
    public static final int showServices = 2131230940;
    public static final int showTitle = 2131230738;
    public static final int similar = 2131230865;
    public static final int size = 2131230845;
    public static final int sliding_layout = 2131230839;
    public static final int spacingWidth = 2131230759;
    public static final int spacingWidthUniform = 2131230761;
    public static final int split_action_bar = 2131230788;
    public static final int stat = 2131230885;
    public static final int strict_sandbox = 2131230767;
    public static final int submit_area = 2131230815;
    public static final int summary = 2131230943;
    public static final int syncLastFM = 2131230933;
    public static final int syncVK = 2131230931;
    public static final int tabMode = 2131230734;
    public static final int tablePanel = 2131230851;
    public static final int terrain = 2131230746;
    public static final int text = 2131230957;
    public static final int text1 = 2131230969;
    public static final int textGenre = 2131230961;
    public static final int title = 2131230801;
    /**
     * In the Android resource id layout the top byte is the package, the next byte is the type and
     * the low 16 bits are the entry. top is 2131230720 = 0x7F080000, so it is entry 0 of this
     * type. action_exit, at 2131230993 = 0x7F080111, is entry 273.
     */
    public static final int top = 2131230720;
    public static final int top_action_bar = 2131230790;
    public static final int top_artists = 2131230902;
    public static final int top_tracks = 2131230897;
    public static final int trackDetails = 2131230921;
    public static final int trackList = 2131230841;
    public static final int trackLogo = 2131230842;
    public static final int trackName = 2131230843;
    public static final int trackProgress = 2131230959;
    public static final int tvArtist = 2131230919;
    /**
     * Plain and Top pairs are distinct ids: tvArtistsTop 2131230892 and tvArtists 2131230893,
     * tvNumPlaysTop 2131230889 and tvNumPlays 2131230890. Setting text on one leaves the other
     * unchanged.
     */
    public static final int tvArtists = 2131230893;
    public static final int tvArtistsTop = 2131230892;
    public static final int tvCurrentTime = 2131230848;
    public static final int tvFriends = 2131230896;
    public static final int tvFriendsTop = 2131230895;
    public static final int tvLastfm = 2131230876;
    public static final int tvLastfmStatus = 2131230877;
    public static final int tvNumPlays = 2131230890;
    public static final int tvNumPlaysTop = 2131230889;
    public static final int tvPlaylist = 2131230884;
    public static final int tvRecommended = 2131230912;
    public static final int tvServices = 2131230872;
    public static final int tvStat = 2131230886;
    public static final int tvTitle = 2131230920;
    public static final int tvTopTracks = 2131230898;
    public static final int tvTotalTime = 2131230849;
    public static final int tvVK = 2131230880;
    public static final int tvVKStatus = 2131230881;
    public static final int up = 2131230791;
    public static final int useLogo = 2131230735;
    public static final int used = 2131230864;
    public static final int username = 2131230825;
    public static final int vertical = 2131230757;
    public static final int vkPanel = 2131230878;
    public static final int vk_clean = 2131230932;
    public static final int withText = 2131230751;
    public static final int wrap_content = 2131230771;
    
    /**
     * The constructor does nothing. Instances hold no state, and all use is through the static
     * fields.
     */
    public R$id() {
    }
}
