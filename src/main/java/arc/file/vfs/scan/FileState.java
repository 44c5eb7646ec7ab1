/*
 * Final class holding the nested Acls choices; toString keeps Object's default form.
 */
package arc.file.vfs.scan;

public final class FileState
{
    public enum Acls
    {
        NONE,
        LOAD,
        LOAD_INCLUDE_INHERITED
    }
    
    @Override public final String toString()
    {
        return super.toString();
    }
}
