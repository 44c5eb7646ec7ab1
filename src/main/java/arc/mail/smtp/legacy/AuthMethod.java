/*
 * Lists eight authentication mechanisms, each with a flag that is true only for PLAIN, and its
 * name as written on the wire.
 */
package arc.mail.smtp.legacy;

public enum AuthMethod {
    PLAIN(true, "PLAIN"),
    LOGIN(false, "LOGIN"),
    CRAM_MD5(false, "CRAM-MD5"),
    DIGEST_MD5(false, "DIGEST-MD5"),
    NTLM(false, "NTLM"),
    GSSAPI(false, "GSSAPI"),
    XOAUTH(false, "XOAUTH"),
    XOAUTH2(false, "XOAUTH2");

    private AuthMethod(boolean isDefault, String name) {
    }
}
