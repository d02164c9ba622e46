package fun.tgs.music;

public final class R$integer
{
    /**
     * Each value is the id of an integer resource, not the integer itself.
     */
    public static final int abc_max_action_buttons = 2131492864;
    public static final int google_play_services_version = 2131492865;
    
    public R$integer() {
    }
}
