/*
 * Reads one record from the input in a fixed order: label and name as UTF strings, then version as
 * an int.
 */
package app.multidex;

public final class EntryRecord {
    public final String label;
    public final String name;
    public final int version;

    public EntryRecord(ExtendedDataInput input) {
        this.label = input.readUTF();
        this.name = input.readUTF();
        this.version = input.readInt();
    }
}
