/*
 * Empty marker type that the FileUtils deletion methods take as a parameter.
 */
package app.core;

public interface DeletionListener {
}
