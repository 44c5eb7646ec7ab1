/*
 * Returns the calling thread's locale from a thread-local, falling back to the JVM default when
 * the thread has none set.
 */
package app.core;

import java.util.Locale;

public final class LocaleHolder {

  private static ThreadLocal locales = new ThreadLocal();
  
  public final static Locale current() {
    Locale locale = (Locale) locales.get();
    if (locale == null) {
      locale = Locale.getDefault();
    }
    return locale;
  }
  
}
