package arc.mf.client.util;

import java.io.File;

/**
 * Thrown when the local checksum of an asset does not match the server value.
 */
public class CsumMismatchException extends Throwable {

    private long assetId;
    private long localChecksum;
    private long serverChecksum;


    /**
     * Construct a CsumMismatchException
     *
     * @param assetId the asset id
     * @param localCsum the local checksum
     * @param serverCsum the server checksum
     * @param tmpFile the local file (not retained)
     */
    public CsumMismatchException(long assetId, long localCsum, long serverCsum, File tmpFile) {
        this.assetId = assetId;
        localChecksum = localCsum;
        serverChecksum = serverCsum;
    }


    /**
     * Return the message described by the exception
     *
     * @return the message naming the asset id and both checksums
     */
    @Override
    public String getMessage() {

        // Checksums print as upper-case unsigned hex. For example, 255 becomes "FF" and -1 becomes
        // "FFFFFFFFFFFFFFFF".
        return "Checksum mismatch (asset id " + assetId + "): The local checksum " +
               Long.toHexString(localChecksum).toUpperCase() + " didn't equal the server value: " +
               Long.toHexString(serverChecksum).toUpperCase();
    }
}
