/*
 * Adapts formatDate to the Transformer2 interface, so a collection can be formatted element by
 * element with the single pattern and time zone id that DateFormatFunction.evaluate chose.
 */
package app.core;

final class DateFormatMapper implements Transformer2
{
    //---------------------------------------------------------------------------------------------
    // Types and data
    //---------------------------------------------------------------------------------------------

    private DateFormatFunction owner;
    /**
     * Pattern handed to SimpleDateFormat for every element.
     */
    private String pattern;
    /**
     * Time zone id applied to every element; null keeps the JVM default zone.
     */
    private String timeZone;

    //---------------------------------------------------------------------------------------------
    // constructor and destructor
    //---------------------------------------------------------------------------------------------

    DateFormatMapper(DateFormatFunction owner, String pattern, String timeZone)
    {
        this.owner = owner;
        this.pattern = pattern;
        this.timeZone = timeZone;
    }

    //---------------------------------------------------------------------------------------------
    // Transformer2 overrides
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object transform(Object dtm)
    {
        // Each element is converted on its own, and one that can't be read becomes null.
        return DateFormatFunction.formatDate(dtm, pattern, timeZone);
    }

}
