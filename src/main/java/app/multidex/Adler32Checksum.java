/*
 * Computes an Adler-32 checksum incrementally: each update folds bytes into the low sum a and high
 * sum b, reducing both modulo 65521 after every chunk of at most 3800 bytes so neither int
 * overflows.
 */
package app.multidex;

public final class Adler32Checksum {
    private int state = 1;

    public final void update(byte[] buffer, int offset, int length) {
        int a = state & 0xFFFF;
        int b = state >>> 16;
        for (int i = length; i > 0; ) {
            int n = i >  3800 ? 3800 : i;
            i -= n;
            while ((--n) >= 0) {
                a += (buffer[offset] & 0xFF);
                b += a;
                ++offset;
            }
            a %= 65521;
            b %= 65521;
        }
        state = b << 16 | a;
    }

    public final long getValue() {
        return state & 0xFFFFFFFFL;
    }
}
