/*
 * Models one catch clause of the try command: an exception type name, optional names of variables
 * that receive the type, message and trace, and a handler script. TryCommand picks a clause with
 * matchesClass or matches and then calls handle. handle registers the clause as the tracked
 * "throw" command, keeps the throwable, sets the variables, and evaluates the handler followed by
 * the finally script. Inside the handler, "throw <type variable name>" rethrows the kept throwable
 * through execute, and any other single argument throws a new Exception with that text.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

final class CatchClause implements Executable {
    String exceptionType;
    private String classVarName;
    private String messageVarName;
    private String traceVarName;
    private String script;
    /**
     * Null until handle runs; execute rethrows it for "throw <type variable name>".
     */
    private Throwable caught;

    public CatchClause(String exceptionType, String classVarName, String messageVarName, String traceVarName, String script) {
        this.exceptionType = exceptionType;
        this.classVarName = classVarName;
        this.messageVarName = messageVarName;
        this.traceVarName = traceVarName;
        this.script = script;
        this.caught = null;
    }

    /**
     * Name-only test used for script errors, with no hierarchy walk: true on an exact match or
     * when the parts after the last dot agree, so "java.io.IOException" matches both "IOException"
     * and "my.IOException".
     */
    public boolean matches(String className) {
        if (exceptionType.equals(className)) {
            return true;
        }

        // Compare short names
        String sName = simpleName(exceptionType);
        String tName = simpleName(className);
        if (sName.equals(tName)) {
            return true;
        }

        return false;
    }

    public void handle(Shell interpreter, Throwable ref, String type, String msg, String trace, String finallyScript) throws Throwable {

        // Register throw command
        interpreter.addTrackedCommand("throw", this);

        this.caught = ref;

        // Populate variables if defined
        if (classVarName != null) {
            interpreter.setVariable(classVarName, type);
        }
        if (messageVarName != null) {
            // A null message or trace becomes an empty string, so a named variable is always set
            // after handle.
            if (msg == null) {
                msg = "";
            }
            interpreter.setVariable(messageVarName, msg);
        }

        if (traceVarName != null) {
            if (trace == null) {
                trace = "";
            }
            interpreter.setVariable(traceVarName, trace);
        }

        // Run the script in code block
        try {
            interpreter.eval(script);
        } finally {
            // Always execute finally script
            if (finallyScript != null) {
                interpreter.eval(finallyScript);
            }
        }
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Throwable {
        if (commandName.equalsIgnoreCase("throw")) {
            if (args == null || args.length != 1) {
                throw new Exception("throw: invalid usage: expect 'throw <var name>' or 'throw <error message>");
            }

            if (this.classVarName != null && args[0].equalsIgnoreCase(this.classVarName)) {
                throw this.caught;
            }
            throw new Exception(args[0]);
        }
        return "";
    }

    /**
     * Walks from targetType up through its superclasses, returning true when exceptionType equals
     * a class's full name or simple name; for example "IOException" fails against
     * FileNotFoundException itself and then matches its superclass IOException. The walk returns
     * false after checking Throwable, or when a class has no superclass.
     */
    static boolean matchesClass(String exceptionType, Class targetType) {
        // Walks up the class hierarchy, matching on the full or the simple class name

        while (!exceptionType.equals(targetType.getName())) {
            String t = simpleName(targetType.getName());
            String sName = simpleName(exceptionType);

            if (sName.equals(t)) {
                return true;
            }

            if (targetType.equals(Throwable.class)) {
                return false;
            }

            Class superClass = targetType.getSuperclass();
            if (superClass == null) {
                return false;
            }
            targetType = superClass;
        }

        return true;
    }

    private static String simpleName(String fqn) {
        int lastDot = fqn.lastIndexOf('.');
        if (lastDot == -1) {
            // Simple name
            return fqn;
        }

        return fqn.substring(lastDot + 1);
    }
}
