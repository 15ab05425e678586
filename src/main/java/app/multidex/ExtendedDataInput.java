/*
 * Narrows DataInput so its reads declare no checked IOException, and marks read results as
 * ignorable so callers can read just to skip data.
 */
package app.multidex;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.io.DataInput;

public interface ExtendedDataInput extends DataInput {
    @Override
    @CanIgnoreReturnValue
    boolean readBoolean();

    @Override
    void readFully(byte[] bytes);

    @Override
    @CanIgnoreReturnValue
    int readInt();

    @Override
    @CanIgnoreReturnValue
    long readLong();

    @Override
    @CanIgnoreReturnValue
    String readUTF();
}
