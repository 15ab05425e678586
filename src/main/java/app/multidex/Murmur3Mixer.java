/*
 * Applies the MurmurHash3 32-bit key mix: multiply, rotate left 15, multiply.
 */
package app.multidex;

final class Murmur3Mixer {

  static int scramble(int k1) {
    long c1 = 0xcc9e2d51;
    long c2 = 0x1b873593;

    k1 *= c1;
    k1 = Integer.rotateLeft(k1, 15);
    k1 *= c2;

    return k1;
  }
}
