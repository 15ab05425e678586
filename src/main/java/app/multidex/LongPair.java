/*
 * Mutable holder for two long values, accessed directly by field.
 */
package app.multidex;

final class LongPair {
    long first;
    long second;
}
