/*
 * A key-set view of an ImmutableMap. It iterates and lists keys through a separately supplied
 * ImmutableList, while membership and size come from the map.
 */
package app.multidex;

import javax.annotation.Nullable;

final class MapKeySet<K> extends ImmutableSet<K> {
    private final transient ImmutableList<K> list;
    private final transient ImmutableMap<K, ?> map;

    MapKeySet(ImmutableMap<K, ?> map, ImmutableList<K> list) {
        this.list = list;
        this.map = map;
    }

    @Override
    public final UnmodifiableIterator<K> iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final ImmutableList<K> asList() {
        return this.list;
    }

    @Override
    public final boolean contains(@Nullable Object obj) {
        // Membership is a map lookup, not a scan of the list, so a key counts as present only when
        // its value is non-null.
        return this.map.get(obj) != null;
    }

    @Override
    public final int size() {
        // The size comes from the map, so the list must hold exactly the map's keys for iteration
        // and size to agree.
        return this.map.size();
    }
}
