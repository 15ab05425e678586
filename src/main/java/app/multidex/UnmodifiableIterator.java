/*
 * Base for the read-only iterators. Subclasses supply hasNext and next.
 */
package app.multidex;

import java.util.Iterator;

/**
 * remove always throws, and it is final so subclasses cannot enable it.
 */
public abstract class UnmodifiableIterator<E> implements Iterator<E> {
  protected UnmodifiableIterator() {
  }

  @Override
  @Deprecated
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
