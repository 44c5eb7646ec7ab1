package arc.file.matching;

import app.core.ArchiveState;
import app.core.MetadataFinder;
import app.core.XmlElement;
import arc.file.matching.metadata.XsltMetadataTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile's "metadata { ... }" of a construct: the finders that read metadata documents for a
 * matched file (from its name, from files beside it, or literal text), in the order given, and the
 * stylesheets that transform them. The documents become the file's asset metadata. With "merge
 * documents" (failFast) they are merged with the import's own metadata by their merge controls.
 */
public final class ConstructMetadata {

    public boolean enabled;
    public boolean failFast;
    public List processors;
    private List<MetadataFinder> extractors = new ArrayList<>();

    public void addExtractor(MetadataFinder finder) {
        extractors.add(finder);
    }

    /**
     * Sets the state's metadata nodes to the documents found for the file; finders search the
     * folder of a file, or a folder itself.
     */
    public void populate(File file, ArchiveState state) throws Exception {
        if (!enabled) {
            return;
        }
        File folder = file.isDirectory() ? file : file.getParentFile();
        List docs = new ArrayList();
        for (MetadataFinder finder : extractors) {
            List found = finder.findMetadata(file, folder);
            if (found != null) {
                docs.addAll(found);
            }
        }
        if (processors != null) {
            for (Object p : processors) {
                XsltMetadataTransformer processor = (XsltMetadataTransformer) p;
                for (int i = 0; i < docs.size(); i++) {
                    XmlElement doc = (XmlElement) docs.get(i);
                    if (processor.matches(doc)) {
                        XmlElement result = processor.transform(doc);
                        if (processor.enabled) {
                            docs.set(i, result);
                        } else {
                            docs.add(++i, result);
                        }
                    }
                }
            }
        }
        if (!docs.isEmpty()) {
            state.metaNodes = docs;
        }
    }

    /**
     * Reading the metadata of a file failed.
     */
    public static class ConstructMetadataException extends Exception {

        public ConstructMetadataException(File file, Throwable cause) {
            super("Failed to read the metadata of " + file + ": " + cause.getMessage(), cause);
        }
    }
}
