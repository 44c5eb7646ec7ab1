/*
 * Holds a Stack shared by every instance, and a LookaheadSuccess Error type with a private
 * constructor.
 */
package arc.file.vfs.scan.policy.parser;

import java.util.Stack;

public final class PolicyCompiler
{
    private static Stack jj_expentries = new Stack();
    static final class LookaheadSuccess extends Error
    {
        private LookaheadSuccess()
        {
            super();
        }
    }
}
