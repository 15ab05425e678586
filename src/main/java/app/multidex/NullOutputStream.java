/*
 * An output stream that discards every byte; array writes only check that the array is non-null.
 */
package app.multidex;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int b) {
    }

    @Override
    public final void write(byte[] bytes) {
        Checks.checkNotNull(bytes);
    }

    @Override
    public final void write(byte[] bytes, int off, int len) {
        // Only the array is checked; offset and length are not range-checked.
        Checks.checkNotNull(bytes);
    }

    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }
}
