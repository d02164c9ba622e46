package fun.tgs.music.tools;

/**
 * Two values held together; read through the public fields first and second.
 */
public class Pair<F, S> extends android.util.Pair<F, S> {

    /**
     * Adds nothing of its own; equals and hashCode come from android.util.Pair.
     */
    public Pair(F first, S second) {
        super(first, second);
    }
}
