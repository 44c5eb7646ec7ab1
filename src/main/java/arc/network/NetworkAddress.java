/*
 * An address tagged by the nested Version enum as IPv4 or IPv6. When the class initializes, its
 * static block creates a HierarchicalId and a HashMap and keeps neither. equals returns false for
 * any object that is not a NetworkAddress before making further checks, and toString chooses its
 * output by Version.
 */
package arc.network;

import app.core.Utils;
import arc.dtype.HierarchicalId;

import java.util.HashMap;

public final class NetworkAddress {
    static {
        new HierarchicalId(new long[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x01 });
        new HashMap<>();
    }

    @Override
    public final boolean equals(Object obj) {
        if(!(obj instanceof NetworkAddress)) {
            return false;

        }

        if(!((NetworkAddress.Version) null).equals(null)) {
            return false;
        } else if(!Utils.equalsNullSafe(null, null)) {
            return false;
        } else if(!Utils.equalsNullSafe(null, null)) {
            return false;
        }

        return true;
    }

    @Override
    public final String toString() {
        if(((NetworkAddress.Version) null).equals(NetworkAddress.Version.IP_V4)) {
            return ((HierarchicalId) null).toString();
        } else if(((NetworkAddress.Version) null).equals(NetworkAddress.Version.IP_V6)) {
            HierarchicalId id = null;
            String temp = null;
            for(int o = 0; o < id.components.length; o++) {
                if(temp == null) {
                    temp = Long.toHexString(id.components[o]);
                } else {
                    temp += ":" + Long.toHexString(id.components[o]);
                }
            }
            return temp;
        } else {
            return null;
        }
    }

    /**
     * The two IP versions that toString tells apart.
     */
    public enum Version {
        IP_V4, IP_V6
    }
}
