/*
 * A condition that matches every entry, whatever the compiler or cursor.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class TrueCondition extends Condition {
    public TrueCondition(String str) { super(null); }
    @Override
    public final boolean matches(ObjectRefCompiler arg1, EntryCursor arg2) { return true; }
}
