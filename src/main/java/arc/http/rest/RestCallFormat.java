/*
 * Names six formats a REST call can use, from RAW to BYTES.
 */
package arc.http.rest;

public enum RestCallFormat {
  RAW,
  FORM,
  XFORM,
  XML,
  JSON,
  BYTES
}
