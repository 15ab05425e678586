/*
 * Backs ImmutableMap with the builder's entry array as it stands. get scans the entries in order,
 * so the first entry with an equal key wins. The entry set, values and key set views are each
 * built from the same first size slots when their create method is called.
 */
package app.multidex;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Immutable map over the first size entries of an array, in their order. get scans the entries,
 * which suits the small maps built here.
 */
final class RegularImmutableMap<K, V> extends ImmutableMap<K, V> {
    private final transient Map.Entry<K, V>[] entries;
    private final transient int size;

    /**
     * The array is kept as is, not copied. Slots past size are never read.
     */
    private RegularImmutableMap(Map.Entry<K, V>[] entries, int size) {
        this.entries = entries;
        this.size = size;
    }

    static <K, V> ImmutableMap<K, V> create(int size, Map.Entry<K, V>[] entries) {
        // The arguments come in the opposite order to the constructor's: size first.
        return new RegularImmutableMap<>(entries, size);
    }

    @Override
    public V get(@Nullable Object key) {
        for (int i = 0; i < this.size; i++) {
            // equals is called on the stored key, so looking up null returns null when every
            // stored key is non-null.
            if (this.entries[i].getKey().equals(key)) {
                return this.entries[i].getValue();
            }
        }
        return null;
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    ImmutableSet<Map.Entry<K, V>> createEntrySet() {
        // One list serves both iteration and asList, reading the shared entry array.
        final ImmutableList<Map.Entry<K, V>> list = new RegularImmutableList<>(this.entries, this.size);
        return new ImmutableSet<Map.Entry<K, V>>() {
            @Override
            public UnmodifiableIterator<Map.Entry<K, V>> iterator() {
                return list.iterator();
            }

            @Override
            public ImmutableList<Map.Entry<K, V>> asList() {
                return list;
            }

            @Override
            public int size() {
                return list.size();
            }
        };
    }

    @Override
    ImmutableCollection<V> createValues() {
        // Values and keys are copied into new arrays because the entry array holds whole entries,
        // not bare values or keys.
        Object[] values = new Object[this.size];
        for (int i = 0; i < this.size; i++) {
            values[i] = this.entries[i].getValue();
        }
        return new RegularImmutableList<>(values, this.size);
    }

    @Override
    ImmutableSet<K> createKeySet() {
        Object[] keys = new Object[this.size];
        for (int i = 0; i < this.size; i++) {
            keys[i] = this.entries[i].getKey();
        }
        return new MapKeySet<>(this, new RegularImmutableList<K>(keys, this.size));
    }
}
