package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The :in and :out arguments of one service command: the inputs in order, and the outputs, of
 * which the n-th receives the n-th output of the call.
 */
final class OutputCollection implements OutputSink {

    List records = null;
    OutputSink sink = null;
    private final List<OutputSink> sinks = new ArrayList<>();
    private int next = 0;

    final void add(NamedStream input) {
        if (this.records == null) {
            this.records = new ArrayList();
        }
        this.records.add(input);
    }

    final void add(OutputSink output) {
        addSink(output);
    }

    final void addSink(OutputSink output) {
        this.sinks.add(output);
        this.sink = this;
    }

    @Override
    public final void copyTo(SeekableInputStream in, String type) throws IOException {
        if (this.next < this.sinks.size()) {
            this.sinks.get(this.next++).copyTo(in, type);
        }
    }

    @Override
    public final int getConcurrency() {
        return this.sinks.size();
    }

    @Override
    public final int getCount() {
        return this.sinks.size();
    }

    @Override
    public final void close() {
        if (this.records != null) {
            for (Object r : this.records) {
                ((NamedStream) r).close();
            }
        }
        for (OutputSink s : this.sinks) {
            s.close();
        }
    }
}
