package app.core;

/**
 * A range of a char array as a CharSequence. The array is shared, not copied.
 */
public final class CharArraySlice implements CharSequence {

    private final char[] array;
    private final int offset;
    private final int count;

    public CharArraySlice(char[] array, int start, int length) {
        this.array = array;
        this.offset = start;
        this.count = length;
    }

    @Override
    public final int length() {
        return this.count;
    }

    @Override
    public final char charAt(int index) {
        return this.array[this.offset + index];
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        return new CharArraySlice(this.array, this.offset + start, end - start);
    }

    /**
     * Copies the chars into dest, starting at destOffset.
     */
    public final void copyTo(char[] dest, int destOffset) {
        System.arraycopy(this.array, this.offset, dest, destOffset, this.count);
    }

    @Override
    public final String toString() {
        return new String(this.array, this.offset, this.count);
    }
}
