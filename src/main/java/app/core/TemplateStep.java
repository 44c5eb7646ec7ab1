/*
 * One stage of template expansion, applied once per capture group with that group's index and
 * trimmed value.
 */
package app.core;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction.InvalidNumberOfArguments;

public interface TemplateStep 
{
	String applyStep(String result, String dataAsString, int patternId, String value) throws ExSyntaxError, InvalidNumberOfArguments;
}
