/*
 * Signing algorithms, each built with a tag, a Java signature name and a digest name.
 */
package arc.mail.dns.dkim;

public enum SigningAlgorithm {
   SHA256withRSA("rsa-sha256", "SHA256withRSA", "sha-256"),
   SHA1withRSA("rsa-sha1", "SHA1withRSA", "sha-1");

   private SigningAlgorithm(String tagName, String javaName, String digestName) {
   }
}
