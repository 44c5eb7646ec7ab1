package app.core;

import arc.shell.Shell;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Shell command 'xwrite <file> <doc>', the counterpart of xread. It writes the document to the
 * file in UTF-8 encoding, replacing the file.
 */
public final class XWriteCommand implements Command2 {
    public static final XWriteCommand INSTANCE = new XWriteCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Writes an XML document to a specified file in UTF-8 encoding. E.g. 'xwrite <file path> <doc>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 2) {
            throw new Exception("Invalid number of arguments. Expected 'xwrite <file path> <doc>'");
        }
        String xml = XValueCommand.parse("xwrite", args[1]).toString();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(args[0]), StandardCharsets.UTF_8)) {
            out.write(xml);
        }
        return null;
    }
}
