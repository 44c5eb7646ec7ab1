/*
 * Reads four margins from an element. margin-all sets the base for every side and defaults to 0,
 * and each side attribute overrides it, so margin-all 4 with margin-top 10 gives top 10 and 4 for
 * the rest.
 */
package app.core;

public final class Margins
{
  private int marginTop;
  private int marginLeft;
  private int marginRight;
  private int marginBottom;


  public Margins(final XmlElement element)
  {
    marginTop = marginLeft = marginRight = marginBottom = element.getIntOrDefault("@margin-all", 0);

    marginTop = element.getIntOrDefault("@margin-top", marginTop);
    marginLeft = element.getIntOrDefault("@margin-left", marginLeft);
    marginRight = element.getIntOrDefault("@margin-right", marginRight);
    marginBottom = element.getIntOrDefault("@margin-bottom", marginBottom);
  }
}
