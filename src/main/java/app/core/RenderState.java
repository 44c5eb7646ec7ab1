/*
 * Mutable record of size, maxAge, styles, key, creation and expiry dates, and resolved, dirty and
 * expired flags. size and maxAge start at -1 and the other fields at null or false.
 */
package app.core;

import arc.gui.swing.toolkit.StyleSet;

import java.util.Date;

public class RenderState {
  private long    size;
  private long    maxAge;
  private StyleSet styles;
  private boolean dirty;
  private String  key;
  private Date    createdAt     = null;
  private Date    expiresAt     = null;
  private boolean resolved;
  private boolean expired;

  public RenderState() {
    key     = null;
    size    = -1;
    maxAge  = -1;
    styles  = null;
    dirty   = false;
    resolved = false;
    expired = false;
  }

  public void setSize(long size) {
    this.size = size;
  } 

  public boolean isResolved() {
    return resolved;
  }

  public void setResolved(boolean resolved) {
    this.resolved = resolved;
  }

  /**
   * The copy is shallow: styles and both Date fields refer to the same objects as the original, so
   * a change to one of those objects shows in both.
   */
  public RenderState copy() {
    RenderState s;
    s = new RenderState();
    s.key       = this.key;
    s.createdAt = this.createdAt;
    s.expiresAt = this.expiresAt;
    s.size      = this.size;
    s.maxAge    = this.maxAge;
    s.styles    = this.styles;
    s.resolved  = this.resolved;
    s.dirty     = this.dirty;
    s.expired   = this.expired;
    return s;
  }

  public void setExpired(boolean expired) {
    this.expired = expired;
  }

  public boolean isExpired() {
    return this.expired;
  }
}
