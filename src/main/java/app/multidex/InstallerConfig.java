/*
 * Holds the one setting read from the data input, a single modified-UTF string.
 */
package app.multidex;

/**
 * The install's settings, read from data file 2.
 */
public final class InstallerConfig {
    /**
     * Class name of the crash screen, empty for none.
     */
    public final String crashActivity;

    public InstallerConfig(ExtendedDataInput input) {
        this.crashActivity = input.readUTF();
    }
}
