package app.core;

/**
 * A MIME type made from its name.
 */
public class MimeTypeImpl extends MimeType {

    public MimeTypeImpl(String name) {
        super(name);
    }
}
