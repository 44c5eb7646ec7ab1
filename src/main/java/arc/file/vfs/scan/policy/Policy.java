/*
 * Sizeable whose getSize returns the current clock time in milliseconds; Action lists NONE,
 * INCLUDE, EXCLUDE.
 */
package arc.file.vfs.scan.policy;

import app.core.Sizeable;

public class Policy
    implements Sizeable
{
    public enum Action
    {
        NONE,
        INCLUDE,
        EXCLUDE        
    }
    
    @Override
    public long getSize()
    {
        return System.currentTimeMillis();
    }
}
