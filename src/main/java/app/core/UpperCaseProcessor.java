package app.core;

/**
 * Replaces every "{N:upper}" for this position with the data in upper case.
 */
public class UpperCaseProcessor implements TemplateStep {

  @Override
  public String applyStep(String input, String message, int position, String data) {
    return input.replace("{" + position + ":upper}", data.toUpperCase());
  }
}
