/*
 * Appends key-value pairs to a doubling entry array, wrapping each pair as an immutable entry.
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;

/**
 * Collects entries in insertion order for RegularImmutableMap.create(size, entries); only the first
 * size slots of entries are filled.
 */
final class ImmutableMapBuilder<K, V> {
    @SuppressWarnings("unchecked")
    Map.Entry<K, V>[] entries = new Map.Entry[4];
    int size;

    @CanIgnoreReturnValue
    ImmutableMapBuilder<K, V> put(K key, V value) {
        if (this.size == this.entries.length) {
            // Starting with 4 slots, the fifth put grows the array to 8.
            this.entries = Arrays.copyOf(this.entries, this.size * 2);
        }
        // SimpleImmutableEntry makes setValue throw, so entries cannot change after the map is
        // built.
        this.entries[this.size++] = new AbstractMap.SimpleImmutableEntry<>(key, value);
        return this;
    }
}
