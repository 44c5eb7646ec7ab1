/*
 * Single callback that receives a response held in a StringXmlWriter.
 */
package app.core;

public interface ResultCallback {
    void onResult(StringXmlWriter response);
}
