/*
 * Starts one of several command-line tools chosen by an `--app <name>` pair in the arguments, or
 * the terminal when no arguments or no `--app` are given. `main` first scans every argument for
 * `--app` and `--help`. It then builds a copy of the arguments without the `--app` pair and
 * matches the name case-insensitively against a fixed chain of names. Simple tools get the
 * stripped arguments through a single delegating call. The pencrypt, fsplit, fperf,
 * network-performance and file-transfer tools are set up inline with `CommandLineArguments`:
 * declare switches, options and positional arguments, parse, read values with defaults, call the
 * helpers and print results or timings. Syntax errors generally print the message and the tool's
 * usage and exit with status 1; `printUsage` supplies the top-level help text for `--help` and
 * argument errors.
 */
package arc.mf.aterm;

import app.core.ArchiveFileInfo;
import app.core.ArchiveWriter;
import app.core.Base64;
import app.core.BooleanType;
import app.core.ConnectionBenchmark;
import app.core.ConnectionRegistry;
import app.core.CcdCommand;
import app.core.CdCommand;
import app.core.ClearCommand;
import app.core.Config;
import app.core.CwdCommand;
import app.core.AcceptAllFilter;
import app.core.DataSizeType;
import app.core.DataSizes;
import app.core.DiskWriteBenchmark;
import app.core.ElapsedTime;
import app.core.EncryptionUtils;
import app.core.EnumType;
import app.core.FileDecryptor;
import app.core.FileSender;
import app.core.FileSplitCommand;
import app.core.FileStreamManager;
import app.core.FileUtils;
import app.core.FillInputStream;
import app.core.IntegerType;
import app.core.NameKey;
import app.core.PacketBuffer;
import app.core.PacketSink;
import app.core.PlainTransportFactory;
import app.core.ReadBuffer;
import app.core.ResourcePool;
import app.core.Service;
import app.core.SnapshotTool;
import app.core.StatsSink;
import app.core.StopWatch;
import app.core.StringType;
import app.core.SyncHelper;
import app.core.Utils;
import app.core.TimeUtil;
import app.core.TransferStreamReader;
import arc.archive.aar;
import arc.encrypt.Encrypt;
import arc.mf.command.Execute;
import arc.mf.test.Script;
import arc.utils.CommandLineArguments;
import arc.utils.CommandLineArguments.ExSyntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Holds only static members: `main` is the process entry point and `printUsage` writes the
 * top-level help.
 */
public class AppSelector {

    /**
     * Exit status is 0 for `--help` and 1 for a missing or unknown application name; other
     * statuses depend on the chosen tool's branch, and some branches simply return.
     */
    public static void main(String[] args) {

        // A null or empty argument array goes straight to the terminal unchanged, without the
        // archive registration done on the other path.
        if (args == null || args.length == 0) {
            aterm.main(args);
        } else {

            // Runs once, before any argument scanning, so every tool selected below starts after
            // this registration.
            aterm.registerArchives();

            // Parse args
            String app = null;
            // The scan visits every argument. A later `--app` overrides an earlier one, and
            // `--help` anywhere exits 0, even after a valid `--app`; for example `--app diff a b
            // --help` prints usage and exits.
            int argi = 0;
            for (argi = 0; argi < args.length; argi++) {
                if (args[argi].equalsIgnoreCase("--app")) {
                    // `--app` as the last token has no name after it, so the run stops with status
                    // 1 instead of reading past the array end.
                    if ((argi + 1) >= args.length) {
                        System.err.println("Error: missing application name.");
                        printUsage(System.err);
                        System.exit(1);
                    } else {
                        // Advancing the index consumes the name so it is not examined as a flag
                        // itself; `--app --help` therefore selects an application named `--help`
                        // rather than printing help.
                        argi++;
                        app = args[argi];
                    }
                } else if (args[argi].equalsIgnoreCase("--help")) {
                    printUsage(System.out);
                    System.exit(0);
                }
            }

            // Arguments were given but none was `--app`, so the whole array, flags included, is
            // passed to the terminal unchanged.
            if (app == null) {
                aterm.main(args);
                return;
            }

            //
            // Strip out the --app and its arguments (note: currently only a single argument)
            //
            String[] app_args = new String[args.length - 2];
            // The stripped array is sized for removing exactly one flag and one name; for `--app
            // diff a b` the four inputs become `[a, b]`. `j` advances only on kept tokens, and the
            // inner `i++` skips the name that follows the case-insensitively matched flag.
            for (int i = 0, j = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("--app")) {
                    i++;
                } else {
                    app_args[j++] = args[i];
                }
            }

            //
            // Run the selected application with its args
            //
            if (app.equalsIgnoreCase("aterm")) {
                // Selecting the terminal explicitly differs from the default path only in that the
                // `--app` pair has been removed.
                aterm.main(app_args);
            } else if (app.equalsIgnoreCase("diff")) {

                // The diff tool accepts exactly two paths; any other count prints a one-line usage
                // and exits 1.
                if (app_args.length != 2) {
                    System.err.println("Usage: arc.diff.OctetDiff < file a> < file b>");
                    System.exit(1);
                }

                // The `File` objects are built before the checks so that error messages can show
                // absolute paths.
                File file0 = new File(app_args[0]);
                File file1 = new File(app_args[1]);

                // Both files must exist before comparing; each missing one is reported separately,
                // and the first failure exits.
                if (!file0.exists()) {
                    System.err.println("arc.diff.OctetDiff: error: File not found: "
                            + file0.getAbsolutePath());
                    System.exit(1);
                }
                if (!file1.exists()) {
                    System.err.println("arc.diff.OctetDiff: error: File not found: "
                            + file1.getAbsolutePath());
                    System.exit(1);
                }

                try {
                    long diff_off;

                    // `compare` yields -1 when no difference is found, otherwise the first
                    // differing offset. Identical files therefore print nothing and the process
                    // ends normally.
                    diff_off = ArchiveWriter.compare(file0, file1);
                    if (diff_off != -1) {
                        System.out.println("Files differ at offset: " + diff_off);
                    }
                } catch (Throwable e) {
                    System.err.println("arc.diff.OctetDiff: error:");
                    e.printStackTrace();
                    System.exit(1);
                }

            } else if (app.equalsIgnoreCase("exec")) {
                // `exec` and `execute` take the same path with a null first argument, whereas the
                // script, import and download names pass a fixed command word.
                Execute.run(null, app_args);
            } else if (app.equalsIgnoreCase("execute")) {
                Execute.run(null, app_args);
            } else if (app.equalsIgnoreCase("script")) {
                // The `script` name is mapped to the command word `source`, not `script`.
                Execute.run("source", app_args);
            } else if (app.equalsIgnoreCase("import")) {
                // The command word given here matches the application name.
                Execute.run("import", app_args);
            } else if (app.equalsIgnoreCase("download")) {
                Execute.run("download", app_args);
            } else if (app.equalsIgnoreCase("test")) {
                // The test, encrypt, snapshot, aar, copy and io names below delegate directly,
                // passing only the stripped arguments.
                Script.main(app_args);
            } else if (app.equalsIgnoreCase("encrypt")) {
                Encrypt.main(app_args);
            } else if (app.equalsIgnoreCase("snapshot")) {
                SnapshotTool.runSnapshot(app_args);
            } else if (app.equalsIgnoreCase("aar")) {
                aar.main(app_args);
            } else if (app.equalsIgnoreCase("copy")) {
                SyncHelper.copy(app_args);
            } else if (app.equalsIgnoreCase("io")) {
                DiskWriteBenchmark.main(app_args);
            } else if (app.equalsIgnoreCase("pencrypt")) {

                // Persistent-encryption tool: `src` is mandatory; `pass`, `passfile` and `dst`
                // only matter when decrypting; `log` redirects per-file output.
                CommandLineArguments pc_cla = new CommandLineArguments();
                pc_cla.addHelpSwitch("help", "Display command help");
                pc_cla.addSwitch("check", "Check if the data is encrypted using persistent encryption");
                pc_cla.addSwitch("decrypt", "Decrypt the data");

                pc_cla.addOptionWithFlag("src", StringType.defaultInstance, "Source file or source directory", true);

                pc_cla.addOptionWithFlag("pass", StringType.defaultInstance, "Decrypt only use. Password for decryption", false);
                pc_cla.addOptionWithFlag("passfile", StringType.defaultInstance, "Decrypt only use. File containing the password for decryption", false);
                pc_cla.addOptionWithFlag("dst", StringType.defaultInstance, "Decrypt only use. Destination file or destination directory", false);
                pc_cla.addOptionWithFlag("log", StringType.defaultInstance, "Log file. Output will be redirected to this location", false);

                try {
                    // Parsing happens inside the try so that a malformed command line lands in the
                    // `ExSyntax` handler, which prints usage.
                    pc_cla.parse(app_args);

                    // Help prints usage and exits with status 1, not 0.
                    if (pc_cla.isSwitchSet("help")) {
                        EncryptionUtils.printUsage(pc_cla);
                        System.exit(1);
                    }

                    boolean is_decryption_run = pc_cla.isSwitchSet("decrypt");
                    boolean is_check_only_run = pc_cla.isSwitchSet("check");

                    // The log file is opened before the switches are validated. All per-file
                    // reporting goes to `output_ps`, while syntax messages below still go to
                    // standard output.
                    boolean is_redirect_output = pc_cla.hasOptionValue("log");
                    FileOutputStream log_fos = null;
                    if (is_redirect_output) {
                        log_fos = new FileOutputStream(pc_cla.getOption("log"));
                    }
                    PrintStream output_ps = is_redirect_output ? new PrintStream(log_fos) : System.out;

                    // At least one of `check` or `decrypt` must be set; both may be set together.
                    if (!is_decryption_run && !is_check_only_run) {
                        throw new ExSyntax("Muse either use check or decrypt switch");
                    }

                    boolean pass_switch_exists = pc_cla.hasOptionValue("pass");
                    boolean passfile_switch_exists = pc_cla.hasOptionValue("passfile");

                    // Only a decrypting run needs a password source. A check-only run proceeds to
                    // the else branch without one.
                    if (!pass_switch_exists && !passfile_switch_exists && is_decryption_run) {
                        throw new ExSyntax("Option decrypt requires the use of either option 'pass' or 'passfile'");
                    } else {
                        String password = "";
                        // When both `passfile` and `pass` are given, the file takes precedence and
                        // `pass` is ignored.
                        if (passfile_switch_exists) {
                            File passwd_file = passfile_switch_exists ? new File(pc_cla.getOption("passfile")) : null;
                            if (!passwd_file.isFile()) {
                                throw new ExSyntax("Option passfile needs to point to a file containing\nthe password on the first line");
                            }

                            // Only the first line of the password file is read, and the reader is
                            // closed right after. An empty file makes `readLine` return null,
                            // which is reported as a syntax error.
                            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(passwd_file)));
                            String passwd = br.readLine();
                            br.close();
                            if (passwd == null) {
                                throw new ExSyntax("Option passline is pointing to an invalid file\nIt needs to point to a file containing the password on the first line");
                            }
                            // Concatenating onto the empty starting value leaves just the trimmed
                            // first line, so surrounding whitespace in the file is not part of the
                            // password.
                            password = password.concat(passwd.trim());
                        } else {
                            password = pc_cla.getOption("pass");
                        }

                        // The password is passed on as the bytes of its Base64 text, not its raw
                        // characters; a null password stays null.
                        byte[] encoded_password = (password != null) ? Base64.encode(password).getBytes() : null;
                        File src = new File(pc_cla.getOption("src"));
                        boolean is_dst_exists = pc_cla.hasOptionValue("dst");

                        boolean is_src_directory = false;

                        // The source must be an existing regular file or directory; anything else,
                        // including a nonexistent path, is a syntax error.
                        if (src.isFile()) {
                            is_src_directory = false;
                        } else {
                            if (src.isDirectory()) {
                                is_src_directory = true;
                            } else {
                                throw new ExSyntax("Option src needs to be a valid path");
                            }
                        }

                        // Without a destination, a deleted temporary file path is used instead
                        File tmp_file = File.createTempFile("pencrypt", "");
                        // The temporary file is deleted straight away, so only its unique unused
                        // path remains; that path serves as destination and root when `dst` is
                        // absent.
                        tmp_file.delete();
                        // The destination is treated as a directory exactly when the source is a
                        // directory.
                        boolean is_dst_directory = is_src_directory;
                        // Destination path and new root path are computed from the same choice, so
                        // they are always equal.
                        String dst_path = is_dst_exists ? pc_cla.getOption("dst") : tmp_file.getAbsolutePath();
                        String new_root_path = is_dst_exists ? pc_cla.getOption("dst") : tmp_file.getAbsolutePath();
                        File dst_file = new File(dst_path);
                        // A directory source cannot be written into an existing non-directory
                        // destination. The error goes to `output_ps`, and the return skips the
                        // final exit, so the process ends normally.
                        if (dst_file.exists() && !dst_file.isDirectory() && is_dst_directory) {
                            String error_message = "Specified destination path exists and is not a directory";
                            EncryptionUtils.reportError(dst_file.getAbsolutePath(), error_message, false, output_ps);
                            return;
                        }

                        try {
                            // The source is walked with a `FileDecryptor` built from all the
                            // settings above, and the returned count is reported as the number of
                            // failures.
                            int nb_failed = FileUtils.countRejected(src, new FileDecryptor(is_decryption_run,
                                    output_ps,
                                    new_root_path,
                                    is_dst_directory,
                                    dst_path,
                                    src,
                                    is_dst_exists,
                                    encoded_password,
                                    is_check_only_run
                            ));
                            // The summary block appears only when at least one item failed; a
                            // clean run prints nothing extra here.
                            if (nb_failed > 0) {
                                output_ps.println();
                                output_ps.println("  --------------------");
                                output_ps.println("  Total failed:       " + nb_failed);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                        return;
                    }
                } catch (ExSyntax ex) {
                    System.out.println(ex.getMessage());
                    System.out.println();
                    EncryptionUtils.printUsage(pc_cla);
                } catch (Throwable ex) {
                    // Messages are inspected to pick a report. No message gives a stack trace; a
                    // message containing the xml-security initialisation text is reported against
                    // the source path as a likely wrong password; any other message gives a stack
                    // trace.
                    if (ex.getMessage() == null) {
                        ex.printStackTrace();
                    } else if (ex.getMessage().contains("You must initialize the xml-security library")) {
                        File src_file = new File(pc_cla.getOption("src"));
                        EncryptionUtils.reportError(src_file.getAbsolutePath(), "Password supplied may be incorrect", true, System.out);
                    } else {
                        ex.printStackTrace();
                    }
                }

                // Reached only after one of the catch blocks, because successful and
                // destination-error runs return earlier.
                System.exit(1);

            } else if (app.equalsIgnoreCase("fsplit")) {

                // File split/join tool: `mode` is required and limited to `split` or `join`,
                // `max-size` is optional, and one or two positional arguments are allowed.
                CommandLineArguments fs_cla = new CommandLineArguments();
                fs_cla.addHelpSwitch("help", "Display command help");

                fs_cla.addOptionWithFlag("mode", new EnumType(new String[]{"split", "join"}),
                        "Split the specified file, or join all files with the given base-name.", true);
                fs_cla.addOptionWithFlag("max-size", DataSizeType.INSTANCE,
                        "The maximum size of each sub-file. If not specified, defaults to 2GB", false);

                fs_cla.addArgument("src", "Source file (or base-file name)");
                fs_cla.addArgument("dst", "Destination directory for the output. If not specified, then created in the same directory.");
                fs_cla.setArgumentRange(1, 2);

                try {
                    fs_cla.parse(app_args);

                    // Help prints usage and exits with status 1.
                    if (fs_cla.isSwitchSet("help")) {
                        FileSplitCommand.printUsage(fs_cla);
                        System.exit(1);
                    }

                    String source_file_name = fs_cla.getArgument(0);
                    File source_file = new File(source_file_name);
                    // A second argument names the destination directory. Otherwise the source's
                    // parent is used; for a bare name such as "big.dat", the current directory.
                    File destination_dir = (Utils.sizeOf(fs_cla.arguments) > 1) ? new File(fs_cla.getArgument(1)) : source_file.getAbsoluteFile().getParentFile();

                    // The option is an enum of `split` or `join`, compared case-insensitively
                    // here.
                    String mode = fs_cla.getOption("mode");
                    if (mode.equalsIgnoreCase("split")) {

                        // Only split checks that the source exists; for join the source is a base
                        // name whose parts are searched for.
                        if (!source_file.exists()) {
                            System.out.println("File not found: " + source_file);
                            System.exit(1);
                        }

                        // The size defaults to the text "2GB" and is parsed by `DataSizes`. A
                        // source strictly smaller than the limit is not split and exits 0; a
                        // source of exactly the limit is split.
                        String max_file_size = fs_cla.getOptionOrDefault("max-size", "2GB");
                        long max_file_size_bytes = DataSizes.parseSize(max_file_size);
                        long source_file_size = source_file.length();
                        if (source_file_size < max_file_size_bytes) {
                            System.out.println("File is smaller ("
                                    + DataSizes.formatBytes(source_file_size)
                                    + ") than the maximum requested size ("
                                    + max_file_size
                                    + ") - will not split");
                            System.exit(0);
                        }

                        // The split writes its parts into the destination directory computed above
                        // and returns how many were produced.
                        long nb_parts_split = ArchiveFileInfo.splitFile(source_file, destination_dir, max_file_size_bytes);
                        System.out.println("Completed: split into " + nb_parts_split + " parts");

                    } else if (mode.equalsIgnoreCase("join")) {

                        // Join collects parts matching the source's base name into the destination
                        // directory. Zero matches is a failure with status 1.
                        long nb_parts = ArchiveFileInfo.joinParts(source_file, destination_dir);
                        if (nb_parts == 0) {
                            System.out.println("No matching parts found for: " + source_file);
                            System.exit(1);
                        }

                        System.out.println("Completed: joined " + nb_parts + " parts");

                    } else {
                        System.out.println("Invalid mode: " + mode);
                    }
                } catch (ExSyntax ex) {
                    // Syntax errors print the message and the fsplit usage and exit 1; any other
                    // failure prints a stack trace and exits 1.
                    System.out.println(ex.getMessage());
                    System.out.println();
                    FileSplitCommand.printUsage(fs_cla);
                    System.exit(1);
                } catch (Throwable t) {
                    t.printStackTrace();
                    System.exit(1);
                }
            } else if (app.equalsIgnoreCase("fperf")) {
                // File-system performance test: a directory and a file count are required. It
                // creates the files, times a full listing walk, then times deleting them.
                CommandLineArguments fp_cla = new CommandLineArguments();
                fp_cla.addHelpSwitch("help", "Display command help");

                // The optional options!
                fp_cla.addOptionWithFlag("nb-create-threads", IntegerType.positive, "The number of threads. Defaults to 1.", false);

                fp_cla.addArgument("dir", "The directory in which to perform the testing.");
                fp_cla.addArgument("nb-files", "The number of files to create/list/destroy.");

                fp_cla.setArgumentRange(2, 2);

                try {
                    // No help check follows the parse here, so this branch reports nothing special
                    // for the help switch.
                    fp_cla.parse(app_args);

                    String dir_name = fp_cla.getArgument(0);
                    // A non-numeric count throws `NumberFormatException`, which reaches the catch
                    // below and only prints a stack trace.
                    long nb_files = Long.parseLong(fp_cla.getArgument(1));

                    File dir = new File(dir_name);

                    //
                    // Create the files
                    //
                    CwdCommand.createFiles(dir, nb_files);

                    //
                    // Visit (list) the files
                    //
                    long t0 = TimeUtil.policyTime();
                    // Times are taken from `policyTime` and shown through
                    // `ElapsedTime.fromMillis`, so differences are in milliseconds.
                    long t1;
                    // The walk's result is discarded; only its duration is measured, with a filter
                    // that accepts every entry.
                    FileUtils.countRejectedWithPruning(dir, new AcceptAllFilter());
                    t1 = TimeUtil.policyTime();
                    // The rate is count divided by seconds; for example, 10000 files visited in
                    // 2500 ms gives 10000 / 2.5 = 4000 files per second.
                    long tv = t1 - t0;

                    System.out.println("Visit: "
                            + nb_files
                            + " file(s): "
                            + ElapsedTime.fromMillis(tv)
                            + " at "
                            + (((double) nb_files) / (((double) tv) / 1000.0))
                            + " file(s) per second"
                    );

                    //
                    // Delete the files
                    //
                    t0 = TimeUtil.policyTime();
                    // The directory's contents are removed, and the directory itself is kept.
                    FileUtils.deleteContents(dir);
                    t1 = TimeUtil.policyTime();

                    // The same formula as the visit rate applies; 10000 files deleted in 4000 ms
                    // is reported as 2500 files per second.
                    long td = t1 - t0;
                    System.out.println("Delete: "
                            + nb_files
                            + " file(s): "
                            + ElapsedTime.fromMillis(td)
                            + " at "
                            + (((double) nb_files) / (((double) td) / 1000.0))
                            + " file(s) per second");

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (app.equalsIgnoreCase("fsyncperf")) {
                ReadBuffer.main(app_args);
            } else if (app.equalsIgnoreCase("fgenerate")) {
                Utils.generate(app_args);
            } else if (app.equalsIgnoreCase("network.performance.server")) {
                // Network-throughput server: `port` is required; `interface`,
                // `tcp-recv-buffer-size` and `tcp-no-delay` are optional.
                CommandLineArguments server_cla = new CommandLineArguments();

                server_cla.addHelpSwitch("help", "Display command help");
                server_cla.addSwitch("v", "Display information about each file transferred.");

                // The optional options!
                server_cla.addOption(
                        "interface",
                        StringType.defaultInstance,
                        "The network interface (inet address) on which to advertise this service. By default, runs on all interfaces."
                );

                server_cla.addOptionWithFlag(
                        "port",
                        IntegerType.positive,
                        "The port number to run the service.",
                        true
                );

                // Network optional:
                server_cla.addOption(
                        "tcp-recv-buffer-size",
                        DataSizeType.INSTANCE,
                        "The network receive buffer size."
                );
                server_cla.addOption(
                        "tcp-no-delay",
                        BooleanType.INSTANCE,
                        "The TCP no-delay option. If true, then disable Nagle's algorithm. Defaults to false."
                );

                try {
                    server_cla.parse(app_args);
                    if (server_cla.isSwitchSet("help")) {
                        // Help is answered by passing the parser to
                        // `ClearCommand.registerCommand`, the same call used after a syntax error,
                        // and then exits 1.
                        ClearCommand.registerCommand(server_cla);
                        System.exit(1);
                    }

                    // `port` is declared required, so after a successful parse it has a value and
                    // the null default is not used.
                    int server_port = server_cla.getIntegerOption("port", (Integer) null);
                    String server_interface = server_cla.getOption("interface");

                    // -1 marks an unset receive buffer size. A given size is parsed as a long and
                    // narrowed to `int`.
                    int server_tcp_recv_buffer_size = -1;
                    String server_tcp_recv_buffer_size_text;
                    if ((server_tcp_recv_buffer_size_text = server_cla.getOption("tcp-recv-buffer-size")) != null) {
                        server_tcp_recv_buffer_size = (int) DataSizes.parseSize(server_tcp_recv_buffer_size_text);
                    }
                    // `tcp-no-delay` defaults to false when absent.
                    boolean server_tcp_no_delay = server_cla.getBooleanOption("tcp-no-delay", Boolean.FALSE);

                    // With no interface the address stays null, which the option text describes as
                    // serving on all interfaces.
                    InetAddress server_inet_address = null;
                    if (server_interface != null) {
                        server_inet_address = InetAddress.getByName(server_interface);
                    }

                    // The resolved address, port, buffer size and no-delay flag are handed to
                    // `Utils.serve` in that order.
                    Utils.serve(server_inet_address, server_port, server_tcp_recv_buffer_size, server_tcp_no_delay);

                } catch (ExSyntax ex) {
                    System.out.println(ex.getMessage());
                    System.out.println();
                    ClearCommand.registerCommand(server_cla);
                    System.exit(1);
                    return;
                } catch (Throwable t) {
                    // Other failures print a formatted stack trace to standard output and exit 1.
                    System.out.println(Utils.formatStackTrace(t));
                    System.exit(1);
                }
            } else if (app.equalsIgnoreCase("network.performance.client")) {
                // Network-throughput client: `host`, `port` and one size argument are required.
                // Thread count, bind interface, TCP options, I/O buffer size and IP version are
                // optional.
                CommandLineArguments client_cla = new CommandLineArguments();

                client_cla.addHelpSwitch("help", "Display command help");
                client_cla.addSwitch("v", "Display information about each file transferred.");
                client_cla.addSwitch("skip-zero-length-files", "If specified, the don't transfer zero length files.");

                client_cla.addOptionWithFlag(
                        "host",
                        StringType.defaultInstance,
                        "The host / IP of the destination server.",
                        true
                );

                client_cla.addOptionWithFlag(
                        "port",
                        IntegerType.positive,
                        "The port number to run the service.",
                        true
                );

                client_cla.addOptionWithFlag(
                        "interface",
                        StringType.defaultInstance,
                        "The interface to bind to, if any.",
                        false
                );

                client_cla.addOptionWithFlag(
                        "threads",
                        IntegerType.positive,
                        "The number of concurrent channels. Defaults to 1.",
                        false
                );

                client_cla.addOption(
                        "tcp-send-buffer-size",
                        DataSizeType.INSTANCE,
                        "The TCP network send buffer size."
                );

                client_cla.addOption(
                        "tcp-no-delay",
                        BooleanType.INSTANCE,
                        "The TCP no-delay option. If true, then disable Nagle's algorithm. Defaults to false."
                );

                client_cla.addOption(
                        "tcp-traffic-class",
                        BooleanType.INSTANCE,
                        "If true, then set the traffic class to IPTOS_THROUGHPUT | IPTOS_LOWDELAY. Defaults to false."
                );

                // cf.io_buffer_size
                client_cla.addOption(
                        "io-buffer-size",
                        DataSizeType.INSTANCE,
                        "The send buffer size. Defaults to 1MB."
                );

                client_cla.addOption(
                        "ip-version",
                        new EnumType(new String[]{"4", "6"}),
                        "The IP version to use. If unspecified, then automatically selected."
                );

                // Size to send in this mode:
                client_cla.addArgument("src", "The size to send.");
                client_cla.setArgumentRange(1, 1);

                try {
                    client_cla.parse(app_args);
                    if (client_cla.isSwitchSet("help")) {
                        // Help and syntax errors both pass the parser to
                        // `CdCommand.registerCommand` before exiting 1.
                        CdCommand.registerCommand(client_cla);
                        System.exit(1);
                    }

                    // Network address:
                    String destination_host = client_cla.getOption("host");
                    int destination_port = client_cla.getIntegerOption("port", (Integer) null);
                    String bind_interface = client_cla.getOption("interface");
                    String ip_version = client_cla.getOption("ip-version");

                    //
                    // Resolve to a network address
                    InetAddress destination_host_address = CdCommand.resolveAddress(destination_host, ip_version);

                    InetAddress bind_address = null;
                    if (bind_interface != null) {
                        bind_address = CdCommand.resolveAddress(bind_interface, ip_version);
                    }

                    // Network tcp
                    int cf_tcp_send_buffer_size = -1;
                    String cf_tcp_send_buffer_size_text;
                    if ((cf_tcp_send_buffer_size_text = client_cla.getOption("tcp-send-buffer-size")) != null) {
                        cf_tcp_send_buffer_size = (int) DataSizes.parseSize(cf_tcp_send_buffer_size_text);
                    }

                    // Other io
                    int cf_io_buffer_size = 1000000;
                    String cf_io_buffer_size_text
                            = client_cla.getOption("io-buffer-size");
                    if (cf_io_buffer_size_text != null) {
                        cf_io_buffer_size = (int) DataSizes.parseSize(cf_io_buffer_size_text);
                    }

                    // Other tcp options:
                    int cf_channels = client_cla.getIntegerOption("threads", Integer.valueOf(1));
                    boolean cf_tcp_no_delay = client_cla.getBooleanOption("tcp-no-delay", Boolean.FALSE);
                    boolean cf_tcp_traffic_class = client_cla.getBooleanOption("tcp-traffic-class", Boolean.FALSE);

                    // Each channel sends this amount; the text goes through `DataSizes.parseSize`,
                    // as with the other size options.
                    long size_to_send = DataSizes.parseSize(client_cla.getArgument(0));
                    // The total timer starts before the headings and the transfer, so it includes
                    // connection setup, which is subtracted later.
                    long t_total0 = TimeUtil.policyTime();

                    //
                    // Headings:
                    //

                    // Derive the protocol from the resolved address: an IPv4 address reports 4, an IPv6 address reports 6.
                    String protocol;
                    // The printed protocol comes from the type of the resolved address, not from
                    // the `ip-version` option; an unexpected address type shows "?".
                    if (destination_host_address instanceof Inet4Address) {
                        protocol = "4";
                    } else if (destination_host_address instanceof Inet6Address) {
                        protocol = "6";
                    } else {
                        protocol = "?";
                    }

                    System.out.println("Sending to: " + destination_host + " -> " + destination_host_address + " [ip-version=" + protocol + "]");
                    System.out.println();

                    // The returned connection time is treated as milliseconds and is removed from
                    // the total elapsed time to get the sending time.
                    long connect_time = ConnectionBenchmark.runTransferTest(
                            destination_host_address,
                            destination_port,
                            bind_address,
                            cf_tcp_send_buffer_size,
                            cf_tcp_no_delay,
                            cf_tcp_traffic_class,
                            cf_io_buffer_size,
                            cf_channels,
                            size_to_send
                    );
                    long t_total1 = TimeUtil.policyTime();
                    long t_total = t_total1 - t_total0;

                    // Worked example: a 5000 ms total with 1000 ms connecting gives 4000 ms
                    // sending, or 4.0 seconds.
                    long send_time = t_total - connect_time;
                    double time_in_seconds = ((double) send_time) / 1000.0;

                    // Each channel sends the full size, so the total scales with the channel
                    // count; 4 threads of 100MB each gives 400MB. Over 4.0 seconds that is
                    // reported as 100MB per second, and again as a bit rate.
                    long total_send = size_to_send * cf_channels;

                    System.out.println();
                    System.out.println("Total size:   " + DataSizes.formatBytes(total_send) + " [" + cf_channels + " thread(s) x " + DataSizes.formatBytes(size_to_send) + "]");
                    System.out.println("Connect Time: " + ElapsedTime.fromMillis(connect_time));
                    System.out.println("Send Time:    " + ElapsedTime.fromMillis(send_time));
                    System.out.println("Rate:         " + DataSizes.formatRate(total_send, time_in_seconds));
                    System.out.println("Rate:         " + DataSizes.formatBitRate(total_send, time_in_seconds));

                } catch (ExSyntax ex) {
                    System.out.println(ex.getMessage());
                    System.out.println();
                    // Syntax errors print the message and usage and exit 1; other failures print a
                    // formatted stack trace and exit 1.
                    CdCommand.registerCommand(client_cla);
                    System.exit(1);
                    return;
                } catch (Throwable t) {
                    System.out.println(Utils.formatStackTrace(t));
                    System.exit(1);
                }
            } else if (app.equalsIgnoreCase("file.transfer.server")) {
                // File-transfer server: `port` is required, `mode` defaults to `file`, and an
                // optional directory argument sets the receive root.
                CommandLineArguments server_cla = new CommandLineArguments();

                server_cla.addHelpSwitch("help", "Display command help");
                server_cla.addSwitch("v", "Display information about each file transferred.");

                // The optional options!
                server_cla.addOption(
                        "interface",
                        StringType.defaultInstance,
                        "The network interface (inet address) on which to advertise this service. By default, runs on all interfaces."
                );

                server_cla.addOptionWithFlag(
                        "port",
                        IntegerType.positive,
                        "The port number to run the service.",
                        true
                );

                server_cla.addOptionWithFlag(
                        "mode",
                        new EnumType(new String[]{"memory", "file"}),
                        "The mode in which to run the server. 'file' writes output files to a directory. 'memory' is a no-op for performance testing of the network. Defaults to 'file'",
                        false
                );

                // Network optional:
                server_cla.addOption(
                        "recv-buffer-size",
                        DataSizeType.INSTANCE,
                        "The network receive buffer size."
                );

                // Root directory to receive the files (only for mode=file)
                server_cla.addArgument(
                        "directory",
                        "The root location to receive files. If not specified, then defaults to the current directory."
                );

                server_cla.setArgumentRange(0, 1);

                try {
                    server_cla.parse(app_args);
                    if (server_cla.isSwitchSet("help")) {
                        // Help and syntax errors both pass the parser to
                        // `CcdCommand.registerCommand` and exit 1.
                        CcdCommand.registerCommand(server_cla);
                        System.exit(1);
                    }

                    int server_port = server_cla.getIntegerOption("port", (Integer) null);
                    String server_mode = server_cla.getOptionOrDefault("mode", "file");
                    String server_interface = server_cla.getOption("interface");

                    final PacketSink sink;
                    if (server_mode.equalsIgnoreCase("file")) {
                        // In file mode the root is the first positional argument when present,
                        // otherwise the working directory from `user.dir`. `n` is 0, so the test
                        // is simply whether any argument was given.
                        String current_working_dir = System.getProperty("user.dir");
                        int n = 0;

                        // The argument count is validated against the declared range of zero or
                        // one before the first argument is read.
                        server_cla.validateArgumentCount();
                        String root_dir = (n >= Utils.sizeOf(server_cla.arguments)) ? current_working_dir : (String) server_cla.arguments.get(0);
                        File root_dir_file = new File(root_dir);
                        // A missing root directory is only reported; the server still starts with
                        // that path.
                        if (!root_dir_file.exists()) {
                            System.out.println("Root directory does not exist: " + root_dir);
                        }

                        FileStreamManager fsm = new FileStreamManager(new File(root_dir));
                        if (server_cla.isSwitchSet("v")) {
                            // With `-v`, the file sink's debug output is turned on.
                            fsm.debugEnabled = true;
                        }
                        sink = fsm;
                    } else {
                        // Any mode other than `file` uses a statistics sink that writes no files.
                        sink = new StatsSink();
                    }

                    // A default `Config` is used. The `recv-buffer-size` and `interface` options
                    // are parsed below, but only the address and port reach the listener.
                    Config cf = new Config();

                    int server_tcp_recv_buffer_size = -1;
                    String server_tcp_recv_buffer_size_text;
                    if ((server_tcp_recv_buffer_size_text = server_cla.getOption("recv-buffer-size")) != null) {
                        server_tcp_recv_buffer_size = (int) DataSizes.parseSize(server_tcp_recv_buffer_size_text);
                    }
                    InetAddress server_inet_address = null;
                    if (server_interface != null) {
                        server_inet_address = InetAddress.getByName(server_interface);
                    }

                    // The listener is bound to the optional address and port and feeds the chosen
                    // sink. It is started first and then awaited, so this branch waits for
                    // readiness only after start has been called.
                    Service listener = ConnectionRegistry.newSession(server_inet_address, server_port, cf, sink);
                    listener.start4();
                    listener.awaitReady();
                } catch (ExSyntax ex) {
                    System.out.println(ex.getMessage());
                    System.out.println();
                    CcdCommand.registerCommand(server_cla);
                    System.exit(1);
                    return;
                } catch (Throwable t) {
                    System.out.println(Utils.formatStackTrace(t));
                    System.exit(1);
                }
            } else if (app.equalsIgnoreCase("file.transfer.client")) {
                // File-transfer client: `host` and `port` are required. `nc` sets channels
                // (default 4), `mode` chooses memory or file (default file), and a source path is
                // optional.
                CommandLineArguments client_cla = new CommandLineArguments();

                client_cla.addHelpSwitch("help", "Display command help");
                client_cla.addSwitch("v", "Display information about each file transferred.");
                client_cla.addSwitch("skip-zero-length-files", "If specified, the don't transfer zero length files.");

                client_cla.addOptionWithFlag(
                        "host",
                        StringType.defaultInstance,
                        "The host / IP of the destination server.",
                        true
                );

                client_cla.addOptionWithFlag(
                        "port",
                        IntegerType.positive,
                        "The port number to run the service.",
                        true
                );

                client_cla.addOptionWithFlag(
                        "nc",
                        IntegerType.positive,
                        "The number of concurrent channels. Defaults to 4",
                        false
                );

                client_cla.addOptionWithFlag(
                        "mode",
                        new EnumType(new String[]{"memory", "file"}),
                        "The mode in which to run the server. 'file' reads a source file or directory. 'memory' is a no-op for performance testing of the network. Defaults to 'file'",
                        false
                );

                // If mode = memory, the amount of data to transmit:
                client_cla.addOption(
                        "size",
                        DataSizeType.INSTANCE,
                        "If the mode is memory, then this specifies the amount of data to transmit. If not specified defaults to 10MB."
                );

                // Network optional:
                client_cla.addOption(
                        "send-buffer-size",
                        DataSizeType.INSTANCE,
                        "The network send buffer size."
                );

                // The src directory to send files from (only for mode=file)
                client_cla.addArgument(
                        "src",
                        "The directory or file to send."
                );

                client_cla.setArgumentRange(0, 1);

                try {
                    client_cla.parse(app_args);
                    if (client_cla.isSwitchSet("help")) {
                        // Help and syntax errors both pass the parser to
                        // `TransferStreamReader.registerCommand` and exit 1.
                        TransferStreamReader.registerCommand(client_cla);
                        System.exit(1);
                    }

                    String client_host = client_cla.getOption("host");
                    int client_port = client_cla.getIntegerOption("port", (Integer) null);
                    String client_mode = client_cla.getOptionOrDefault("mode", "file");

                    if (client_mode.equalsIgnoreCase("memory")) {
                        // Memory mode sends generated data; the default "10000000" is 10MB in
                        // decimal units.
                        String client_size_text = client_cla.getOptionOrDefault("size", "10000000"); // 10MB
                        boolean client_verbose = false;
                        if (client_cla.isSwitchSet("v")) {
                            client_verbose = true;
                        }

                        long send_size = DataSizes.parseSize(client_size_text);

                        Config client_cf = new Config();
                        // The channel count is stored in the config before the registry is
                        // initialised with it.
                        client_cf.setChannels(client_cla.getIntegerOption("nc", Integer.valueOf(4)));
                        String client_send_buffer_size_text;
                        int client_send_buffer_size;
                        if ((client_send_buffer_size_text = client_cla.getOption("send-buffer-size")) != null) {
                            client_send_buffer_size = (int) DataSizes.parseSize(client_send_buffer_size_text);
                        }

                        final PlainTransportFactory tf = new PlainTransportFactory(false);
                        // The registry must be initialised with the transport factory and config
                        // before a pool can be created for the host and port.
                        ConnectionRegistry.init(tf, client_cf, null);

                        // The pool is keyed by host and port, and all sends below go through it.
                        ResourcePool pool = ConnectionRegistry.createPool(new NameKey(client_host, client_port));

                        if (client_verbose) {
                            System.out.println("Sending: " + send_size + " [" + DataSizes.formatBytes(send_size) + "]");
                            System.out.println("  Number of channels:     " + client_cf.getChannels());
                        }

                        StopWatch clock = new StopWatch();
                        // The stopwatch start is set from `uptime` just before allocation and
                        // sending, so the elapsed time covers only the transfer.
                        clock.startTime = TimeUtil.uptime();
                        // One pool buffer is allocated, and a fill stream of exactly `send_size`
                        // bytes is sent through it. The return value is the byte count that gets
                        // reported.
                        PacketBuffer send_buf = pool.allocate((PacketBuffer) null);
                        FillInputStream sample = new FillInputStream(send_size);
                        long nb_sample_bytes = pool.send(send_buf, sample);

                        ElapsedTime t = clock.elapsed();
                        System.out.println("Transmitted: "
                                + nb_sample_bytes
                                + " [" + DataSizes.formatBytes(nb_sample_bytes) + "] in "
                                + t
                                + " at "
                                + DataSizes.formatRate(nb_sample_bytes, t.toSeconds())
                        );
                    } else {
                        Config client_cf = new Config();
                        // File mode sets up the same config and registry as memory mode, then
                        // wraps the pool in a `FileSender`.
                        client_cf.setChannels(client_cla.getIntegerOption("nc", Integer.valueOf(4)));
                        String client_send_buffer_size_text;
                        int client_send_buffer_size;
                        if ((client_send_buffer_size_text = client_cla.getOption("send-buffer-size")) != null) {
                            client_send_buffer_size = (int) DataSizes.parseSize(client_send_buffer_size_text);
                        }

                        PlainTransportFactory tf = new PlainTransportFactory(false);
                        final ResourcePool pool;
                        ConnectionRegistry.init(tf, client_cf, null);

                        pool = ConnectionRegistry.createPool(new NameKey(client_host, client_port));

                        // `-v` turns on per-file output and the heading below, and
                        // `skip-zero-length-files` makes the sender skip empty files.
                        FileSender sender = new FileSender(pool, 2);
                        if (client_cla.isSwitchSet("v")) {
                            sender.verbose = true;
                        }
                        if (client_cla.isSwitchSet("skip-zero-length-files")) {
                            sender.skipEmpty = true;
                        }

                        String source_file_name = client_cla.getArgument(0);
                        File source_file = new File(source_file_name);

                        if (sender.verbose) {
                            System.out.println("Transmitting " + (source_file.isDirectory() ? "directory " : "file ") + source_file.getAbsolutePath() + " to " + client_host + ":" + client_port);
                            System.out.println("  Number of channels:     " + client_cf.getChannels());
                            System.out.println("  Skip zero length files: " + sender.skipEmpty);
                            System.out.println();
                        }

                        StopWatch clock = new StopWatch();
                        clock.startTime = TimeUtil.uptime();

                        Path source_file_path = source_file.toPath();
                        // A directory is sent as a tree, with the same path as both root and
                        // start; a single file is sent with a null first argument.
                        if (Files.isDirectory(source_file_path)) {
                            sender.sendTree(source_file_path, source_file_path);
                        } else {
                            sender.sendFile(null, source_file_path);
                        }

                        // Waiting for pending sends before reading the counters ensures the file
                        // and byte totals include every queued transfer.
                        sender.awaitPending();
                        long nb_sample_bytes = sender.bytesSent.get();

                        ElapsedTime t = clock.elapsed();
                        System.out.println("Transmitted: nb=" + sender.filesSent.get() + ", bytes=" + nb_sample_bytes
                                + " [" + DataSizes.formatBytes(nb_sample_bytes) + "] in "
                                + t
                                + " at "
                                + DataSizes.formatRate(nb_sample_bytes, t.toSeconds())
                        );

                        // The sender is closed in file mode only; the registry is closed for both
                        // modes once the transfer succeeds.
                        sender.close();
                    }
                    ConnectionRegistry.closeAll();
                } catch (ExSyntax ex) {
                    System.out.println(ex.getMessage());
                    System.out.println();
                    TransferStreamReader.registerCommand(client_cla);
                    System.exit(1);
                    return;
                } catch (Throwable t) {
                    System.out.println(Utils.formatStackTrace(t));
                    System.exit(1);
                }
            } else {
                // Unrecognised names go to standard error with the usage text and exit 1.
                System.err.println("Error: invalid application name: " + app);
                printUsage(System.err);
                System.exit(1);
            }
        }
    }

    /**
     * `--help` writes this text to standard output, while argument errors write it to standard
     * error. It covers startup properties, the configuration file layout and the application
     * names.
     */
    private static void printUsage(PrintStream stream) {
        stream.println("Usage:");
        stream.println();

        stream.println("% java -jar aterm.jar --help");
        stream.println("% java [<properties>] -jar aterm.jar --app app <application args>");
        stream.println();

        stream.println("Properties:");
        stream.println();

        stream.println("  -Dmf.sid=<session id>        Use a precreated session identifier.");
        stream.println("  -Dmf.host=<host>             Set the connection host.");
        stream.println("  -Dmf.port=<port>             Set the connection port.");
        stream.println("  -Dmf.transport=<transport>   One of: [http, https, tcpip, https-trusted, https-untrusted]");
        stream.println("  -Dmf.domain=<domain>         The login domain.");
        stream.println("  -Dmf.user=<user>             The login user.");
        stream.println("  -Dmf.password=<password>     The login passord.");
        stream.println();
        stream.println("  It is preferable to put the above settings, if any, into a configuration file so that sensitive information");
        stream.println("  is not displayed on the command line. A configuration file is referred to as follows:");
        stream.println();
        stream.println("  -Dmf.cfg=<config file>       Location of a configuration file containing connection details.");
        stream.println();
        stream.println("  The structure of a configuration file is as follows:");
        stream.println();
        stream.println("  # Comment line");
        stream.println("  host=<host>");
        stream.println("  port=<port>");
        stream.println("  transport=<transport>");
        stream.println();
        stream.println("  # Login using domain/user/password:");
        stream.println("  domain=<domain>");
        stream.println("  user=<user>");
        stream.println("  password=<password>");
        stream.println();
        stream.println("  # Connect and execute the specified services using a token:");
        stream.println("  token.app=<token applications>");
        stream.println("  token=<token>");
        stream.println();
        stream.println("  # Optional proxy settings:");
        stream.println("  proxy.host=<host>");
        stream.println("  proxy.port=<port>");
        stream.println("  proxy.user=<user>");
        stream.println("  proxy.password=<password>");
        stream.println();
        stream.println("  # Reference to a file containing a precreated session:");
        stream.println("  sid.file.path=< file>");
        stream.println();
        stream.println("  # Log the output of the session to a file:");
        stream.println("  console.log.file=< file>");
        stream.println();
        stream.println("Arguments: ");
        stream.println("   --help  Displays this help.");
        stream.println();
        stream.println("   --app <application>");
        stream.println();
        stream.println("     Selects an application. Applications are:");
        stream.println();
        stream.println("       aterm     Graphical command line terminal for Mediaflux. (default)");
        stream.println();
        stream.println("       aar       Examplesoft Archive (AAR) list, extract tool.");
        stream.println("       diff      Detect whether or not two files are the same. If not outputs the difference offset.");
        stream.println("       encrypt   Encrypt/decrypt data. Uses password based cipher.");
        stream.println("       exec      Command line client for Mediaflux - executes specified command: [logon,execute,import,service,script,logoff,help].");
        stream.println("       execute   Execute the given Mediaflux command (equivalent of: 'exec execute')");
        stream.println("       pencrypt  Check/decrypt data encrypted using persistent encryption. Uses password based cipher.");
        stream.println("       download  Execute the download command within aterm.");
        stream.println("       import    Execute the import command within aterm.");
        stream.println("       io        Perform I/O testing.");

        stream.println("       test      Executes the given (test) script as a Mediaflux client.");
        stream.println("       script    Executes the given TCL script as a Mediaflux client.");
        stream.println("       snapshot  Snapshot the state of one or more file systems.");
        stream.println("       fsplit    Split/join a file at some boundary.");
        stream.println("       fperf     File performance tests.");
        stream.println("       fsyncperf File write+sync performance tests.");
        stream.println();
        stream.println("     If no application is selected, defaults to 'aterm'.");
    }
}
