/*
 * Returns java.util.Calendar's Friday constant for the zero-argument day.friday() function, a
 * fixed value that needs no arguments or context.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.Calendar;
import java.util.List;

/**
 * Implements the day.friday() function, returning the calendar value for Friday.
 */
public final class DayFridayFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DayFridayFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DayFridayFunction(List args) throws NamedFunction.InvalidNumberOfArguments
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
        // Calendar.FRIDAY is 6 in Calendar's numbering, where SUNDAY is 1 and SATURDAY is 7; it is
        // returned boxed as an Integer.
        return Integer.valueOf(Calendar.FRIDAY);
        }
}
