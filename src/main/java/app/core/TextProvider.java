package app.core;

/**
 * Three strings that authenticate a call: the identity type, the token and the application.
 */
public interface TextProvider {
    String first();

    String second();

    String third();
}
