/*
 * An immutable list backed by an array of which only the first size slots are in use; get,
 * iteration and copying all stop at size.
 */
package app.multidex;

final class RegularImmutableList<E> extends ImmutableList<E> {
    /**
     * A shared empty instance, with a zero-length array and size zero.
     */
    static final ImmutableList<Object> EMPTY = new RegularImmutableList<>(new Object[0], 0);

    private transient Object[] array;
    private final transient int size;

    @Override
    public final ImmutableListIterator<E> listIterator(int index) {
        // Iteration starts at index and is bounded by size, not by the array length.
        return ImmutableListFactory.forArray(this.array, this.size, index);
    }

    /**
     * The array is stored as passed, so it must be at least size long and must not change
     * afterwards.
     */
    RegularImmutableList(Object[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    public final int size() {
        return this.size;
    }

    // Copies the elements into dst from offset on and returns the position after the last one.
    @Override
    final int copyIntoArray(Object[] dst, int offset) {
        System.arraycopy(this.array, 0, dst, offset, this.size);
        return offset + this.size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final E get(int index) {
        // The index is checked against size, not the array length, so spare slots past size are
        // never returned; for example, size 2 over a length-4 array rejects index 2.
        Checks.checkElementIndex(index, this.size);
        return (E) this.array[index];
    }
}
