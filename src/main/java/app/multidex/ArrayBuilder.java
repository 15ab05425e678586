/*
 * Base for builders that append elements to an Object array, doubling the array whenever it is
 * full.
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Arrays;

/**
 * Collects elements in an array that grows as needed. Only the first size slots of contents are
 * elements, as RegularImmutableList expects.
 */
public abstract class ArrayBuilder<E> {
    Object[] contents = new Object[4];
    int size;

    ArrayBuilder() {
    }

    @CanIgnoreReturnValue
    public ArrayBuilder<E> add(Object element) {
        if (this.size == this.contents.length) {
            // The array starts with 4 slots, so it grows to 8 and then 16, and the new length is
            // always larger than size.
            this.contents = Arrays.copyOf(this.contents, this.size * 2);
        }
        this.contents[this.size++] = element;
        return this;
    }
}
