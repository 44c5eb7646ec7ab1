/*
 * Receives Action results one at a time through accept, plus a finish call.
 */
package app.core;

public interface ResultCallback2 {

  public void accept(Action result);
  
  public void finish();
  
}
