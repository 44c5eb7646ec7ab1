/*
 * Receives the lists of resolved entries that ImportTask passes on.
 */
package app.core;

import java.io.IOException;
import java.util.List;

interface ResultSink {
    void accept(List aRef) throws IOException;
}
