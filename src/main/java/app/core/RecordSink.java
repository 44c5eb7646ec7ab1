package app.core;

/**
 * A handler for a protocol prefix of the input and output arguments ("proto:...").
 */
public interface RecordSink {
    NamedStream getRecord();

    OutputSink getSink();
}
