package fun.tgs.music.tools;

/**
 * Page sizes, the VK permissions and the zaycev.net API root.
 */
public class Const {

    /**
     * Last.fm page size. It is sent as "limit" where a call takes one, and divides the total
     * results of artist and track searches, which use the service's default page of 30.
     */
    public static final Integer LASTFM_TOTAL_ITEMS = 30;

    /**
     * VK page size, the "count" of audio and friends requests.
     */
    public static final int VK_TOTAL_ITEMS = 100;

    /**
     * Audio and friends for the calls the app makes; offline because the token is kept.
     */
    public static final String[] VK_SCOPE = {"audio", "friends", "offline"};

    /**
     * Root of the zaycev.net API, ending with "/". The system property "zaycev.root" replaces it.
     */
    public static final String ZAYCEV_ROOT = System.getProperty("zaycev.root",
            "https://zaycev.net/external/");
}
