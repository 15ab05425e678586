/*
 * Formats report lines of the form key=value onto a PrintWriter, taking values from arguments or
 * from Android system properties.
 */
package app.multidex;

import android.os.SystemProperties;

import java.io.PrintWriter;

/**
 * Writes "key=value" lines.
 */
final class KeyValueWriter {
    final PrintWriter writer;

    KeyValueWriter(PrintWriter writer) {
        this.writer = writer;
    }

    void write(String key, Object value) {
        this.writeKey(key);
        // println(Object) goes through String.valueOf, so a null value prints as the word null.
        this.writer.println(value);
    }

    /**
     * Leaves the line open for the value.
     */
    void writeKey(String key) {
        this.writer.print(key + "=");
    }

    /**
     * Writes the Android system property of that name, empty when it is not set.
     */
    void write(String name) {
        this.write(name, SystemProperties.get(name));
    }
}
