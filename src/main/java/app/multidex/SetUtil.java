/*
 * Computes the Set hash so that ImmutableSet matches other Set implementations. Elements with
 * hashes 3 and 5 give 8, and an int overflow wraps around.
 */
package app.multidex;

import java.util.Set;

final class SetUtil {
    private SetUtil() {
    }

    /**
     * The hash that the Set contract defines: the sum of the elements' hashes, a null counting 0.
     */
    static int setHashCode(Set<?> set) {
        int hash = 0;
        for (Object element : set) {
            hash += element != null ? element.hashCode() : 0;
        }
        return hash;
    }
}
