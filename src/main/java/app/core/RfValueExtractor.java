/*
 * Transformer that casts each input to Parameter and returns its name; any other input type throws
 * ClassCastException.
 */
package app.core;

import arc.utils.CommandLineArguments;

/**
 * Given a Parameter, returns its name.
 * 
 */
public final class RfValueExtractor implements Transformer2 {

  public RfValueExtractor(CommandLineArguments args) {
  }

  @Override
  public final Object transform(Object obj) {
    Parameter rf = (Parameter) obj;
    return rf.name;
  }
  
}
