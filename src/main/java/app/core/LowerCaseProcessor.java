package app.core;

/**
 * Replaces every "{N:lower}" for this position with the data in lower case.
 */
public class LowerCaseProcessor implements TemplateStep {

  @Override
  public String applyStep(String input, String message, int position, String data) {
    return input.replace("{" + position + ":lower}", data.toLowerCase());
  }
}
