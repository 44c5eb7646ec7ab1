package app.core;

/**
 * Maps a namespace node to its full path under the cursor's namespace.
 */
final class PathMapper implements Transformer2 {
    PathMapper(AssetCursor aCursor) {
        cursor = aCursor;
    }

    @Override
    public final Object transform(Object aRef) {
        XmlElement match = (XmlElement) aRef;
        // Reads the cursor's namespace at mapping time, so "/a" with child "b" gives "/a/b".
        return cursor.namespace + "/" + match.getValue();
    }

    private AssetCursor cursor;
}
