/*
 * Static helpers for file, time, stream and array chores used across the package. The quiet
 * helpers swallow IOException so that cleanup cannot hide an earlier failure. writeBytes instead
 * rethrows the IOException as an unchecked exception.
 */
package app.multidex;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipFile;

final class FileUtils {
    private FileUtils() {
    }

    /**
     * Milliseconds since the epoch.
     */
    static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The current time as a file name, for example 20261216-051151-123.
     */
    static String timestampName() {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe.
        // Locale.US keeps the digits ASCII on every device.
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
    }

    static void printStackTrace(Throwable th, PrintWriter writer) {
        th.printStackTrace(writer);
    }

    /**
     * A null argument is ignored, and so is a failure.
     */
    static void flushQuietly(Flushable flushable) {
        try {
            if (flushable != null) {
                flushable.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * A null argument is ignored, and so is a failure.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    static File[] concat(File[] first, File[] second) {
        // The cast holds because concatArrays builds its result with the component type of first,
        // which is File here.
        return (File[]) concatArrays(first, second);
    }

    /**
     * A new array of first's component type: first's elements, then second's. A null second
     * counts as empty.
     */
    static Object concatArrays(Object first, Object second) {
        // first must be a non-null array, because Array.getLength throws for null or for a
        // non-array.
        int firstLength = Array.getLength(first);
        int secondLength = second == null ? 0 : Array.getLength(second);
        // Using first's component type instead of Object keeps the result castable back to its
        // array type. Lengths 2 and 3 give an array of 5.
        Object result = Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        System.arraycopy(first, 0, result, 0, firstLength);
        if (secondLength > 0) {
            System.arraycopy(second, 0, result, firstLength, secondLength);
        }
        return result;
    }

    static void deleteFiles(File[] files) {
        for (File file : files) {
            // Each file is tried in turn, even when an earlier one could not be deleted.
            file.delete();
        }
    }

    /**
     * True when the file opens as a zip.
     */
    static boolean isValidZip(File file) {
        try {
            // Opening a zip reads its central directory, so a missing or truncated file fails
            // here. A zip that opens is closed at once.
            new ZipFile(file).close();
            return true;
        } catch (IOException exc) {
            return false;
        }
    }

    static void writeBytes(byte[] bytes, File file) {
        // try-with-resources closes the stream even when write fails. An existing file is
        // overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }
}
