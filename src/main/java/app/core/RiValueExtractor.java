/*
 * Transformer that casts each input to NameValuePair and returns its name; any other input type
 * throws ClassCastException.
 */
package app.core;

import arc.utils.CommandLineArguments;

/**
 * Given a NameValuePair, returns its name.
 * 
 */
public final class RiValueExtractor implements Transformer2 {

  public RiValueExtractor(CommandLineArguments args) {
  }

  @Override
  public final Object transform(Object obj) {
    NameValuePair rf = (NameValuePair) obj;
    return rf.name;
  }
  
}
