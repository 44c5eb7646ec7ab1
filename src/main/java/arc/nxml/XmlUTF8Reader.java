/*
 * Its static initializer creates a ConnectionConstants instance when the class initializes, then
 * discards it.
 */
package arc.nxml;

import app.core.ConnectionConstants;

public final class XmlUTF8Reader {
    static {
        new ConnectionConstants();
    }
}
