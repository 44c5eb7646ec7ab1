package app.core;

/**
 * Text read as Unicode code points, by position.
 */
public interface CodePointSource {

    int size();

    int get(int index);
}
