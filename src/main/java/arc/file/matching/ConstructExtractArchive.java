package arc.file.matching;

import app.core.ArchiveEntry2;
import app.core.ArchiveIterator;
import app.core.FileUtils;
import app.core.FunctionRegistry;
import app.core.VariableScope;
import arc.archive.ArchiveRegistry;
import arc.function.parser.FunctionCompiler;

import java.io.File;
import java.io.IOException;

/**
 * The profile's "extract archive { ... }" of a construct: a matched file that is an archive of a
 * known format is extracted into a folder beside it, which the walk then visits. The folder is
 * named after the archive without its extension ("directory filename", the default), by a
 * function of source.name and source.path ("directory function"), or literally ("directory
 * literal"). An existing folder is left alone unless "ignore existing directory"; "ignore top
 * directory" drops the first folder of every entry path; "include empty directories" makes the
 * folders of directory entries too.
 */
public final class ConstructExtractArchive {

    public enum NameType {
        FILENAME, FUNCTION, LITERAL
    }

    private boolean matched;
    private boolean ignoreExisting;
    private boolean keepTop;
    private boolean includeEmptyDirs;
    private NameType nameType;
    private String argument;

    public ConstructExtractArchive(boolean matched, boolean ignoreExisting, boolean keepTop, boolean includeEmptyDirs,
            NameType nameType, String argument) {
        this.matched = matched;
        this.ignoreExisting = ignoreExisting;
        this.keepTop = keepTop;
        this.includeEmptyDirs = includeEmptyDirs;
        this.nameType = nameType;
        this.argument = argument;
    }

    public void reset() {
        matched = false;
    }

    /**
     * Whether the file is an archive of a registered format, by the text after its last dot.
     */
    public boolean matches(File file) {
        int dot = file.getName().lastIndexOf('.');
        matched = file.isFile() && dot != -1 && ArchiveRegistry.findNodeByExtension(file.getName().substring(dot + 1)) != null;
        return matched;
    }

    /**
     * Extracts the archive that matches last found; returns the new folder, or null when the
     * folder was there before (it is then visited as it is).
     */
    public File extract(File archive) throws IOException {
        if (!matched) {
            return null;
        }
        File dir = new File(archive.getAbsoluteFile().getParentFile(), folderName(archive));
        boolean existed = dir.exists();
        if (existed && !ignoreExisting) {
            return null;
        }
        FileUtils.createDirectories(dir);
        ArchiveIterator it = ArchiveRegistry.openArchive(archive, null);
        try {
            ArchiveEntry2.extractArchive(it, dir, keepTop, includeEmptyDirs, true, false, null, false);
        } finally {
            it.close();
        }
        return existed ? null : dir;
    }

    private String folderName(File archive) throws IOException {
        switch (nameType) {
            case LITERAL:
                return argument;
            case FUNCTION:
                VariableScope scope = new VariableScope();
                scope.set("source.name", archive.getName());
                scope.set("source.path", FileUtils.getNormalizedPath(archive));
                VariableScope previous = VariableScope.setCurrent(scope);
                try {
                    return String.valueOf(FunctionCompiler.parse(argument, FunctionRegistry.createResolver()).evaluate());
                } catch (Exception e) {
                    throw new IOException("Cannot name the folder of " + archive + ": " + e.getMessage(), e);
                } finally {
                    VariableScope.setCurrent(previous);
                }
            default:
                return FileUtils.stripExtension(archive.getName());
        }
    }
}
