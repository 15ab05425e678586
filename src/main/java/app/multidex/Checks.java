/*
 * Argument checks that throw unchecked exceptions and return the argument, so a check can sit
 * inline in an expression.
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

final class Checks {
    private Checks() {
    }

    @CanIgnoreReturnValue
    static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Valid indexes run from 0 to size - 1.
     */
    @CanIgnoreReturnValue
    static int checkElementIndex(int index, int size) {
        // For size 3, indexes 0, 1 and 2 pass, while 3 and -1 throw.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " out of range for size " + size);
        }
        return index;
    }
}
