package fun.tgs.music.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map in insertion order that drops its oldest entry once it holds more than max entries.
 */
public class MaxSizeHashMap extends LinkedHashMap<String, String> {

    private final int mMaxSize;

    public MaxSizeHashMap(int max) {
        mMaxSize = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        // LinkedHashMap asks after every insert, so the size never stays above max. With max 0
        // nothing is kept.
        return size() > mMaxSize;
    }
}
