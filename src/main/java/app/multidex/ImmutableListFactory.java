/*
 * Makes read-only list iterators over a shared array for the list classes of this package.
 */
package app.multidex;

import java.util.NoSuchElementException;

final class ImmutableListFactory {
    private ImmutableListFactory() {
    }

    /**
     * A list iterator over the first size slots of array, starting before the element at index.
     * The array is not copied.
     */
    static <E> ImmutableListIterator<E> forArray(final Object[] array, final int size, final int index) {
        return new ImmutableListIterator<E>() {
            // position is the index that next() would return. For size 3 starting at 1, next gives
            // element 1 and moves to 2. previous then gives element 1 again.
            private int position = index;

            @Override
            public boolean hasNext() {
                // index itself is not checked here, so callers pass a value from 0 to size.
                return this.position < size;
            }

            @Override
            public boolean hasPrevious() {
                return this.position > 0;
            }

            @Override
            @SuppressWarnings("unchecked")
            public E next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                return (E) array[this.position++];
            }

            @Override
            @SuppressWarnings("unchecked")
            public E previous() {
                if (!this.hasPrevious()) {
                    throw new NoSuchElementException();
                }
                // The pre-decrement makes previous return the element just before the cursor.
                return (E) array[--this.position];
            }

            @Override
            public int nextIndex() {
                return this.position;
            }

            @Override
            public int previousIndex() {
                return this.position - 1;
            }
        };
    }
}
