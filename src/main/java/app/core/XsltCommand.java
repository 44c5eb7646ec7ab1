package app.core;

import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Shell command 'xslt <stylesheet> <doc>'. It transforms the document with the stylesheet, given
 * as a URL or a file path, and returns the output. The stylesheet is loaded by the shell's
 * transformer provider, or from its URL when the shell has none.
 */
public final class XsltCommand implements Command2 {
    public static final XsltCommand INSTANCE = new XsltCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Transforms an XML document with an XSLT stylesheet, given as a URL or a file path, and returns the result. E.g. 'xslt <stylesheet> <doc>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 2) {
            throw new Exception("Invalid number of arguments. Expected xslt <stylesheet> <doc>");
        }
        File file = ResourceIo.toFile(args[0]);
        String url = file == null ? args[0] : file.getAbsoluteFile().toURI().toString();
        TransformerProvider provider = interpreter.listener != null ? interpreter.listener : new UrlTransformerLoader();
        StringWriter out = new StringWriter();
        provider.create(url).transform(new StreamSource(new StringReader(args[1])), new StreamResult(out));
        return out.toString();
    }
}
