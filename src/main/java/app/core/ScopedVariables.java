/*
 * Resolves variables by checking a list of VarDefinition overrides first and falling back to the
 * shell's variables; with a null list only the shell is consulted. The first override whose name
 * is exactly equal wins.
 */
package app.core;

import arc.shell.Shell;

import java.util.Vector;

final class ScopedVariables implements VariableSource {

    private Shell shell;
    /**
     * Elements are cast to VarDefinition, so the list must hold only those.
     */
    private Vector overrides;

    public ScopedVariables(Shell shell, Vector overrides) {
        this.shell = shell;
        this.overrides = overrides;
    }

    @Override
    public boolean isDefined(String name) {
        boolean defined = false;

        if (overrides == null) {
            return shell.variableExists(name);
        }

        // Search overrides
        for (int i = 0; i < overrides.size(); i++) {
            VarDefinition u = (VarDefinition) overrides.get(i);
            if (u.name.equals(name)) {
                defined = true;
                break;
            }
        }

        if (!defined) {
            defined = shell.variableExists(name);
        }

        return defined;
    }

    @Override
    public String getVariable(String name) {
        String value = null;
        if (overrides == null) {
            value = shell.getVariable(name);
        } else {

            // Search overrides
            boolean found = false;
            for (int i = 0; i < overrides.size(); i++) {
                VarDefinition u = (VarDefinition) overrides.get(i);
                if (u.name.equals(name)) {
                    found = true;
                    // An override whose value is null still counts as found, so null is returned
                    // without asking the shell.
                    value = u.value;
                    break;
                }
            }

            if (!found) {
                value = shell.getVariable(name);
            }
        }
        return value;
    }
}
