/*
 * Returns java.util.Calendar's Monday constant for the zero-argument day.monday() function, a
 * fixed value that needs no arguments or context.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.Calendar;
import java.util.List;

/**
 * Implements the day.monday() function, returning the calendar value for Monday.
 */
public final class DayMondayFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DayMondayFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DayMondayFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Any argument makes construction fail with InvalidNumberOfArguments.
        checkArgumentCount(0, 0);
    }

    //---------------------------------------------------------------------------------------------
    // method implementations
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object evaluate()
        {
        // Calendar.MONDAY is 2 in Calendar's numbering, where SUNDAY is 1 and SATURDAY is 7; it is
        // returned boxed as an Integer.
        return Integer.valueOf(Calendar.MONDAY);
        }
}
