package app.core;

/**
 * Common interface to get variable definitions.
 */
public interface VariableSource
{
  /** 
   * Test if the given variable is defined. 
   */
  boolean isDefined(String variableName);

  /**
   * Get the value of the given variable.
   * 
   * @param variableName name of the variable
   * @return variable value.
   */
  String getVariable(String variableName);
}
