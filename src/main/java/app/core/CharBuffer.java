package app.core;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * A growable buffer of characters that can be used as a mutable
 * {@link CharSequence}.
 */
public final class CharBuffer implements CharAppendable {
        /**
         * Only the first count chars are content; slots from count up to buffer.length are spare
         * capacity and may hold stale chars.
         */
        public char[] buffer;

        public int count = 0;

        public CharBuffer(int initialSize) {
            this.buffer = new char[initialSize];
        }

        /**
         * Capacity starts equal to the sequence length, so this first append fills the array
         * without growing it.
         */
        public CharBuffer(CharSequence s) {
            this(s.length());
            append(s);
        }

        public void append2(String s) {
            final int length = s.length();
            // Room must be reserved before getChars, which writes starting at offset count.
            ensureCapacity(length);

            s.getChars(0, length, buffer, count);
            count += length;
        }

        public void appendBuffer(CharBuffer buf) {
            final int length = buf.length();
            ensureCapacity(length);

            buf.getChars(0, length, buffer, count);
            count += length;
        }

        @Override
        public void append(CharSequence s) {
            // The loop exists only so a CharSequenceWrapper can be unwrapped and dispatched again;
            // every other branch ends at the break.
            for (;;) {
                final int length = s.length();
                ensureCapacity(length);

                if (s instanceof CharArraySlice) {
                    CharArraySlice a = (CharArraySlice) s;
                    a.copyTo(buffer, count);
                    count += length;
                } else if (s instanceof String) {
                    String a = (String) s;
                    a.getChars(0, length, buffer, count);
                    count += length;
                } else if(s instanceof CharBuffer) {
                    CharBuffer b = (CharBuffer) s;
                    b.getChars(0, length, buffer, count);
                    count += length;
                } else if(s instanceof AppendSource) {
                    AppendSource a = (AppendSource) s;
                    // The source writes through this buffer's own append methods, so count is
                    // advanced there, not here.
                    a.appendTo(this);
                } else if(s instanceof CharSequenceWrapper) {
                    CharSequenceWrapper w = (CharSequenceWrapper) s;
                    s = w.wrapped;
                    continue;
                } else if(s instanceof CodePointSequence) {
                    // Each code point above 0xffff becomes two chars; appendCodePoint reserves its
                    // own room for them.
                    final CodePointSequence ir = (CodePointSequence)s;
                    for (int i = 0; i < ir.size(); i++) {
                        appendCodePoint(ir.get(i));
                    }
                } else { // fallback
                        s.toString().getChars(0, length, buffer, count);
                        count += length;
                }

                break;
            }
        }

        public void appendRange(char[] chars, int start, int len) {
            ensureCapacity(len);
            System.arraycopy(chars, start, buffer, count, len);
            count += len;
        }

        public void appendChars(char[] chars) {
            final int length = chars.length;
            ensureCapacity(length);

            System.arraycopy(chars, 0, buffer, count, length);
            count += length;
        }

        public void appendChar(char ch) {
            ensureCapacity(1);
            buffer[count++] = ch;
        }

        public void appendCodePoint(int cp) {
            // Code points above 0xffff take two chars, high surrogate before low.
            if (cp > 0xffff) {
                appendChar(CharUtil.highSurrogate(cp));
                appendChar(CharUtil.lowSurrogate(cp));
            } else {
                appendChar((char) cp);
            }
        }

        public void appendCodePoints(CodePointSource cpl) {
            // A wrapped CharSequence is appended as plain chars rather than one code point at a
            // time.
            if(cpl instanceof CharSequenceWrapper) {
                append(((CharSequenceWrapper)cpl).wrapped);
            } else {
                for (int i = 0; i < cpl.size(); i++) {
                    appendCodePoint(cpl.get(i));
                }
            }
        }

        public void prependCodePoint(int cp) {
            // The low surrogate is prepended first so the high surrogate ends up in front, keeping
            // the pair in order.
            if (cp > 0xffff) {
                prependChar(CharUtil.lowSurrogate(cp));
                prependChar(CharUtil.highSurrogate(cp));
            } else {
                prependChar((char) cp);
            }
        }

        @Override
        public int length() {
            return count;
        }

        public boolean isEmpty() {
            return count == 0;
        }

        @Override
        public char charAt(int index) {
            // A negative index is not checked here; the array access then throws
            // ArrayIndexOutOfBoundsException.
            if (index >= count) {
                throw new IndexOutOfBoundsException(Integer.toString(index));
            }
            return buffer[index];
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new CharArraySlice(buffer, start, end-start);
        }

        
        /**
         * Copies chars [begin, end) into dst from dstBegin; end may not exceed count.
         */
        public void getChars(int begin, int end, char[] dst, int dstBegin) {
            if (begin < 0) {
                throw new StringIndexOutOfBoundsException(begin);
            }
            if (end > count) {
                throw new StringIndexOutOfBoundsException(end);
            }
            if (begin > end) {
                throw new StringIndexOutOfBoundsException(end - begin);
            }
            System.arraycopy(buffer, begin, dst, dstBegin, end - begin);
        }

        public int indexOf(char ch) {
            for (int i = 0; i < count; i++) {
                if (buffer[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public String toString() {
            // trimToSize may replace the backing array, so converting to a String can reallocate.
            trimToSize();
            return new String(buffer, 0, count);
        }

        @Override
        public boolean equals(Object obj) {
            // Equal to any CharSequence with the same characters, compared through their String
            // forms.
            if (!(obj instanceof CharSequence)) {
                return false;
            }
            return toString().equals(obj.toString());
        }

        @Override
        public int hashCode() {
            // Same formula as String.hashCode over the first count chars, e.g. "ab" gives 31*97 +
            // 98 = 3105.
            int hash = 0;
            for (int i = 0; i < count; i++) {
                hash = 31 * hash + buffer[i];
            }
            return hash;
        }

        /**
         * Update the character at a specified position.
         * 
         * @param index
         *        the index of the character to be replaced
         * @param ch
         *        the new character
         */
        public void setCharAt(int index, char ch) {
            if (index < 0 || index > count) {
                throw new IndexOutOfBoundsException(Integer.toString(index));
            }
            buffer[index] = ch;
        }

        /**
         * Insert a character at a specified position in the buffer
         * 
         * @param index
         *        the position at which the character is to be inserted
         * @param ch
         *        the character to be inserted
         */
        public void insertChar(int index, char ch) {
            if (index < 0 || index > count) {
                throw new IndexOutOfBoundsException(Integer.toString(index));
            }
            // Room is reserved before the shift so the tail moved to index + 1 still fits.
            ensureCapacity(1);
            System.arraycopy(buffer, index, buffer, index + 1, count - index);
            count++;
            buffer[index] = ch;
        }

        /**
         * Insert a character at a specified position in the buffer
         * 
         * @param index
         *        the position at which the character is to be inserted
         * @param codePoint
         *        the character to be inserted
         */
        public void insertCodePoint(int index, int codePoint) {
            if (index < 0 || index > count) {
                throw new IndexOutOfBoundsException(Integer.toString(index));
            }
            // A supplementary code point needs two slots, so the tail moves right by two.
            if (codePoint > 0xffff) {
                ensureCapacity(2);
                System.arraycopy(buffer, index, buffer, index + 2, count - index);
                count += 2;
                buffer[index] = CharUtil.highSurrogate(codePoint);
                buffer[index + 1] = CharUtil.lowSurrogate(codePoint);
            } else {
                ensureCapacity(1);
                System.arraycopy(buffer, index, buffer, index + 1, count - index);
                count++;
                buffer[index] = (char) codePoint;
            }
        }

        /**
         * Delete the character at a specified position in the buffer
         * 
         * @param index
         *        the position of the character to be deleted
         */
        public void deleteCharAt(int index) {
            if (index < 0 || index >= count) {
                throw new IndexOutOfBoundsException(Integer.toString(index));
            }
            // count is lowered first so the left shift copies count - index chars over the deleted
            // slot.
            count--;
            System.arraycopy(buffer, index + 1, buffer, index, count - index);
        }

        private void prependChar(char c) {
            // Always allocates a new array one char larger; any spare capacity stays at the end.
            char[] n2 = new char[buffer.length + 1];
            System.arraycopy(buffer, 0, n2, 1, count);
            n2[0] = c;
            count++;
            buffer = n2;

        }

        
        public void prepend(CharSequence sequence) {
            int l = sequence.length();
            // Existing content moves right by l and the sequence fills positions 0 to l - 1; spare
            // capacity is kept.
            char[] n2 = new char[buffer.length + l];
            System.arraycopy(buffer, 0, n2, l, count);
            for (int i = 0; i < l; i++) {
                n2[i] = sequence.charAt(i);
            }
            count += l;
            buffer = n2;
        }

        /**
         * Prepend padding made of the same character repeated to the front
         * part of the string
         * 
         * @param ch
         *        the character to be replicated
         * @param count
         *        the number of characters to be left-padded
         */
        public void prependPadding(char ch, int count) {
            // Zero or negative counts change nothing. The parameter shadows the field, hence
            // this.count.
            if (count > 0) {
                char[] n2 = new char[this.buffer.length + count];
                System.arraycopy(this.buffer, 0, n2, count, this.count);
                Arrays.fill(n2, 0, count, ch);
                this.count += count;
                this.buffer = n2;
            }
        }

        /**
         * Set the length. Truncates the buffer if the new length is less than the
         * old length; a negative length or one greater than the old length is
         * ignored.
         * 
         * @param newLength
         *        the required length
         */
        @Override
        public void setLength(int newLength) {
            // Only shrinks; the array is kept, so the dropped chars remain as spare capacity.
            if (newLength < 0 || newLength > count) {
                return;
            }
            count = newLength;
        }

        /**
         * Ensure that there is room for at least the given number of further
         * characters, growing the array if needed.
         * 
         * @param additionalCapacity
         *        the minimum additional capacity required
         */
        public void ensureCapacity(int additionalCapacity) {
            if (count + additionalCapacity > buffer.length) {
                // Doubles the array, or reserves twice the request if doubling is too small. E.g.
                // length 16, count 10, request 30: 32 < 40, so capacity becomes 10 + 60 = 70.
                int newCapacity = buffer.length << 1;
                if (newCapacity < count + additionalCapacity) {
                    newCapacity = count + (additionalCapacity << 1);
                }
                buffer = Arrays.copyOf(buffer, newCapacity);
            }
        }

        private static int ABSOLUTE_SPARE_CAPACITY = 20;
        private static int ABSOLUTE_SPARE_CAPACITY_SIZE = 256;

        /**
         * Trim to size, if the buffer is larger than the content by a certain point.
         * 
         * @return {@code this}
         */
        public CharBuffer trimToSize() {
            // Trims when spare exceeds 256, or when the array is over twice the content and spare
            // exceeds 20. E.g. length 100, count 40 shrinks to 40; length 30, count 14 is kept (16
            // spare).
            if (((buffer.length - count) > ABSOLUTE_SPARE_CAPACITY_SIZE)
                    || ((buffer.length > (count << 1)) && ((buffer.length - count) > ABSOLUTE_SPARE_CAPACITY))) {
                buffer = Arrays.copyOf(buffer, count);
            }
            return this;
        }

        public void writeTo(Writer writer) throws IOException {
            // Writes only the first count chars, never the spare capacity.
            writer.write(buffer, 0, count);
        }

}
