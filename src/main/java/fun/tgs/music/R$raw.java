package fun.tgs.music;

public final class R$raw
{
    /**
     * This is a raw resource id, distinct from R$id.about (2131230838).
     */
    public static final int about = 2131099648;
    
    public R$raw() {
    }
}
