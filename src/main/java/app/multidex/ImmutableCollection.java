/*
 * Root of the read-only collection types. Subclasses supply size and an UnmodifiableIterator, and
 * inherit contains, toArray and toString from AbstractCollection.
 */
package app.multidex;

import java.util.AbstractCollection;

/**
 * Read-only Collection. The inherited mutators throw UnsupportedOperationException, add always and
 * the others once they would remove an element, because the iterator's remove throws.
 */
public abstract class ImmutableCollection<E> extends AbstractCollection<E> {
    ImmutableCollection() {
    }

    @Override
    public abstract UnmodifiableIterator<E> iterator();
}
