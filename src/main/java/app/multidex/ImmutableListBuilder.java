package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

public final class ImmutableListBuilder<E> extends ArrayBuilder<E> {
    /**
     * Takes any object, so an element of the wrong type is accepted here and fails only when it is
     * read as E.
     */
    @Override
    @CanIgnoreReturnValue
    public final ArrayBuilder<E> add(Object x) {
        super.add(x);
        return this;
    }

    public ImmutableListBuilder() {
    }

    /**
     * Typed form of add that returns this builder for chaining.
     */
    @CanIgnoreReturnValue
    public final ImmutableListBuilder<E> addElement(E element) {
        super.add(element);
        return this;
    }
}
