/*
 * Decodes a pair of ints from the data input, which is eight bytes with ByteArrayDataReader.
 */
package app.multidex;

public final class IntPair {
    public final int first;
    public final int second;

    /**
     * Fields are read in stream order (first, second).
     */
    public IntPair(ExtendedDataInput input) {
        this.first = input.readInt();
        this.second = input.readInt();
    }
}
