/*
 * Reads primitive values and strings from an in-memory byte array in DataInput's big-endian
 * format. Every method sends its DataInputStream call through read, which turns the checked
 * IOException into an unchecked one, so callers such as BuildInfo need no try blocks. All methods
 * share one position in the array, so values must be read in the order they were written.
 */
package app.multidex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The ExtendedDataInput over a byte array. A read past the end, which DataInputStream reports as
 * an IOException, throws IllegalStateException instead.
 */
final class ByteArrayDataReader implements ExtendedDataInput {
    /**
     * Like a Function but allowed to throw IOException, so that DataInputStream method references
     * can be passed to read.
     */
    private interface Read<T> {
        T from(DataInputStream in) throws IOException;
    }

    private final DataInputStream in;

    ByteArrayDataReader(byte[] bytes) {
        this.in = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * The IOException is wrapped, not dropped, so an EOFException at the end of the data remains
     * visible as the cause.
     */
    private <T> T read(Read<T> read) {
        try {
            return read.from(this.in);
        } catch (IOException exc) {
            throw new IllegalStateException(exc);
        }
    }

    @Override
    public void readFully(byte[] bytes) {
        // readFully returns nothing, so the lambda returns null only to fit Read.
        read(in -> {
            in.readFully(bytes);
            return null;
        });
    }

    @Override
    public void readFully(byte[] bytes, int off, int len) {
        read(in -> {
            in.readFully(bytes, off, len);
            return null;
        });
    }

    @Override
    public int skipBytes(int n) {
        // At the end of the array, skipBytes skips fewer than n bytes and returns the number
        // actually skipped instead of throwing.
        return read(in -> in.skipBytes(n));
    }

    @Override
    public boolean readBoolean() {
        return read(DataInputStream::readBoolean);
    }

    @Override
    public byte readByte() {
        return read(DataInputStream::readByte);
    }

    @Override
    public int readUnsignedByte() {
        return read(DataInputStream::readUnsignedByte);
    }

    @Override
    public short readShort() {
        return read(DataInputStream::readShort);
    }

    @Override
    public int readUnsignedShort() {
        return read(DataInputStream::readUnsignedShort);
    }

    @Override
    public char readChar() {
        return read(DataInputStream::readChar);
    }

    @Override
    public int readInt() {
        return read(DataInputStream::readInt);
    }

    @Override
    public long readLong() {
        return read(DataInputStream::readLong);
    }

    @Override
    public float readFloat() {
        return read(DataInputStream::readFloat);
    }

    @Override
    public double readDouble() {
        return read(DataInputStream::readDouble);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String readLine() {
        // DataInputStream.readLine turns each byte into a char with no charset and returns null
        // once the data is used up.
        return read(DataInputStream::readLine);
    }

    @Override
    public String readUTF() {
        return read(in -> in.readUTF());
    }
}
