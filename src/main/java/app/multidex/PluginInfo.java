/*
 * Pairs a plug-in with its PathClassLoader, which is the only state it keeps.
 */
package app.multidex;

import dalvik.system.PathClassLoader;

/**
 * A plug-in as SecondaryDexInjector sees it: the class loader that its native library folders go
 * into.
 */
public final class PluginInfo {
    public final PathClassLoader classLoader;

    public PluginInfo(PathClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
