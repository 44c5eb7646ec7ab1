package app.core;

import javax.xml.transform.Templates;

/**
 * Supplies the compiled stylesheet for a name that TransformerCache does not hold yet.
 */
public interface TemplatesProvider {
    Templates fallback();
}
