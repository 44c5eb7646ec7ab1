/*
 * Runs the varsub command: every argument before the last must be -name or -name=value, and each
 * becomes a VarDefinition, while the last argument is the template text. The definitions and the
 * shell are combined in a ScopedVariables, so passed values take priority over shell variables.
 * TemplateProcessor.processTemplate then produces the returned text.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Pattern;

public final class VarsubCommand implements Command2 {

    public static final VarsubCommand INSTANCE = new VarsubCommand();

    static {
        // The compiled directive pattern is not kept
        Pattern.compile("<!--#mf:(variable|ifdef|ifndef|endif|include) ([\\w\\.]+)[ ]*-->");
    }

    public VarsubCommand() {
    }

    @Override
    public void printUsage(PrintStream writer) {
        writer.println("Looks for directives of the form \"<!--#mf:directive xx-->\" (where 'directive' is one of [variable,ifdef,ifndef,endif,include]). If directive is 'variable' then replaces 'xx' with the value of variable 'xx' from the corresponding variables calling environment. Directive 'include' expects 'xx' to be a path to another resource to include. Directive 'ifdef' and the variable named 'xx' exists, includes the text upto the corresponding 'endif'. 'ifndef' includes text if the specified variable does not exist. Variables can also be passed directly to 'varsub' and have priority over shell variables. Usage: 'varsub ?-var? ?-var=value? $text'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {

        if (args == null || args.length == 0) {
            throw new Exception("Invalid number of arguments. Expected 'varsub ?-var? ?-var=value? <text>'");
        }

        Vector vars = null;

        // With only the text argument, vars stays null, and ScopedVariables then reads shell
        // variables only.
        if (args.length > 1) {
            String t;
            vars = new Vector(args.length - 1);
            int i = 0;

            while (i < args.length - 1) {
                t = args[i];
                // Any earlier argument that does not start with '-' is rejected.
                if (!t.startsWith("-")) {
                    throw new Exception("Invalid number of arguments. Expected 'varsub ?-var? ?-var=value? <text>'");
                }

                int equalsPos = t.indexOf('=');
                String name;
                String value;

                // The split is at the first '=', so "-x=a=b" gives name "x" and value "a=b", while
                // "-x" gives a null value.
                if (equalsPos == -1) {
                    name = t.substring(1);
                    value = null;
                } else {
                    name = t.substring(1, equalsPos);
                    value = t.substring(equalsPos + 1);
                }

                vars.add(new VarDefinition(name, value));
                i++;
            }
        }

        String text = args[args.length - 1];
        VariableSource vs = new ScopedVariables(interpreter, vars);
        return TemplateProcessor.processTemplate(text, vs, null);
    }
}
