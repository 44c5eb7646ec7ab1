package arc.function.parser;

/**
 * Token kinds of the function language, as FunctionCompiler numbers them. Entry n of tokenImage is
 * the display text of kind n: quoted entries are literal symbols and keywords, angle-bracketed ones
 * name token classes. Kinds 1 to 10 are skipped and never reach the parser; 15 is only part of a
 * number.
 */
public interface ParserConstants {

    public static final String[] tokenImage = {
        "<EOF>",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "<token of kind 5>",
        "<token of kind 6>",
        "<token of kind 7>",
        "<token of kind 8>",
        "<token of kind 9>",
        "<token of kind 10>",
        "<SINGLE_QUOTED_STRING>",
        "<DOUBLE_QUOTED_STRING>",
        "<WHOLE_NUMBER>",
        "<DECIMAL_NUMBER>",
        "<DIGIT>",
        "\"(\"",
        "\")\"",
        "\",\"",
        "\"+\"",
        "\"-\"",
        "\"/\"",
        "\"*\"",
        "\"!=\"",
        "\"not\"",
        "\"=\"",
        "\">=\"",
        "\">\"",
        "\"<=\"",
        "\"<\"",
        "\"true\"",
        "\"false\"",
        "\"and\"",
        "\"&&\"",
        "\"or\"",
        "\"||\"",
        "\".\"",
        "\";\"",
        "<IDENTIFIER>",
        "<UNEXPECTED_CHAR>",
    };
}
