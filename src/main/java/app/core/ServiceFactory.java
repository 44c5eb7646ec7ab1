/*
 * Builds an XmlElement from a definition writer, an inner marker and label, and either one named
 * content stream or a list of items, writing to an output sink with a type cast.
 */
package app.core;

import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.util.List;

public interface ServiceFactory {

    public abstract XmlElement createWithContent(XmlDocDefnWriter xmldocdefnwriter, String innerMarker, String innerLabel, NamedStream content, OutputSink outStream, TypeCast cast);

    public abstract XmlElement createWithList(XmlDocDefnWriter xmldocdefnwriter, String innerMarker, String innerLabel, List items, OutputSink outStream, TypeCast cast);
}
