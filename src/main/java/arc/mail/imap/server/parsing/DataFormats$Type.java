package arc.mail.imap.server.parsing;

/**
 * NIL is a kind of its own, separate from ATOM and STRING.
 */
public enum DataFormats$Type {
   ATOM,
   NUMBER,
   STRING,
   LIST,
   NIL;
}
