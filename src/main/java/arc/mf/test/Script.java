/*
 * Runs one test script as a scenario against a remote server, configured from the command line and
 * from system properties. The first argument is the script path, and any later ones are
 * option=value pairs for thread count, cycles and verbosity. Once the file is found, a ScriptTask
 * is queued on a ScenarioRunner. The connection is then built from the mf.* properties, and the
 * runner gets the server and credentials before run is called. Any bad input prints a message and
 * exits with status 1 before any test runs.
 */
package arc.mf.test;

import app.core.ScenarioRunner;
import app.core.ScriptTask;
import app.core.ConnectionSettings;
import app.core.ConnectionOptions;
import arc.mf.client.RemoteServer;
import arc.mf.client.TransportType;

import java.io.File;
import java.net.InetAddress;

public class Script {

    public static void main(String[] args) {

        // Accepts one to four arguments: the script path plus up to three option pairs.
        if (args.length <= 0 || args.length > 4) {
            System.out.println("Error: unexpected arguments (too many)");
            printUsage();
            System.exit(1);
        }

        String scriptPath = args[0];
        /*
         * parse other arguments
         */
        int threadCount = 1;
        int cycles = 1;
        boolean verbose = false;
        // Each option is split at its first '=', so a value may itself contain '='. Names match
        // ignoring case, and a repeated option overwrites the earlier one; for example "cycles=2
        // cycles=5" gives 5.
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            int idx;
            if ((idx = arg.indexOf("=")) == -1) {
                System.out.println("Error: invalid option '" + arg
                        + "': expected option of the form option=value");
                printUsage();
                System.exit(1);
            }
            String name = arg.substring(0, idx);
            String value = arg.substring(idx + 1);
            if (name.equalsIgnoreCase("thread.count")) {
                try {
                    // Any int is accepted here, zero and negative values included; only text that
                    // is not a number exits.
                    threadCount = Integer.parseInt(value);
                } catch (Throwable t) {
                    System.out.println("Error: thread.count=" + value
                            + " is invalid.");
                    printUsage();
                    System.exit(1);
                }
            } else if (name.equalsIgnoreCase("cycles")) {
                try {
                    cycles = Integer.parseInt(value);
                } catch (Throwable t) {
                    System.out.println("Error: cycles=" + value
                            + " is invalid.");
                    printUsage();
                    System.exit(1);
                }
            } else if (name.equalsIgnoreCase("verbose")) {
                // Only "yes" or "no" are accepted, in any case.
                if (value.equalsIgnoreCase("yes")) {
                    verbose = true;
                } else if (value.equalsIgnoreCase("no")) {
                    verbose = false;
                } else {
                    System.out.println("Error: verbose=" + value
                            + " is invalid.");
                    printUsage();
                    System.exit(1);
                }
            } else {
                System.out.println("Error: invalid argument " + name);
                printUsage();
                System.exit(1);
            }
        }

        /*
         * find script file
         */
        File testScriptFile;
        // Only existence is checked at this point.
        if (!(testScriptFile = new File(scriptPath)).exists()) {
            System.out
                    .println("arc.mf.test.Script: Cannot find input script file '"
                            + scriptPath + "'");
            System.exit(1);
        }
        // The task is named by the file name alone, without its directory part.
        String scriptName = testScriptFile.getName();


        // The task is queued before connecting, but the runner only starts after the whole
        // connection block has succeeded.
        ScenarioRunner sr = new ScenarioRunner();
        ScriptTask t = new ScriptTask();
        t.name = scriptName;
        t.scriptFile = testScriptFile;
        t.threadCount = threadCount;
        t.cycles = cycles;
        t.verbose = verbose;
        sr.scenarios.add(t);

        /*
         * connect to server
         */
        try {
            String host = System.getProperty("mf.host");
            if(host==null) {
                // With no mf.host set, the local machine's host name is used.
                host = InetAddress.getLocalHost().getHostName();
            }
            String portStr = System.getProperty("mf.port");
            // -1 means no port was given.
            int port = -1;
            if (portStr != null) {
                port = Integer.parseInt(portStr);
            }
            String transport;
            // With no transport set, the port chooses it: no port or 80 gives HTTP, 443 gives
            // HTTPS, and any other port, such as 1967, gives TCPIP.
            if ((transport = System.getProperty("mf.transport")) == null) {
                if (port == -1) {
                    port = 80;
                }
                if (port == 80) {
                    transport = "HTTP";
                } else if (port == 443) {
                    transport = "HTTPS";
                } else {
                    transport = "TCPIP";
                }
            } else {
                // With a transport set but no port, the port defaults by transport: http 80, https
                // 443, tcpip 1967. An unknown name is rejected here only when no port was given.
                if (port == -1) {
                    if (transport.equalsIgnoreCase("http")) {
                        port = 80;
                    } else if (transport.equalsIgnoreCase("https")) {
                        port = 443;
                    } else if (transport.equalsIgnoreCase("tcpip")) {
                        port = 1967;
                    } else {
                        throw new Exception("Invalid transport '" + transport
                                + "': expected one of [http,https,tcpip]");
                    }
                }
            }

            TransportType tt;
            // This mapping checks the name again, because an explicit port skips the check above,
            // so "mf.transport=ftp" with a port given fails here.
            if (transport.equalsIgnoreCase("TCPIP")) {
                tt = TransportType.TCPIP;
            } else if (transport.equalsIgnoreCase("HTTP")) {
                tt = TransportType.HTTP;
            } else if (transport.equalsIgnoreCase("HTTPS")) {
                tt = TransportType.HTTPS;
            } else {
                throw new Exception(
                        "Unexpected transport: expected one of [tcpip,http,https]");
            }
            final String domain;
            // Domain, user and password have no defaults; a missing one aborts the run.
            if ((domain = System.getProperty("mf.domain")) == null) {
                throw new Exception("Cannot find system property 'mf.domain'");
            }
            final String user;
            if ((user = System.getProperty("mf.user")) == null) {
                throw new Exception("Cannot find system property 'mf.user'");
            }
            final String password;
            if ((password = System.getProperty("mf.password")) == null) {
                throw new Exception(
                        "Cannot find system property 'mf.password'");
            }

            ConnectionOptions builder = new ConnectionOptions();
            builder.hostname = host;
            ConnectionSettings address = builder
                    .setPort(port).setTransport(tt).build();
            RemoteServer server = new RemoteServer(address);
            sr.remoteServer = server;
            sr.domain = domain;
            sr.user = user;
            sr.password = password;

        } catch (Throwable e) {
            // Every failure above, including a non-numeric mf.port, lands here: the stack trace is
            // printed and the process exits with 1.
            e.printStackTrace();
            System.exit(1);
        }

        /*
         * run tests
         */
        sr.run();
    }

    /**
     * Prints the command synopsis, listing the system properties first and then the positional
     * options.
     */
    private static void printUsage() {
        System.out
                .println("Usage: arc.mf.test.Script [-Dmf.host=<host>] [-Dmf.port=<port>] [-Dmf.transport=<transport>] -Dmf.domain=<domain> -Dmf.user=<user> -Dmf.password=<password> <script> [thread.count=<count>] [cycles=<number>] [verbose=yes|no]");
    }

}
