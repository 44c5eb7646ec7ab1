/*
 * Callback interface through which a node is handed a Throwable.
 */
package arc.nxml;

public interface XmlNode {
    public abstract void onError(Throwable throwable);
}
