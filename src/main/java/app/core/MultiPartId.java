/*
 * Identifies a resource by path, with an optional scheme, authority and options, and can expand a
 * multi-part id into one id per part. Query values in the path supply the part size and part
 * paths, while the "multi-part" option decides whether splitting happens.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MultiPartId {


  String path;
  String scheme;
  String authority;
  Map options;

  public MultiPartId(String path) {
    this(path, null, null, null);
  }

  public MultiPartId(String path, String scheme, String authority) {
    this(path, scheme, authority, null);
  }

  private MultiPartId(String path, String scheme, String authority, Map options) {
    this.path = path;
    this.scheme = scheme;
    this.authority = authority;
    this.options = options;
  }

  public final boolean isMultiPart() {
    // Boolean.valueOf yields true only for "true" in any case, and false for null or anything
    // else, so a missing option means single-part.
    Boolean value =
        Boolean.valueOf(options == null ? null : (String) options.get("multi-part"));
    return value == null ? false : value.booleanValue();
  }

  public final long getPartSize() {
    String size = ResourceIo.queryValue(path, "part-size");
    // A missing "part-size" query value gives -1; a non-numeric one throws NumberFormatException.
    return size == null ? -1 : Long.parseLong(size);
  }

  @Override
  public final String toString() {
    return path;
  }

  public final List split() {
    if (!isMultiPart()) {
      return ReadBuffer.singletonList(this);
    } else {
      String basePath = ResourceIo.stripQuery(path);
      Collection parts = ResourceIo.queryValues(path, "part");
      // All parts share one copy of the options without "multi-part", so splitting a resulting id
      // again returns only that id.
      HashMap copy = options == null ? null : new HashMap(options);
      if (copy != null)
        copy.remove("multi-part");

      List result = new ArrayList(1 + parts.size());
      result.add(new MultiPartId(basePath, scheme, authority, copy));

      Iterator iter = parts.iterator();
      while (iter.hasNext()) {
        String part = (String) iter.next();
        result.add(new MultiPartId((String) part, scheme, authority, copy));
      }
      return result;
    }
  }

}
