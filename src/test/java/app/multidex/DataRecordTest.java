/*
 * Checks that records built over one data reader take its values in the order they were written,
 * and that the reader refuses a read past its last value.
 */
package app.multidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRecordTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void recordsReadTheirFieldsInStreamOrder() throws Exception {
        MultiDexInstaller installer = TestApk.install(new TestApk("").data(4, "label", "name", 3, 5, 6).depot(temp.getRoot()));

        // The second pass only succeeds if each getDataReader(4) call starts again from the first
        // value rather than handing back the reader the first pass drained.
        for (int pass = 0; pass < 2; pass++) {
            ExtendedDataInput reader = installer.getDataReader(4);
            EntryRecord record = new EntryRecord(reader);
            IntPair pair = new IntPair(reader);
            assertEquals("label", record.label);
            assertEquals("name", record.name);
            assertEquals(3, record.version);
            assertEquals(5, pair.first);
            assertEquals(6, pair.second);
            // Data file 4 holds exactly two strings and three ints, so once the record and the
            // pair have taken all five, another readInt must throw IllegalStateException.
            try {
                reader.readInt();
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }
}
