/*
 * Base of the read-only sets. Subclasses supply the elements, the size and an asList view of them.
 */
package app.multidex;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Read-only Set, equal to any Set with the same elements whatever its implementation.
 */
public abstract class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    ImmutableSet() {
    }

    public abstract ImmutableList<E> asList();

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // A Set holds no duplicates, so equal size plus containsAll means the same elements.
        // Comparing a set of a, b with a set of b, a passes both checks.
        return o instanceof Set && ((Set<?>) o).size() == this.size() && this.containsAll((Set<?>) o);
    }

    @Override
    public int hashCode() {
        return SetUtil.setHashCode(this);
    }
}
