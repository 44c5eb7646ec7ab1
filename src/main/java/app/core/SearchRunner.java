/*
 * Runs the registered searchers for a source file and gathers the metadata they find as XML
 * elements. Searchers run in registration order. Each existing, non-empty file a searcher returns
 * is read by that searcher's reader, or parsed as XML by parseMetadata when it has none. Null
 * results are dropped.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class SearchRunner implements MetadataFinder {
    private List searchers;
    /**
     * Checked only inside addSearcher, so it must be set before searchers are added to switch on
     * their debug output.
     */
    public boolean debugEnabled = false;

    public final void addSearcher(FileMatchRule lookup) {
        if (searchers == null) {
            searchers = new ArrayList();
        }
        if (debugEnabled) {
            lookup.reset();
        }
        searchers.add(lookup);
    }

    @Override
    public final List findMetadata(File file, File folder) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, IOException, ParserConfigurationException, SAXException {
        // With no searchers the result is null, unlike the empty list returned when searchers ran
        // but found nothing.
        if (searchers == null || searchers.size() == 0) {
            return null;
        }
        ArrayList results = new ArrayList();

        for (FileMatchRule lookup : (List<FileMatchRule>) searchers ) {
            MetadataReader reader = lookup.getReader();
            List list;
            // A null list from a searcher means it found no matches, so it is skipped.
            if ((list = lookup.find(file, folder)) != null) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    XmlElement xmlElement;
                    File found;
                    // Files that no longer exist or have become empty since the search are
                    // skipped.
                    if ((found = (File) iterator.next()).exists() && found.length() > 0L) {
                        if (reader != null) {
                            xmlElement = reader.read(found);
                        } else {
                            // isEnabled decides whether the parsed XML is returned as is or
                            // wrapped in a raw-xml element.
                            xmlElement = parseMetadata(found, lookup.isEnabled());
                        }
                        if (xmlElement != null) {
                            results.add(xmlElement);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Parses a file strictly as XML through BomDetectingReader, given "UTF-8". A parse failure is
     * rethrown as an Exception that names the file path and carries the cause, and the stream is
     * closed in every case. A file that cannot be opened fails before the inner try, so its
     * exception propagates without the path message.
     */
    private static XmlElement parseMetadata(File file, boolean rawXml) {
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                XmlDoc doc = new XmlDoc();
                doc.setStrict(true, true);
                XmlElement xmlElement;
                if ((xmlElement = doc.parse(new BomDetectingReader(stream, "UTF-8"))) == null) {
                    return null;
                } else if (rawXml) {
                    return xmlElement;
                } else {
                    XmlElement wrapper = new XmlElement("raw-xml");
                    wrapper.addChild(xmlElement);
                    return wrapper;
                }
            } catch (Throwable e) {
                throw new Exception(new StringBuilder().append("XmlDoc Error parsing XML from metadata file ").append('\'')
                        .append(FileUtils.getNormalizedPath(file)).append('\'').toString(), e);
            } finally {
                stream.close();
            }
        } catch (Throwable thrown) {
            // The RuntimeException return type lets this be written as a throw statement, so the
            // compiler sees that the method never falls through.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes
        // through this erased, unchecked cast. The original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
