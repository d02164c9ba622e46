package fun.tgs.music.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The history store keeps its last entries. */
public class MaxSizeHashMapTest {

    @Test
    public void dropsTheLeastRecentlyPutEntry() {
        MaxSizeHashMap map = new MaxSizeHashMap(2);
        map.put("a", "1");
        map.put("b", "2");
        // Played again: StoreHashList.add removes and puts the key, making it the newest.
        map.remove("a");
        map.put("a", "3");
        // Putting a third key over capacity 2 drops b, since a was put again after it.
        map.put("c", "4");
        assertEquals(Arrays.asList("a", "c"), new ArrayList<String>(map.keySet()));
        assertEquals("3", map.get("a"));
    }
}
