/*
 * Resolves a named variable against the scope returned by VariableScope.getCurrent at evaluation
 * time. It throws ExVariableNotFound when there is no current scope.
 */
package app.core;

import arc.function.parser.ExVariableNotFound;

public final class VariableValue implements Expression {

	private String variableName;

	public VariableValue(String variableName) {
		super();
		this.variableName = variableName;
	}

	@Override
	public final Object evaluate()
	{
		VariableScope scope = VariableScope.getCurrent();
		if(scope==null)
			throw new ExVariableNotFound(variableName);
		else
			return scope.get(variableName, true);
	}
}
