/*
 * Mutable pair of component flags, enabled and unlocked by default; each setter changes its own
 * flag only, so setting locked leaves enabled as it is.
 */
package arc.gui.swing.toolkit;

public class StyleSet
{
    private boolean enabled     = true; //  component enabled for input
    private boolean locked      = false; //  component locked in enabled state
    
    public boolean getEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean value)
    {
        enabled = value;
    }
    
    public boolean getLocked()
    {
        return locked;
    }
    
    public void setLocked(boolean value)
    {
        locked = value;
    }
}
