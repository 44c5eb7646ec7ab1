/*
 * Registers the name "words" and creates a WordsFunction from a parsed argument list of exactly
 * one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class WordsFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "words";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new WordsFunction(argumentList);
    }
}
