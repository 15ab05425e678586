/*
 * An argument check that rejects negative numbers and names the argument in the message.
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

final class Preconditions {
    private Preconditions() {
    }

    @CanIgnoreReturnValue
    static int checkNonNegative(int value, String name) {
        // Zero passes. For value -1 and name size, the message reads: size cannot be negative: -1.
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative: " + value);
        }
        return value;
    }
}
