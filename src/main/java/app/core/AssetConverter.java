/*
 * Turns one asset XML element from a query page into an EvalContext2 holding its id, name, MIME
 * type, namespace, path and parsed metadata. AssetQuery creates one converter per page and applies
 * it to each asset element through ServerEndpoint.mapAll. The converter reads the owning query's
 * session and context map, so it relies on execute having set the session first.
 */
package app.core;

import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.net.MalformedURLException;
import java.util.TreeMap;

final class AssetConverter implements Transformer2 {
    private AssetQuery owner;

    AssetConverter(AssetQuery parent) {
        owner = parent;
    }

    @Override
    public final Object transform(Object entry) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid,
            MalformedURLException {
        XmlElement asset = (XmlElement)entry;
        // A missing id becomes -1, so an unnamed asset without an id is named "__asset__-1".
        long id = asset.getLongOrDefault("@id", -1L);        
        String name = asset.selectValue("name");
        String ns = asset.selectValue("path");
        String namespace = asset.selectValue("namespace");
        MimeTypeImpl type = new MimeTypeImpl(
            asset.getTextOrDefault("type", "content/unknown"));

        ServerSession2 se = owner.connection;
        TreeMap localctx = this.owner.context;
        XmlElement elements = asset.findOrCreateNode("content", false);
        SchemaPrinter attrs = MetadataFunctionProcessor.parseAsset(se,
            localctx, elements);

        // Example: an unnamed asset with id 42 is named "__asset__42".
        if(StringJoiner.isEmpty(name)) {
            name = "__asset__"+id;
        }
        ReferenceTarget target = null;

        XmlElement ref = null;

        // A link element takes priority over content. Content yields a reference target only when
        // the type is "posix/symlink", so ordinary content assets use the constructor without a
        // target.
        if(asset.findOrCreateNode("link", false) != null) {
            ref = asset.findOrCreateNode("link", false);
            target = new ReferenceTarget(ref, false);
        } else if(asset.findOrCreateNode("content", false) != null) {
            ref = asset.findOrCreateNode("content", false);
            String contentType = asset.selectValue("type");
            if(contentType != null && contentType.equals("posix/symlink")) {
                target = new ReferenceTarget(ref, true);
            }
        }

        if(target == null) {
            return new EvalContext2(id, name, type, namespace, ns, attrs,
                                    asset);
        } else {
            return new EvalContext2(id, name, type, namespace, ns, attrs,
                                    asset, target);
        }
    }
}
