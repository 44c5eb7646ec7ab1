/*
 * Qualifiers, each built with an accepted flag that is true for PASS and NEUTRAL.
 */
package arc.mail.dns.spf;

public enum SpfQualifier {
   PASS(true),
   FAIL(false),
   SOFT_FAIL(false),
   NEUTRAL(true);

   SpfQualifier(boolean accepted) {
   }
}
