/*
 * Returns its argument unchanged, or throws NullPointerException naming the index, such as "at
 * index 2".
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

public final class NullChecks {
  @CanIgnoreReturnValue
  static <T> T checkNotNull(T object, int index) {
    if (object == null) {
      throw new NullPointerException("at index " + index);
    }
    return object;
  }
}
