/*
 * Builds the List contract on four methods that subclasses supply. Iteration goes through
 * listIterator(int). Search, equality, hashing and subList go through toArray, which copyIntoArray
 * fills, and then reuse Arrays.asList. Each of these copies the whole list, so they take linear
 * time and space.
 */
package app.multidex;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

/**
 * Read-only List. Subclasses supply get, size, listIterator(int) and copyIntoArray; every mutator
 * throws, and equality and hash follow the List contract.
 */
public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E> {
    ImmutableList() {
    }

    @Override
    public abstract ImmutableListIterator<E> listIterator(int index);

    /**
     * Writes the elements into dst from offset onward. toArray ignores the returned int and relies
     * on dst having size free slots after offset.
     */
    abstract int copyIntoArray(Object[] dst, int offset);

    @Override
    public final UnmodifiableIterator<E> iterator() {
        return this.listIterator(0);
    }

    @Override
    public final ListIterator<E> listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final Object[] toArray() {
        // The array has exactly size slots, so copyIntoArray fills it with no trailing nulls.
        Object[] result = new Object[this.size()];
        this.copyIntoArray(result, 0);
        return result;
    }

    @Override
    public int indexOf(@Nullable Object o) {
        return Arrays.asList(this.toArray()).indexOf(o);
    }

    @Override
    public int lastIndexOf(@Nullable Object o) {
        return Arrays.asList(this.toArray()).lastIndexOf(o);
    }

    @Override
    public ImmutableList<E> subList(int fromIndex, int toIndex) {
        // The subList of Arrays.asList checks the bounds, so a bad range throws as it would for
        // any List. The slice is then copied, so the result shares no storage with this list.
        Object[] part = Arrays.asList(this.toArray()).subList(fromIndex, toIndex).toArray();
        return new RegularImmutableList<>(part, part.length);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Compares element by element with any List, so a list of a, b here equals an ArrayList of
        // a, b.
        return this == o || (o instanceof List && Arrays.asList(this.toArray()).equals(o));
    }

    @Override
    public int hashCode() {
        // Uses the List hash formula, so equal lists of other types get the same hash.
        return Arrays.asList(this.toArray()).hashCode();
    }

    @Override
    @Deprecated
    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection<? extends E> elements) {
        throw new UnsupportedOperationException();
    }
}
