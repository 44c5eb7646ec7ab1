/*
 * Holds two unrelated helpers. makeCompactGrid lines up a SpringLayout container's children as a
 * grid in which each column takes its widest cell and each row its tallest. applyStep replaces the
 * date placeholders for one argument position in a template with the argument reformatted.
 */
package app.core;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class DateTemplateFormatter implements TemplateStep {
  /**
   * Children are taken in row-major order: the first argument is the row, the second the column
   * and the last the column count. For example, row 1, column 2 of a 3-column grid is child 5.
   */
  private static SpringLayout.Constraints getConstraintsAt(int col, int row, Container parent, int rowCount) {
    SpringLayout layout = (SpringLayout)parent.getLayout();
    return layout.getConstraints(parent.getComponent(col * rowCount + row));
  }
  
  public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
    SpringLayout layout;
    try {
      // A container with another layout fails the cast, so an error is printed and the container
      // is left unchanged.
      layout = (SpringLayout)parent.getLayout();
    } catch (ClassCastException exc) {
      System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
      return;
    } 
    Spring x = Spring.constant(0);
    for (int j = 0; j < cols; j++) {
      Spring maxWidth = Spring.constant(0);
      for (int k = 0; k < rows; k++)
        maxWidth = Spring.max(maxWidth, getConstraintsAt(k, j, parent, cols).getWidth()); 
      for (int k = 0; k < rows; k++) {
        SpringLayout.Constraints forCell;
        (forCell = getConstraintsAt(k, j, parent, cols)).setX(x);
        forCell.setWidth(maxWidth);
      } 
      // Each column starts where the previous one ended plus xPad. For example, widths 50 and 80
      // with xPad 5 put the second column at x 55.
      x = Spring.sum(x, Spring.sum(maxWidth, Spring.constant(xPad)));
    } 
    Spring y = Spring.constant(0);
    int i;
    for (i = 0; i < rows; i++) {
      Spring maxHeight = Spring.constant(0);
      for (int k = 0; k < cols; k++)
        maxHeight = Spring.max(maxHeight, getConstraintsAt(i, k, parent, cols).getHeight()); 
      for (int k = 0; k < cols; k++) {
        SpringLayout.Constraints forCell;
        (forCell = getConstraintsAt(i, k, parent, cols)).setY(y);
        forCell.setHeight(maxHeight);
      } 
      y = Spring.sum(y, Spring.sum(maxHeight, Spring.constant(yPad)));
    } 
    SpringLayout.Constraints pCons;
    (pCons = layout.getConstraints(parent)).setConstraint("South", y);
    pCons.setConstraint("East", x);
  }
  
  @Override
  public String applyStep(String input, String message, int position, String data) {
    String output = input;
    // Matches placeholders such as {2:date(dd.MM.yyyy)} for the given position, ignoring case
    // (flag 2). The format may hold letters, spaces, underscores, dots, slashes and backslashes.
    Matcher matcher = Pattern.compile(String.format("\\{%s:date\\(([ a-zA-Z_\\.-/\\\\]+)\\)\\}", new Object[] { Integer.valueOf(position) }), 2).matcher(input);
    while (matcher.find()) {
      String placeholder = matcher.group(0);
      // Cuts between the opening parenthesis and the closing ")}". For {3:date(yyyy)} that is
      // characters 8 to 11, "yyyy".
      String dateFormat = placeholder.substring(placeholder.indexOf('(') + 1, placeholder.length() - 2);
      try {
        SimpleDateFormat input_sdf = new SimpleDateFormat(dateFormat);
        Date date = input_sdf.parse(data);
        SimpleDateFormat output_sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        // Every copy of the placeholder gets the date in dd-MMM-yyyy HH:mm:ss form; if data does
        // not parse under the format, the placeholder stays in the output.
        output = output.replace(placeholder, output_sdf.format(date));
      } catch (Throwable throwable) {}
    } 
    return output;
  }
}
