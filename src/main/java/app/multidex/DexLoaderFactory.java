package app.multidex;

/**
 * The type of what loads a dex file. Declares no members.
 */
interface DexLoaderFactory {
}
