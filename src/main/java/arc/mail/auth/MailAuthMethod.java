/*
 * Mail authentication mechanisms, each built with its mechanism string, which differs from the
 * constant name for CRAM-MD5, DIGEST-MD5 and both Kerberos entries.
 */
package arc.mail.auth;

public enum MailAuthMethod {
   PLAIN("PLAIN"),
   LOGIN("LOGIN"),
   CRAM_MD5("CRAM-MD5"),
   DIGEST_MD5("DIGEST-MD5"),
   NTLM("NTLM"),
   GSSAPI("GSSAPI"),
   XOAUTH("XOAUTH"),
   XOAUTH2("XOAUTH2"),
   OAUTHBEARER("OAUTHBEARER"),
   LOGINREFUSED("LOGINREFUSED"),
   KERBEROS4("KERBEROS_V4"),
   KERBEROS5("KERBEROS_V5"),
   EXTERNAL("EXTERNAL"),
   SKEY("SKEY");

   private MailAuthMethod(String mechanismName) {
   }
}
