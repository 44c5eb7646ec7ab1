package arc.platform.windows;

import app.core.ConnectionStatus;

/**
 * This class implements methods to access the Windows
 * Net Use system service. It can list, mount and unmount
 * network shares.
 *
 */
public final class NetUse
{

/**
 * Nothing in this class loads the native library before these methods run.
 */
public static native void mountNetworkShareWithPortNative(String remotePath,String localName,String username,char[] password,int port);
public static native void unmountNetworkShareNative(String localPath,boolean force);
private static native ConnectionStatus[] listMountsNative();

}
