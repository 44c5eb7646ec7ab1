package app.core;

/**
 * Describes an archive entry.
 */
public class EntryInfo
{
  /**
   * Main constructor. The arguments are not stored.
   * 
   * @param size size of the entry.
   * @param compressed whether this entry content is compressed.
   * @param encrypted whether this entry content is encrypted.
   * @param path path of the archive entry. 
   * @param pathtype path type.
   * @param charset optional string encoding.
   * @param lastModified last modified date of the entry.
   */
   public EntryInfo( long size, boolean compressed, boolean encrypted, String path, int pathtype, String charset, long lastModified ) { }
}
