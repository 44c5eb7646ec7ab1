package app.core;

/**
 * Any CharSequence, read as code points. Buffers unwrap it and append the chars themselves.
 */
public final class CharSequenceWrapper implements CodePointSequence {

    public final CharSequence wrapped;

    public CharSequenceWrapper(CharSequence wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final int length() {
        return this.wrapped.length();
    }

    @Override
    public final char charAt(int index) {
        return this.wrapped.charAt(index);
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        return new CharSequenceWrapper(this.wrapped.subSequence(start, end));
    }

    @Override
    public final int size() {
        return Character.codePointCount(this.wrapped, 0, this.wrapped.length());
    }

    @Override
    public final int get(int index) {
        return Character.codePointAt(this.wrapped, Character.offsetByCodePoints(this.wrapped, 0, index));
    }

    @Override
    public final String toString() {
        return this.wrapped.toString();
    }
}
