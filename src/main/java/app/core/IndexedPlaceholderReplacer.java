/*
 * Replaces every {n} placeholder, where n is the given position, with data taken literally. For
 * example, position 2 turns "a {2} b {2}" with "x" into "a x b x".
 */
package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexedPlaceholderReplacer implements TemplateStep {
 
 @Override
 public String applyStep(String input, String message, int position, String data) {
    String output = input;
    Matcher matcher = Pattern.compile(String.format("\\{%s\\}", new Object[] { Integer.valueOf(position) }), 2).matcher(input);
   while (matcher.find()) {
      String placeholder;
      output = output.replace(placeholder = matcher.group(0), data);
    } 
    return output;
  }
}
