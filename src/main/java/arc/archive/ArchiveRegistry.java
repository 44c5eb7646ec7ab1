package arc.archive;

import app.core.ArchiveIterator;
import app.core.FileArcInput;
import app.core.FileUtils;
import app.core.MimeType;
import app.core.MimeTypeImpl;
import app.core.ParameterSet;
import app.core.ArchiveOutput;
import app.core.SeekableInputStream;
import app.core.StringJoiner;
import arc.file.vfs.VirtualNode;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

/**
 * The registry of supported archive types.
 */

public final class ArchiveRegistry {

    /**
     * Parameter name for compression level
     */

    public static String COMPRESSION_LEVEL_KEY = "compression-level";

    /**
     * Nodes registered with the {@link #register} method.
     */

    private static List registeredNodes = new Vector();

    /**
     * Registers an archive handler.
     * 
     * @param node the handler being registered
     */

    public static void register(VirtualNode node) {
        // Duplicates are not rejected; lookups scan in registration order, so the earliest
        // matching node wins.
        registeredNodes.add(node);
    }

    /**
     * Utility method to get node corresponding to a MIME type. Null if not found.
     * 
     * @param type the desired MIME type
     * @return the registered node corresponding to the MIME type
     */

    private static VirtualNode findNodeByType(MimeType type) {

        // A null type yields null rather than an exception.
        if (type == null) {
            return null;
        }

        for (int n = 0; n < registeredNodes.size(); n++) {
            VirtualNode node = (VirtualNode) registeredNodes.get(n);
            String[] names = node.getOptionNames();

            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    // Matching is exact and case-sensitive against the node's option names.
                    if (names[i].equals(type.getName())) {
                        return node;
                    }
                }
            }
        }

        return null;
    }

    public static VirtualNode findNodeByExtension(String ext) {

        // A null or empty extension finds nothing; otherwise the match against parameter names is
        // exact and case-sensitive.
        if (StringJoiner.isNotEmpty(ext)) {
            for (int n = 0; n < registeredNodes.size(); n++) {
                VirtualNode node = (VirtualNode) registeredNodes.get(n);
                String[] exts = node.getParameterNames();

                if (exts != null) {
                    for (int i = 0; i < exts.length; i++) {
                        if (exts[i].equals(ext)) {
                            return node;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * getSupportedTypes: return a list of supported formats, represented by MIME types
     * 
     * @return a list of supported formats, represented by MIME types.
     */

    public static List getSupportedTypes() {
        List result = new Vector();
        for (int n = 0; n < registeredNodes.size(); n++) {
            VirtualNode node = (VirtualNode) registeredNodes.get(n);
            String[] names = node.getOptionNames();

            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    MimeTypeImpl type = new MimeTypeImpl(names[i]);
                    // Each MIME type appears at most once in the result; duplicate detection uses
                    // MimeTypeImpl's equals.
                    if (!result.contains(type)) {
                        result.add(type);
                    }
                }
            }
        }

        return result;
    }

    /**
     * isSupported: determines whether a given archive type is supported
     * 
     * @param type the MIME type
     * @return true if support is available for the named MIME-type
     */

    public static boolean isSupported(MimeType type) {
        return findNodeByType(type) != null;
    }

    /**
     * Creates an input archive of the given type.
     * 
     * @param in the underlying input stream
     * @param archiveType a MIME type that identifies the archive type
     * @return an ArchiveIterator over the archive
     */

    public static ArchiveIterator createInputArchive(SeekableInputStream in, MimeType archiveType) {
        // Every failure, including the assertion and the checked Exception below, leaves through
        // rethrow unchecked.
        try {
            if (in == null) {
                throw new AssertionError("Archive input stream (type=" + archiveType
                        + ") is null. Cannot create input");
            }

            VirtualNode node = findNodeByType(archiveType);
            if (node != null) {
                return node.createInputArchive(in, archiveType, 1);
            }

            throw new Exception("The archive type '" + archiveType.getName()
                    + "' is not supported)");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static ArchiveIterator openArchive(File archive, MimeType type) {
        try {
            VirtualNode node = null;

            if (type != null) {
                node = findNodeByType(type);
                if (node == null) {
                    throw new Exception("The archive type '" + type.getName()
                            + "' is not supported");
                }
            } else {
                String archiveName = archive.getName();
                // The extension is the text after the last dot, so "a.tar.gz" gives "gz".
                int typePos = archiveName.lastIndexOf('.');

                if (typePos == -1) {
                    throw new Exception("Cannot determine type of archive for file "
                            + FileUtils.getNormalizedPath(archive));
                } else {
                    String ext = archiveName.substring(typePos + 1);
                    node = findNodeByExtension(ext);
                    if (node == null) {
                        throw new Exception("The archive for extension '" + ext
                                + "' is not supported");
                    }
                    // With no explicit type, the node's first option name becomes the MIME type
                    // passed to open.
                    type = new MimeTypeImpl(node.getOptionNames()[0]);
                }
            }
            // Container nodes are opened with role 1, others with 0; createInputArchive always
            // passes 1.
            int role =
                    node.isContainer() ? 1
                            : 0;

            return node.createInputArchive(new FileArcInput(archive), type, role);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates an output archive on an output stream.
     * 
     * @param os the stream that receives the archive
     * @param archiveDataContentType a MIME type that identifies the archive type to be written
     * @param flags passed on to the archive handler
     * @param parameters a set of parameters controlling the generation of the output file
     * @return the output archive
     * @throws ArchiveRegistry.ExNotAnArchive If the content type is not recognized
     */

    public static ArchiveOutput createOutputArchive(
            OutputStream os,
            String archiveDataContentType,
            int flags,
            ParameterSet parameters)
            throws ArchiveRegistry.ExNotAnArchive,
        ExInvalidParameterValue,
        ExParameterNotFound,
        ExUnexpectedParameter,
        IOException {
        MimeType archiveContentType = new MimeTypeImpl(archiveDataContentType);
        VirtualNode node = findNodeByType(archiveContentType);

        if (node == null) {
            throw new ArchiveRegistry.ExNotAnArchive(archiveDataContentType);
        }

        // flags and parameters are passed through to the node unchanged.
        return node.createOutputArchive(os, flags, null, parameters);
    }

    /**
     * Rethrows any exception without declaring it.
     */

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable propagates without being declared; callers
        // write "throw rethrow(...)" so the compiler sees a throw, and the return is never
        // reached.
        throw (T) thrown;
    }

    /**
     * The input data was not an archive (or not recognized as such)
     */

    public final static class ExNotAnArchive extends Throwable {

        /**
         * Supported type names are joined with ", "; the result is an empty string when none are
         * registered.
         */
        private static String getSupportedTypeNames() {
            String xx = null;
            List types = ArchiveRegistry.getSupportedTypes();
            for (int i = 0; i < types.size(); i++) {
                if (xx == null) {
                    xx = ((MimeType) types.get(i)).getName();
                } else {
                    xx += ", " + ((MimeType) types.get(i)).getName();
                }
            }

            return xx == null ? "" : xx;
        }

        public ExNotAnArchive(String mimeType) {
            // The list of names reflects the registry at the moment the exception is constructed.
            super("Cannot read MIME type " + mimeType + " as an archive. Expected one of [" + getSupportedTypeNames() + "]");
        }
    }
}
