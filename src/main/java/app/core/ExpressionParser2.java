package app.core;

/**
 * The token kinds of the XPath grammar, by their index in tokenImage: XPathTokenManager returns
 * them and XPathCompiler names them in its syntax errors. Kinds 1 to 10 are not returned: they are
 * skipped white space and parts of other tokens.
 */
public interface ExpressionParser2 {

    String[] tokenImage = {
        "<EOF>",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "\"\\f\"",
        "<DIGIT>",
        "<LETTER>",
        "<NAME_START>",
        "<NAME_CHAR>",
        "<ESCAPE>",
        "<STRING_LITERAL>",
        "<INTEGER>",
        "<DECIMAL>",
        "\"//\"",
        "\"/\"",
        "\"[\"",
        "\"]\"",
        "\"+\"",
        "\"-\"",
        "\"=\"",
        "\"!=\"",
        "\"<\"",
        "\"<=\"",
        "\">\"",
        "\">=\"",
        "\"|\"",
        "\"or\"",
        "\"and\"",
        "\"not\"",
        "\"(\"",
        "\")\"",
        "<NAME>",
        "<ATTRIBUTE>",
        "<WILDCARD>",
        "\".\"",
        "<UNEXPECTED>",
    };
}
