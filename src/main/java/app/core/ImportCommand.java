/*
 * Implements the shell's import command by turning raw arguments into a configured AssetImporter,
 * handing it to the injected runner, and printing a count summary. parseArgs reads options until
 * the first argument that does not begin with '-', which names the file or directory. Any
 * arguments after that are built into a 'meta' XML element that is passed to the import options.
 * Options are range-checked as they are read and cross-checked after the loop. They are then
 * copied into an ImportOptions and into a ConstructGroup, which comes either from a local profile
 * file or from defaults. execute parses first, so a rejected argument stops the command before any
 * import runs.
 */
package app.core;

import arc.file.matching.ArchiveFormat;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.util.CsumMismatchException;
import arc.shell.Shell;
import arc.shell.ShellSyntax;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no per-call state beyond the injected runner, so each execute call builds a fresh importer
 * from its own arguments.
 */
public final class ImportCommand implements Command2 {
    /**
     * Receives each AssetImporter built by parseArgs. execute casts its run result to
     * XmlNameStats, so the runner must return that type.
     */
    private final PingOperationRunner importer;

    /**
     * Stores the runner that execute uses for every import.
     */
    public ImportCommand(PingOperationRunner importer) {
        this.importer = importer;
    }
    
    @Override
    public final void printUsage(PrintStream s) {
        s.println("import: ");
        s.println("\tsynopsis:");
          s.println("\t\tImports one or more files using a specified profile.");
            s.println();
            s.println("\tusage:");
            // The file argument ends option parsing; anything after it is read as <meta>
            // arguments.
            s.println("\t\timport [<args>] < file> [<create-args>]");
            s.println();
            s.println("\targuments:");
            s.println("\t\t-archive [<type>:]<level>\n" + "\t\t\t[optional] If specified, the given file/directory will be"
                    + " packaged as an archive (of the specified type) at the given"
                    + " compression level. If no type is specified, defaults to AAR. "
                    + "\n\t\t\t-archive cannot be specified if using a profile. "
                    + "Type is one of: [aar,zip,tar,tar.gz]. Level in the range [0..9].");
            s.println("\t\t-analyze <true|false>\n" + 
                    "\t\t\t[optional] Used to control whether content analysis is " + 
                    "enabled or not. Defaults to 'true'.");

            s.println("\t\t-lp <local profile>\n" + "\t\t\t[optional] A local profile (file) containing a specification for importation.");
            s.println("\t\t-mode [test|live]\n" + 
                    "\t\t\t[optional] Is this a test or a live import? Test import can be used to check whether a profile is correct. Defaults to 'live'.");
            s.println("\t\t-ncsr <nb>\n" + 
                    "\t\t\t[optional] The number of concurrent server requests. A number in the range [1,"
                    + "infinity].\n" + 
                    "\t\t\tDefaults to 2. Concurrent requests can increase performance"
                    + " as data is uploaded parallel to request processing.");
            s.println("\t\t-name <name>\n" + 
                    "\t\t\t[optional] If importing as an archive, then the default name is the name of the file/directory.\n" + 
                    "\t\t\tThe name of the asset may be explicity set using the -name argument.");
            s.println("\t\t-namespace <namespace>\n" + 
                    "\t\t\t[optional] The asset namespace to import into. Defaults to the root.");
            s.println("\t\t-onerror [abort|continue]\n" + "\t\t\t[optional] If there is an importation error, what should happen? Defaults to 'abort'.");
            s.println("\t\t-onlocalerror [abort|continue]\n" + 
                    "\t\t\t[optional] If there is an error accessing or opening a local file (e.g. permissions, etc), what should happen? Defaults to 'abort'.");
            s.println("\t\t-task-name <task name>\n" + 
                    "\t\t\t[optional] Specifies the custom name for the task that monitors the progress of "
                    + "the import. User may track the progress of the task by using "
                    + "server.task.named.describe :name <task name>.");
            s.println("\t\t-task-remove-after <hours>\n" + 
                    "\t\t\t[optional] Used to specify how many hours after the import is "
                    + "complete do we want the monitoring task to be removed from the system. "
                    + "Defaults to '0' hours, i.e. now.");
            s.println("\t\t-task-batch-size <batch size>\n" + 
                    "\t\t\t[optional] When used task that monitors the progress of the import " + 
                    "will update the progress after 'task-batch-size' of work units were completed. " + 
                    "Defaults to '100' work units.");
            s.println("\t\t-task-count-files <true|false>\n" + 
                    "\t\t\t[optional] Specifies if the files (and file sizes) should be counted before the " + 
                    "import begins. This is used by task that tracks the progress of the import so that it can " + 
                    "know total number of work units (file transfers and/or bytes transferred). Defaults to 'false'.");
            s.println("\t\t-task-report-bytes <true|false>\n" + 
                    "\t\t\t[optional] Specifies if the task should include bytes transferred as well when updating " + 
                    "progress, not just files transferred. If set to true, bytes transferred will be reported " + 
                    "once every second. Defaults to 'false'.");
            s.println("\t\t-qtime <secs>\n" + "\t\t\t[optional] Specifies the minimum time (in seconds) a file (or directory) must be quiescent before it will be imported. Defaults to 0.");
            s.println("\t\t-variable <name>=<value>\n" + "\t\t\t[optional] If set adds a consumer service variable to be passed through to consumers.");
            s.println("\t\t-verbose [true|false]\n" + "\t\t\t[optional] If set to true, will display those files being consumed. Defaults to false.");            
            s.println("\t\t-parent <parent id>\n" + 
                    "\t\t\t[optional] Specifies the asset id of the parent collection asset. If " + 
                    "specified all assets created by the import will be added to the collection " + 
                    "with the specified asset id.");
            s.println("\t\t-parent-path <parent path>\n" + 
                    "\t\t\t[optional] Specifies the path to a parent collection asset. If " + 
                    "specified all assets created by the import will be added to the collection " + 
                    "with the specified path. Ignored if -parent is set.");
            s.println("\t\t-create-parent [true|false]\n" + 
                    "\t\t\t[optional] If set to true, new collection asset will be created in the specified " + 
                    "namespace. This collection will be used as a parent to all imported assets. "
                    + "This option is ignored if -parent is set.");
            s.println("\t\t-parent-name <name>\n" + 
                    "\t\t\t[optional] The name of the parent collection asset may be explicity "
                    + "set using the -parent-name argument. "
                    + "Only used when -create-parent set to true. Ignored if "
                    + "-parent or -parent-path is set.");
            s.println("\t\t-parent-namespace <namespace>\n" + 
                    "\t\t\t[optional] The namespace where parent asset should be created. " + 
                    "Defaults to the value of -namespace if used, otherwise root. Only " +
                    "used when -create-parent set to true.");
            s.println("\t\t-import-empty-folders [true|false]\n" + 
                    "\t\t\t[optional] Specifies whether or not should empty folders be imported. " + 
                    "If set to true, namespaces will be created for empty folders. Defaults to " + 
                    "false.");
            s.println("\t\t-validate-csum [true|false]\n" + 
                    "\t\t\t[optional] Specifies whether or not asset checksums should be validated " +
                    "after importing. Defaults to false.");
            s.println("\t\t< file>\n" + "\t\t\t" + "File or directory to import.");
            s.println("\t\t<meta>\n" + "\t\t\t" + "[optional] Common metadata for all of the created assets.");
    }

    /**
     * Builds a ready-to-run AssetImporter in three stages: an option loop, cross-option
     * validation, then assembly of the compiler, the import options and the listener wiring. Each
     * failure is thrown as a plain Exception, or a Throwable for the create-parent case, with a
     * message naming the bad argument. Nothing is imported here.
     */
    private static AssetImporter parseArgs(String[] args)
            throws Throwable {
        // These starting values act as the defaults when an option is absent; for these options
        // they match the defaults printed by printUsage.
        File localFile = null;
        File localProfile = null;
        String namespace = null;
        int ncsr = 2;
        boolean abortOnError = true;
        boolean abortOnLocalError = true;
        boolean testMode = false;
	boolean verbose = false;
        boolean analyze = true;
        // -1 marks that -archive was not given. Later checks test for exactly -1 to tell archive
        // mode from plain mode.
        int archiveLevel = -1;
        // Stays null unless -archive carries a type prefix. Null leaves the archive format of the
        // default options untouched.
        ArchiveFormat archiveFormat = null;
        String name = null;
        // Held in milliseconds once parsed, although -qtime takes seconds.
        long quiescentTime = 0;
        // Created by the first -variable, so it stays null when no variables are given.
        Map attributes = null;
        String taskName = null;
        int removeAfter = 0;
        boolean countFiles = false;
        boolean reportBytes = false;
        int batchSize = 100;
        // Boxed so that null can mean -parent was not given.
        Long parentAssetId = null;
        String parentAssetPath = null;
        boolean createParentAsset = false;
        String parentAssetName = null;
        String parentAssetNamespace = null;
        boolean validateChecksum = false;
        boolean importEmptyFolders = false;

        // i is shared with the metadata step: after the loop it points just past the file
        // argument.
        int i = 0;
        // A null array skips parsing and then fails the missing-file check below.
        if (args != null) {
            while (i < args.length) {
                String arg;
                // The first argument not starting with '-' is taken as the file or directory, and
                // the loop stops there. For example, 'import -mode test data a b' sets test mode,
                // takes data as the file and leaves 'a b' for metadata.
                if ((arg = args[i]).charAt(0) != '-') {
                    localFile = new File(arg);
                    // Incremented before the break because the shared i++ at the end of the loop
                    // is skipped.
                    i++;
                    break;
                } 
                // Each value-taking option advances i to its value, checks that the value exists,
                // and relies on the i++ at the end of the loop to move past it.
                if (arg.equalsIgnoreCase("-archive")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-archive' requires the compression level.");
                    }
                    String s = args[i];
                    int cindex;
                    // An optional type prefix before the first ':' selects the format. For
                    // example, 'tar.gz:9' gives TAR_GZ with level text '9', while '6' alone leaves
                    // the format null.
                    if ((cindex = s.indexOf(':')) != -1) {
                        String afs;
                        if ((afs = s
                                .substring(0, cindex))
                                .equalsIgnoreCase("aar")) {
                            archiveFormat = ArchiveFormat.AAR;
                        } else if (afs
                                .equalsIgnoreCase("zip")) {
                            archiveFormat = ArchiveFormat.ZIP;
                        } else if (afs
                                .equalsIgnoreCase("tar")) {
                            archiveFormat = ArchiveFormat.TAR;
                        } else if (afs
                                .equalsIgnoreCase("tar.gz")) {
                            archiveFormat = ArchiveFormat.TAR_GZ;
                        } else {
                            throw new Exception(
                                    "Argument -archive has invalid archive format: "
                                            + afs);
                        }
                        // Only the text after the colon is kept as the level.
                        s = s.substring(cindex + 1);
                    }

                    // Both the parse failure and the out-of-range error report the whole original
                    // value args[i], type prefix included.
                    String as = s;
                    try {
                        archiveLevel = Integer.parseInt(as);
                    } catch (Throwable throwable) {
                        throw new Exception(
                                "Argument -archive has invalid level. Expected integer in the range [0.."
                                        + 9 + "], found: "
                                        + args[i]);
                    }
                    // The level must be 0 to 9. A parsed level can never be -1, so that value
                    // stays free as the not-set marker.
                    if (archiveLevel < 0 || archiveLevel > 9) {
                        throw new Exception(
                                "Argument -archive has invalid level. Expected integer in the range [0.."
                                        + 9 + "], found: "
                                        + args[i]);
                    }
                } else if (arg.equalsIgnoreCase("-analyze")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-analyze' requires true or false to be specified");
                    }
                    String s;
                    // The values true and false are matched case-sensitively, unlike option names,
                    // which use equalsIgnoreCase.
                    if ((s = args[i]).equals("true")) {
                        analyze = true;
                    } else if (s.equals("false")) {
                        analyze = false;
                    } else {
                        throw new Exception(
                                "Argument '-analyze' must specify true or false, found: "
                                        + s);
                    }
                } else if (arg.equalsIgnoreCase("-lp")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-lp' requires the local profile file to be specified");
                    }
                    // Only the path is recorded here; whether the file exists is checked after the
                    // loop.
                    localProfile = new File(args[i]);
                } else if (arg.equalsIgnoreCase("-namespace")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-namespace' requires the namespace to be specified");
                    }
                    namespace = args[i];
                } else if (arg.equalsIgnoreCase("-name")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-name' requires the name to be specified");
                    }
                    name = args[i];
                } else if (arg.equalsIgnoreCase("-mode")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-mode' requires the mode to be specified");
                    }
                    String mode;
                    // test and live are compared case-sensitively; any other value is rejected.
                    if ((mode = args[i]).equals("test")) {
                        testMode = true;
                    } else if (mode.equals("live")) {
                        testMode = false;
                    } else {
                        throw new Exception(
                                "Argument '-mode' must specify test or live, found: "
                                        + mode);
                    }
                } else if (arg.equalsIgnoreCase("-verbose")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-verbose' requires true or false to be specified");
                    }
                    String s;
                    if ((s = args[i]).equals("true")) {
                        verbose = true;
                    } else if (s.equals("false")) {
                        verbose = false;
                    } else {
                        throw new Exception(
                                "Argument '-verbose' must specify true or false, found: "
                                        + s);
                    }
                } else if (arg.equalsIgnoreCase("-variable")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-variable' requires <name>=<value> to be specified");
                    }
                    int idx;
                    String ns = args[i];
                    // Splits at the first '='. The name is trimmed but the value is kept as typed,
                    // so 'k = a=b' stores name 'k' and value ' a=b'. A repeated name overwrites
                    // the earlier value in the map.
                    if ((idx = ns.indexOf('=')) == -1) {
                        throw new Exception(
                                "Argument '-variable' requires <name>=<value> to be specified");
                    }
                    String name2 = ns.substring(0, idx).trim();
                    String value = ns.substring(idx + 1);
                    if (attributes == null) {
                        attributes = new HashMap();
                    }
                    attributes.put(name2, value);
                } else if (arg.equalsIgnoreCase("-ncsr")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-ncsr' requires the number to be specified");
                    }
                    String ncsrs = args[i];
                    try {
                        // The parsed value must also be at least 1, so 0 and negatives are
                        // rejected by the check below.
                        ncsr = IntegerType
                                .parseValue(ncsrs);
                    } catch (Throwable t) {
                        throw new Exception(
                                "Argument for '-ncsr' must be an integer. Found: "
                                        + ncsrs);
                    }
                    if (ncsr <= 0) {
                        throw new Exception(
                                "Argument for '-ncsr' must be an integer in the range [1,"
                                        + "infinity"
                                        + "]. Found: "
                                        + ncsrs);
                    }
                } else if (arg.equalsIgnoreCase("-onerror")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-onerror' requires the action to be specified.");
                    }
                    String aborton;
                    // The onerror and onlocalerror values are matched ignoring case, so ABORT and
                    // Continue are accepted.
                    if ((aborton = args[i])
                            .equalsIgnoreCase("abort")) {
                        abortOnError = true;
                    } else if (
                            aborton.equalsIgnoreCase("continue")) {
                        abortOnError = false;
                    } else {
                        throw new Exception(
                                "Argument for '-onerror' must be one of [abort,continue]. Found: "
                                        + aborton);
                    }
                } else if (arg.equalsIgnoreCase("-onlocalerror")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-onlocalerror' requires the action to be specified.");
                    }
                    String laborT;
                    if ((laborT = args[i])
                            .equalsIgnoreCase("abort")) {
                        abortOnLocalError = true;
                    } else if (
                            laborT.equalsIgnoreCase("continue")) {
                        abortOnLocalError = false;
                    } else {
                        throw new Exception(
                                "Argument for '-onlocalerror' must be one of [abort,continue]. Found: "
                                        + laborT);
                    }
                } else if (arg.equalsIgnoreCase("-qtime")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-qtime' requires the time in seconds");
                    }
                    try {
                        // quiescentTime is a long but is parsed as an int, so values outside the
                        // int range are reported as invalid.
                        quiescentTime = Integer
                                .parseInt(args[i]);
                    } catch (Throwable t) {
                        throw new Exception(
                                "Argument -qtime has invalid value. Expected integer in the range [0..], found: "
                                        + args[i]);
                    }
                    if (quiescentTime < 0) {
                        throw new Exception(
                                "Argument -qtime has invalid value. Expected integer in the range [0..], found: "
                                        + args[i]);
                    }
                    // Converts seconds to milliseconds: 5 becomes 5000, the unit later given to
                    // settleMillis. The multiplication is done in long, so the largest int value
                    // does not overflow.
                    quiescentTime *= 1000;
                } else if (arg
                        .equalsIgnoreCase("-task-name")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-task-name' requires value for the task name");
                    }
                    taskName = args[i];
                } else if (arg
                        .equalsIgnoreCase("-task-remove-after")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-task-remove-after' requires time in hours");
                    }
                    try {
                        // 0 hours is valid; only negatives are rejected.
                        removeAfter = Integer.parseInt(
                                args[i]);
                    } catch (Throwable t) {
                        throw new Exception(
                                "Argument '-task-remove-after' has invalid value. "
                                        + "Expected integer in the range [0..], found: "
                                        + args[i]);
                    }
                    if (removeAfter < 0) {
                        throw new Exception(
                                "Argument '-task-removeAfter' has invalid value. "
                                        + "Expected integer in the range [0..], found: "
                                        + args[i]);
                    }
                } else if (arg.equalsIgnoreCase(
                        "-task-batch-size")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-task-batch-size' requires an integer number to be specified");
                    }
                    try {
                        // Zero is accepted; only negative batch sizes fail.
                        batchSize = Integer.parseInt(
                                args[i]);
                    } catch (Throwable t) {
                        throw new Exception(
                                "Argument -task-batch-size has invalid value. "
                                        + "Expected integer in the range [0..], found: "
                                        + args[i]);
                    }
                    if (batchSize < 0) {
                        throw new Exception(
                                "Argument -task-batch-size has invalid value. "
                                        + "Expected integer in the range [0..], found: "
                                        + args[i]);
                    }
                } else if (arg.equalsIgnoreCase(
                        "-task-count-files")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-task-count-files' requires true or false to be specified");
                    }
                    String s;
                    if ((s = args[i]).equals("true")) {
                        countFiles = true;
                    } else if (s.equals("false")) {
                        countFiles = false;
                    } else {
                        throw new Exception(
                                "Argument '-task-count-files' must specify true or false, found: "
                                        + s);
                    }
                } else if (arg.equalsIgnoreCase(
                        "-task-report-bytes")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-task-report-bytes' requires true or false to be specified");
                    }
                    String s;
                    if ((s = args[i]).equals("true")) {
                        reportBytes = true;
                    } else if (s.equals("false")) {
                        reportBytes = false;
                    } else {
                        throw new Exception(
                                "Argument '-task-report-bytes' must specify true or false, found: "
                                        + s);
                    }
                } else if (arg
                        .equalsIgnoreCase("-parent")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-parent' requires an asset ID");
                    }
                    try {
                        // Asset ids must be at least 1, so 0 and negatives are rejected after
                        // parsing.
                        parentAssetId = Long
                                .parseLong(args[i]);
                    } catch (Throwable t) {
                        throw new Exception(
                                "Argument -parent has invalid value. "
                                        + "Expected long in the range [1..], found: "
                                        + args[i]);
                    }
                    if (parentAssetId.longValue() < 1L) {
                        throw new Exception(
                                "Argument -parent has invalid value. "
                                        + "Expected long in the range [1..], found: "
                                        + args[i]);
                    }
                } else if (arg.equalsIgnoreCase(
                        "-parent-path")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-parent-path' requires an asset path");
                    }
                    // Stored even if -parent is also given. Which parent wins is decided when the
                    // options are assembled.
                    parentAssetPath = args[i];
                } else if (arg.equalsIgnoreCase(
                        "-create-parent")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-create-parent' requires true or false to be specified");
                    }
                    String s;
                    if ((s = args[i]).equals("true")) {
                        createParentAsset = true;
                    } else if (s.equals("false")) {
                        createParentAsset = false;
                    } else {
                        throw new Exception(
                                "Argument '-create-parent' must specify true or false, found: "
                                        + s);
                    }
                } else if (arg.equalsIgnoreCase(
                        "-parent-namespace")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-parent-namespace' requires the namespace to be specified");
                    }
                    parentAssetNamespace = args[i];
                } else if (arg.equalsIgnoreCase(
                        "-parent-name")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-parent-name' requires the name to be specified");
                    }
                    parentAssetName = args[i];
                } else if (arg.equalsIgnoreCase(
                        "-import-empty-folders")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-import-empty-folders' requires true or false to be specified");
                    }
                    String s;
                    if ((s = args[i]).equals("true")) {
                        importEmptyFolders = true;
                    } else if (s.equals("false")) {
                        importEmptyFolders = false;
                    } else {
                        throw new Exception(
                                "Argument '-import-empty-folders' must specify true or false, found: "
                                        + s);
                    }
                } else if (arg.equalsIgnoreCase(
                        "-validate-csum")) {
                    i++;
                    if (i >= args.length) {
                        throw new Exception(
                                "Argument '-validate-csum' requires true or false to be specified");
                    }
                    String s;
                    if ((s = args[i]).equals("true")) {
                        validateChecksum = true;
                    } else if (s.equals("false")) {
                        validateChecksum = false;
                    } else {
                        throw new Exception(
                                "Argument '-validate-csum' must specify true or false, found: "
                                        + s);
                    }
                } else {
                    // Any other token starting with '-' is an error, so an unknown option is never
                    // read as the file.
                    throw new Exception("Invalid argument '" + arg
                            + "'");
                }
                // Steps past the option name for flags, or past the value for value-taking
                // options.
                i++;
            }
        }
        // Also reached when args is null or holds only options.
        if (localFile == null) {
            throw new Exception(
                    "Missing mandatory file or directory argument");
        }
        // A profile supplies its own construct group. -archive and -name only shape the default
        // group, so they are refused alongside a profile.
        if (localProfile != null) {
            if (archiveLevel != -1) {
                throw new Exception(
                        "-archive can not be used when specifying a profile");
            }
            if (name != null) {
                throw new Exception(
                        "-name can not be used when specifying a profile.");
            }
            if (!localProfile.exists()) {
                throw new Exception(
                        "Local profile not found: "
                                + localProfile);
            }
        }
        // Without a profile, -name still needs -archive, because it names only the archive asset.
        if (name != null && archiveLevel == -1) {
            throw new Exception(
                    "-name can only be used when using -archive");
        }
        // Checked after option validation, so option errors are reported before a missing path.
        if (!localFile.exists()) {
            throw new Exception(
                    "File or directory not found: "
                            + localFile);
        }
        // Stays null when no metadata arguments follow the file.
        XmlElement metadata = null;
        // Parses only the arguments from index i onward, the ones after the file.
        List args2 = ShellSyntax.parseArgs(args,
                i);
        if (args2 != null) {
            // The metadata arguments are written out as XML text and parsed back into an XmlDoc
            // tree. Its root element must be named meta, or the import is refused.
            StringXmlWriter w = new StringXmlWriter();
            ServiceInvoker.addArguments(w, args2);
            XmlDoc doc = new XmlDoc();
            doc.parse(w.toXmlString());
            metadata = doc.root;
            if (!metadata.qualifiedName.equals("meta")) {
                throw new Exception(
                        "Expected 'meta' element. Found: "
                                + metadata.qualifiedName);
            }
        }
        // Without a profile, one group is built from default options: 'all' for a plain import, or
        // 'archive' when -archive gave a level. With a profile, the whole group is read from the
        // file.
        ConstructGroup cg = null;
        if (localProfile == null) {
            DefaultImportOptions trash = new DefaultImportOptions(
                    null);
            trash.contentAnalysisEnabled = Boolean.TRUE;
            trash.importEmptyFolders = importEmptyFolders;
            if (archiveLevel == -1) {
                cg = new ConstructGroup("all", null,
                        trash);
            } else {
                // The level is set only in archive mode. For example, -archive zip:6 sets level 6
                // and ZIP, while -archive 6 sets the level and keeps the options' own format.
                trash.compressionLevel = archiveLevel;
                if (archiveFormat != null) {
                    trash.archiveFormat = archiveFormat;
                }
                cg = new ConstructGroup("archive", null,
                        trash);
            }
        } else {
            cg = ConstructGroup.fromFile(localProfile);
        }
        // The compiler receives the file or directory, the chosen group and the -ncsr value.
        FileSystemCompiler agr = new FileSystemCompiler(
                localFile, cg, ncsr);
        // Receives the millisecond value converted from -qtime.
        agr.settleMillis = quiescentTime;
        ImportOptions options = new ImportOptions();
        options.namespace = namespace;
        options.nameOverride = name;
        // Passes the meta element, or null when no metadata arguments followed the file.
        options.setReply(metadata, false);
        options.abortOnError = abortOnError;
        options.abortOnLocalError =
                abortOnLocalError;
        // The cast keeps the same map; it is null when no -variable was given.
        options.attributes = (HashMap) attributes;
        options.taskType = taskName;
        options.removeAfter = removeAfter;
        options.reportInterval = batchSize;
        options.trackWork = countFiles;
        options.trackBytes = reportBytes;
        // The -analyze value is handed over through ignoreCase.
        options.ignoreCase = analyze;
        options.verifyChecksum =
                validateChecksum;
        agr.terminated = validateChecksum;
        // An id wins over a path, and a path wins over a name. An id also turns off create-parent,
        // so '-parent 42 -create-parent true' imports into asset 42 without creating a collection.
        // A path alone leaves create-parent as given.
        if (parentAssetId != null) {
            options.parentId = parentAssetId.longValue();
            createParentAsset = false;
        } else if (parentAssetPath != null) {
            options.parentPath = parentAssetPath;
        } else if (parentAssetName != null) {
            options.parentName = parentAssetName;
        } else if (createParentAsset) {
            throw new Throwable(
                    "Argument 'parent-name' must be provided when 'create-parent' is set to "
                            + "'true' AND when neither 'parent' nor 'parent-path' "
                            + "arguments have a value.");
        }
        options.createParent = createParentAsset;
        // Copied even when unset, so null passes through as is.
        options.parentNamespace = parentAssetNamespace;
        // The importer is added as a listener on the compiler it wraps, creating the listener list
        // when absent, so the compiler's events reach it.
        AssetImporter ai = new AssetImporter(agr,
                options);
        if (agr.listeners == null) {
            agr.listeners = new Vector<>();
        }
        agr.listeners.add(ai);
        // Test mode, verbosity and the log stream are set after construction, before the runner
        // ever sees the importer.
        ai.testMode = testMode;
	ai.verbose = verbose;
        ai.logStream = System.out;
        return ai;
    }

	/**
	 * Builds the importer, runs it through the injected runner, and prints a one-line test summary
	 * or a multi-line live breakdown to podStream. Returns null, so callers get nothing back
	 * beyond the printed text.
	 */
	@Override
	public final String execute(final Shell shell, final String commandPath, final String[] args, final PrintStream podStream)
		throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated,
			CsumMismatchException, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode,
			ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
        final AssetImporter ai;
        try {
            // Parsing happens before any running, so a bad argument aborts with no import. rethrow
            // lets checked Throwables from parsing escape unwrapped, even those not listed in the
            // throws clause.
            ai = parseArgs(args);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        // The run result must be an XmlNameStats, or this cast fails with ClassCastException.
        final XmlNameStats xns = (XmlNameStats) importer.run(ai);
		// The total is the open count plus the node count. For example, 3 created and 2 updated
		// gives 5; skipped and ignored counts are read from the importer and are not part of the
		// total.
		final long sum = xns.getOpenCount() + xns.getNodeCount();
        // In test mode only the total is printed.
        if (ai.testMode) {
            podStream.println(
                "test: will import " + sum + " file(s)");
        } else {
            // Created is reported from the open count and updated from the node count, matching
            // the two terms of the total.
            podStream.println("live:\timported\t" + sum + " file(s)\n" + 
                    "\t\tcreated\t" + xns.getOpenCount() + " file(s)\n" +
                    "\t\tupdated\t" + xns.getNodeCount() + " file(s)\n"+
                    "\t\tskipped\t" + ai.skippedCount + " file(s)\n" +
                    "\t\tignored\t" + ai.ignoredCount + " file(s)\n" 
              );
        }
		// Always null; the summary goes to podStream instead.
		return null;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler requires no handler.
        // The unchecked cast is erased, so no ClassCastException occurs and the original object is
        // thrown with its own type and stack trace. The RuntimeException return type only lets
        // callers write 'throw rethrow(t)'; the method never returns normally.
        throw (T) thrown;
    }
}
