/*
 * Interface whose implementers supply a millisecond clock; nested Type lists INFO, WARNING, ERROR.
 */
package arc.file.vfs.scan.log;

public interface ScanLog
{
    public enum Type
    {
        INFO,
        WARNING,
        ERROR
    }
    
    public long currentTimeMillis();
}
