/*
 * Base channel whose equality is identity: two channels are equal only when they are the same
 * object, which agrees with the inherited identity hashCode.
 */
package arc.network.udp;

import app.core.Utils;

import java.util.TreeMap;

public abstract class Channel {

    static {
        new TreeMap<>();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Channel) {
            return this == o;
        } else {
            return false;
        }
    }
}
