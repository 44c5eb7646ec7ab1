/*
 * Task subclass whose constructor passes null, 0 and false to Task.
 */
package app.core;

import arc.utils.Task;

public final class DefaultTask extends Task {

    public DefaultTask(String name, int options, boolean stepping) {
        super(null, 0, false);
    }
}
