/*
 * Decodes the build description from the data input once, into final fields that other code reads
 * directly.
 */
package app.multidex;

/**
 * The app's build, read from data file 1.
 */
public final class BuildInfo {
    public final String packageName;
    public final int packageCode;
    public final int versionCode;
    public final String versionName;
    public final BuildTime buildTime;
    public final String revision;
    public final String pid;

    /**
     * Fields are read in stream order (packageName, packageCode, versionCode, versionName, build
     * time's stamp and text, revision, pid), so the writer must use the same order.
     */
    public BuildInfo(ExtendedDataInput input) {
        // With ByteArrayDataReader, a stream that ends early throws IllegalStateException here, so
        // no partly read BuildInfo is ever returned.
        this.packageName = input.readUTF();
        this.packageCode = input.readInt();
        this.versionCode = input.readInt();
        this.versionName = input.readUTF();
        // The two build time values sit next to each other in the stream: a long stamp, then its
        // text.
        this.buildTime = new BuildTime(input.readLong(), input.readUTF());
        this.revision = input.readUTF();
        this.pid = input.readUTF();
    }

    /**
     * Holds both the raw stamp and its ready-made text. toString gives the text, so string
     * concatenation shows it as it was written.
     */
    public static final class BuildTime {
        /**
         * Milliseconds since the epoch.
         */
        public final long stamp;
        public final String text;

        BuildTime(long stamp, String text) {
            this.stamp = stamp;
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }
}
