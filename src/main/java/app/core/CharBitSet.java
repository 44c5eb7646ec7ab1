/*
 * Stores a set of chars as bits in two longs, chars below 64 in low and the rest in high. Each
 * method changes the bits in place and returns this, so calls can be chained.
 */
package app.core;

public final class CharBitSet {
    long low;
    long high;

    public final CharBitSet setChars(String chars) {
        for (int i = 0, l = chars.length(); i < l; ++i) {
            char c = chars.charAt(i);
            if (c < 64) {
                low |= (1L << c);
            }
            else {
                // Java uses only the low six bits of a long shift count, so char 65 ('A') sets bit
                // 1 of high.
                high |= (1L << c);
            }
        }

        return this;
    }

    public final CharBitSet clearChars(String chars) {
        for (int i = 0, l = chars.length(); i < l; ++i) {
            char c = chars.charAt(i);
            if (c < 64) {
                low &= ~(1L << c);
            } else {
                high &= ~(1L << c);
            }
        }

        return this;
    }

    public final CharBitSet setRange(int min, int max) {
        int i;
        // The first loop fills low up to bit 63, and i carries on into the while loop for the
        // rest, so a range of 60..70 touches both words.
        for (i = min; i <= Math.min(max, 63); ++i) {
            low |= (1L << i);
        }
        while (i <= max) {
            high |= (1L << i);
            ++i;
        }

        return this;
    }


}
