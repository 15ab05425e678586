/*
 * Checks that Adler32Checksum fed in two parts matches java.util.zip.Adler32 run over the whole
 * buffer.
 */
package app.multidex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Random;
import java.util.zip.Adler32;

public class Adler32ChecksumTest {
    @Test
    public void matchesTheJdkOverSeveralUpdates() {
        byte[] data = new byte[10000];
        // The fixed seed 7 makes the data the same on every run.
        new Random(7).nextBytes(data);
        Adler32Checksum checksum = new Adler32Checksum();
        Adler32 expected = new Adler32();

        checksum.update(data, 0, 4500);
        // The split at 4500 tests that the checksum state carries across updates. 4500 plus 5500
        // covers all 10000 bytes.
        checksum.update(data, 4500, 5500);
        expected.update(data);

        assertEquals(expected.getValue(), checksum.getValue());
    }
}
