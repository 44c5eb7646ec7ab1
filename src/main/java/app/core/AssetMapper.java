/*
 * Turns one asset element of an asset.query reply into an EvalContext2 for AssetCursor, which
 * hands a mapper to ServerEndpoint.mapAll for each page's asset nodes.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class AssetMapper implements Transformer2 {
    AssetMapper(AssetCursor aCursor) {
        cursor = aCursor;
    }

    @Override
    public final Object transform(Object aRef) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        XmlElement asset = (XmlElement) aRef;

        long id = asset.getLongOrDefault("@id", -1);
        String name = asset.selectValue("name");
        // The asset's path element is passed on as the description argument.
        String description = asset.selectValue("path");
        String namespace = asset.selectValue("namespace");

        // Assets without a type element fall back to content/unknown.
        String type = asset.getTextOrDefault("type", "content/unknown");

        // Content metadata is parsed with the cursor's session and its contentDefs map, so all
        // assets mapped through one cursor share that same map.
        SchemaPrinter md = MetadataFunctionProcessor.parseAsset(cursor.session,
                cursor.contentDefs, asset.findOrCreateNode("content", false));
        EvalContext2 root = new EvalContext2(id, name, new MimeTypeImpl(type), namespace, description, md, asset);

        return root;
    }

    private AssetCursor cursor;
}
