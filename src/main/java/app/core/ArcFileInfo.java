/*
 * Holds an entry's name and path, given at construction, plus type, dimension and flag fields.
 */
package app.core;

public final class ArcFileInfo
{
  EntryType entryType;

  String name;

  String path;

  int width;

  int height;

  int flags;

  public ArcFileInfo(String name, String path)
  {
    this.name = name;
    this.path = path;
  }
}
