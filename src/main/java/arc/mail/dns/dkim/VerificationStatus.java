/*
 * Verification outcomes: passed, failed, or try again later.
 */
package arc.mail.dns.dkim;

public enum VerificationStatus {
   PASSED,
   FAILED,
   TRY_AGAIN_LATER;
}
