/*
 * Exercises the immutable map and list classes. A map built through ImmutableMapBuilder and
 * RegularImmutableMap.create must read and compare exactly like a HashMap with the same contents.
 * Every mutator on the map, its views and its iterators must throw without changing anything. A
 * list built over a builder's array must expose only the elements that were added.
 */
package app.multidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImmutableCollectionsTest {
    /**
     * The keys e, d, c, b and a map to 0 through 4, so insertion order is the reverse of
     * alphabetical order. create receives the builder's raw size and entries array rather than a
     * copy made here.
     */
    private static ImmutableMap<String, Integer> map() {
        ImmutableMapBuilder<String, Integer> builder = new ImmutableMapBuilder<>();
        for (int i = 0; i < 5; i++) {
            // For example, i = 3 gives 'e' - 3 = 'b', which yields the pair b=3.
            builder.put(String.valueOf((char) ('e' - i)), i);
        }
        return RegularImmutableMap.create(builder.size, builder.entries);
    }

    @Test
    public void mapReadsLikeAMapAndEqualsAHashMap() {
        ImmutableMap<String, Integer> map = map();
        Map<String, Integer> expected = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            expected.put(String.valueOf((char) ('e' - i)), i);
        }

        assertEquals(Integer.valueOf(3), map.get("b"));
        assertTrue(map.containsKey("a"));
        assertFalse(map.containsKey("z"));
        assertTrue(map.containsValue(4));
        // Keys and values come back in insertion order, not sorted and not in hash order.
        assertArrayEquals(new Object[]{"e", "d", "c", "b", "a"}, map.keySet().toArray());
        assertArrayEquals(new Object[]{0, 1, 2, 3, 4}, map.values().toArray());
        // Equality is checked in both directions and hashCode must equal HashMap's, so the map has
        // to keep the general Map contract.
        assertEquals(expected, map);
        assertEquals(map, expected);
        assertEquals(expected.hashCode(), map.hashCode());
        assertEquals(expected.entrySet(), map.entrySet());
        assertEquals("{e=0, d=1, c=2, b=3, a=4}", map.toString());
    }

    @Test
    public void everyMutatorThrows() {
        ImmutableMap<String, Integer> map = map();
        // The iterator is advanced once so that remove has an element to act on; it must then
        // throw for immutability rather than for misuse.
        Iterator<?> keys = map.keySet().iterator();
        keys.next();
        // The values view is cast to ImmutableList, so this test also relies on values() returning
        // one.
        Runnable[] mutators = {
            () -> map.put("x", 1), () -> map.remove("a"), () -> map.putAll(new HashMap<>()), map::clear,
            keys::remove, () -> map.keySet().clear(), () -> map.values().add(1),
            () -> ((ImmutableList<Integer>) map.values()).set(0, 1), () -> map.entrySet().clear(),
        };
        for (Runnable mutator : mutators) {
            try {
                mutator.run();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
        }
        // A size of 5 afterwards shows that no mutator changed the map before it threw.
        assertEquals(5, map.size());
    }

    @Test
    public void builtListReadsOnlyItsElements() {
        ImmutableListBuilder<String> builder = new ImmutableListBuilder<>();
        for (String element : new String[]{"a", "b", "c", "d", "e"}) {
            builder.addElement(element);
        }
        // The list is built over the builder's backing array and its size, so only the first size
        // slots count as elements.
        ImmutableList<String> list = new RegularImmutableList<>(builder.contents, builder.size);

        assertEquals(5, list.size());
        assertEquals("e", list.get(4));
        assertEquals(java.util.Arrays.asList("b", "c"), list.subList(1, 3));
        assertEquals(2, list.indexOf("c"));
        Object[] joined = new Object[7];
        // Copying starts at offset 2 and the call returns the next free index, 2 + 5 = 7.
        assertEquals(7, list.copyIntoArray(joined, 2));
        assertArrayEquals(new Object[]{null, null, "a", "b", "c", "d", "e"}, joined);
        // Index 5 equals the size and must be rejected.
        try {
            list.get(5);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
