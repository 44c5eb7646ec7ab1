/*
 * Mechanism kinds, each built with a takesDomain flag.
 */
package arc.mail.dns.spf;

public enum SpfMechanism {
   V(false),
   IP4(false),
   IP6(false),
   A(true),
   MX(true),
   INCLUDE(true),
   REDIRECT(true),
   ALL(false);

   SpfMechanism(boolean takesDomain) {
   }
}
