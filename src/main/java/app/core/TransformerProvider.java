package app.core;

import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;

/**
 * Factory that turns a stylesheet identifier into a ready Transformer.
 */
public interface TransformerProvider {
    /**
     * Creates a Transformer for the given stylesheet.
     *
     * @param src identifier for the stylesheet
     * @return a Transformer for the stylesheet specified by src
     */
    Transformer create(String src)
        throws IOException, TransformerException;

}
