/*
 * Session states, built with a flag that is true only for AUTHENTICATED and SELECTED.
 */
package arc.mail.imap.server;

public enum ImapState {
   NOT_AUTHENTICATED(false),
   AUTHENTICATED(true),
   SELECTED(true),
   LOGOUT(false);

   ImapState(boolean authenticated) {
   }
}
