package app.core;

/**
 * A CharSequence whose characters can also be read as code points.
 */
public interface CodePointSequence extends CharSequence, CodePointSource {
}
