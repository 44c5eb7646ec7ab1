/*
 * Receives pieces of text; XmlEscaper writes its escaped output into one.
 */
package app.core;

public interface TextSink {

    void write(String s);

}
