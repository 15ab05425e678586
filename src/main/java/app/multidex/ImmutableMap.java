/*
 * Read-only Map base: the four mutators always throw UnsupportedOperationException, and subclasses
 * supply get plus factories for the entry set, values and key set. Each view is built on first
 * request and cached in a transient field, and equals, hashCode and containsValue are derived from
 * those views.
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.concurrent.LazyInit;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public abstract class ImmutableMap<K, V> implements Serializable, Map<K, V> {
    /**
     * Transient, so the caches are rebuilt after deserialization; they are filled without locking,
     * so concurrent first calls may each build a view.
     */
    @LazyInit
    private transient ImmutableSet<Map.Entry<K, V>> entrySetCache;
    @LazyInit
    private transient ImmutableCollection<V> valuesCache;
    @LazyInit
    private transient ImmutableSet<K> keySetCache;

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return cachedEntries();
    }

    @Override
    public Collection<V> values() {
        return cachedValues();
    }

    ImmutableMap() {
    }

    @Override
    @Deprecated
    @CanIgnoreReturnValue
    public final V put(K k, V v) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    @CanIgnoreReturnValue
    public final V remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void putAll(Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @Override
    public boolean containsKey(@Nullable Object key) {
        // Relies on get returning null for absent keys, so a key mapped to null would read as
        // absent.
        return this.get(key) != null;
    }

    @Override
    public boolean containsValue(@Nullable Object value) {
        return cachedValues().contains(value);
    }

    private ImmutableSet<Map.Entry<K, V>> cachedEntries() {
        ImmutableSet<Map.Entry<K, V>> es = this.entrySetCache;
        return es == null ? (this.entrySetCache = this.createEntrySet()) : es;
    }


    private ImmutableCollection<V> cachedValues() {
        ImmutableCollection<V> vs = this.valuesCache;
        return vs == null ? (this.valuesCache = this.createValues()) : vs;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Map) {
            Map<?, ?> that = (Map) o;
            // Equality compares entry sets, so any Map with the same mappings is equal regardless
            // of its class.
            return this.entrySet().equals(that.entrySet());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashing the same entry set keeps hashCode consistent with equals.
        return SetUtil.setHashCode(cachedEntries());
    }

    @Override
    public String toString() {
        int size = this.size();
        Preconditions.checkNonNegative(size, "size");
        // The capacity guess is 8 characters per entry, capped at 2^30: 10 entries start at 80.
        StringBuilder result = new StringBuilder((int) Math.min((long) size << 3, 1073741824L)).append('{');
        boolean first = true;

        Map.Entry<K,V> entry;
        // The update clause appends key=value after the body adds the separator, giving "{a=1,
        // b=2}" for two entries.
        for (Iterator<Map.Entry<K, V>> i = this.entrySet().iterator(); i.hasNext(); result.append(entry.getKey()).append('=').append(entry.getValue())) {
            entry = i.next();
            if (!first) {
                result.append(", ");
            }
            first = false;
        }

        return result.append('}').toString();
    }


    @Override
    public Set<K> keySet() {
        ImmutableSet<K> ks = this.keySetCache;
        return ks == null ? (this.keySetCache = this.createKeySet()) : ks;
    }


    @Override
    public abstract V get(@Nullable Object key);

    abstract ImmutableSet<Map.Entry<K, V>> createEntrySet();

    abstract ImmutableCollection<V> createValues();

    abstract ImmutableSet<K> createKeySet();
}
