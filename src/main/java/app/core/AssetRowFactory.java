/*
 * Maps each XML element passed to transform into an AssetChoice, for use wherever a Transformer2
 * is expected.
 */
package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

final class AssetRowFactory implements Transformer2 {

    AssetRowFactory(DomainProviderLoader loader) {
    }

    @Override
    public final Object transform(Object entry) throws ExSyntaxError, ExInvalid {
        XmlElement el = (XmlElement)entry;
        return new AssetChoice(el);
    }
}
