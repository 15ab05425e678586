/*
 * Read-only list iterator: add and set always throw UnsupportedOperationException, and subclasses
 * supply the traversal methods.
 */
package app.multidex;

import java.util.ListIterator;

public abstract class ImmutableListIterator<E> extends UnmodifiableIterator<E> implements ListIterator<E> {
  protected ImmutableListIterator() {
  }

  @Override
  @Deprecated
  public final void add(E e) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final void set(E e) {
    throw new UnsupportedOperationException();
  }
}
