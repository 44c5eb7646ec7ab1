package app.core;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Locale;

import lombok.SneakyThrows;

import net.sf.saxon.trans.XPathException;

/**
 * XSLT compiler helpers that stood in ArchiveIterator: the "treat as" check, collations built from
 * properties, and the parsing of attribute value templates. Nothing calls them, and the compiler
 * classes they are written against are not part of this project, so this file stays out of the
 * build.
 */
final class XsltCompilerHelpers {

    /**
     * Wraps an expression in a "treat as" type check.
     *
     * @param exp                The expression
     * @param expressionLocation The required type
     */
    public static Expression3 treatAsType(Expression3 exp, ExpressionContext expressionLocation) {
        // The error info tags a failed treat as check with error code XPDY0050.
        String code = "XPDY0050";

        ErrorInfo errinfo = new ErrorInfo(2, "treat as", 0);
        errinfo.setCode(code);

        // The expression is first built against the required occurrence, and the type checker then
        // wraps it for the required item type. The checker is what is returned.
        Expression3 resolved = ExpressionBuilder.build(exp, expressionLocation.occurrence, errinfo);
        TypeChecker checker = new TypeChecker(resolved, expressionLocation.itemType, errinfo);
        return checker;
    }


    // ***************************************************************************
    // COLLATION - HELPER UTILITIES
    // ***************************************************************************

    public static Collation createCollation(Configuration2 config, String collationName, Properties props) throws XPathException {
        Collator collator = null;
        Collation collation = null;

        // Precedence is the class property first, then rules, then lang, then the default locale's
        // collator.
        String className = props.getProperty("class");
        if (className != null) {
            // A Collator instance is tuned by the options below. A Collation is used as is and
            // skips them, a plain Comparator is wrapped, and anything else is rejected.
            Object c = config.createInstance(className, null);
            if (c instanceof Collator) {
                collator = (Collator) c;
            } else if (c instanceof Collation) {
                collation = (Collation) c;
            } else if (c instanceof Comparator) {
                collation = new ComparatorCollation(collationName, (Comparator) c);
            } else {
                throw new XPathException("Requested collation class " + className + " is not a Comparator");
            }
        }

        if (collator == null && collation == null) {
            String rulesAtt = props.getProperty("rules");
            if (rulesAtt != null) {
                try {
                    collator = new RuleBasedCollator(rulesAtt);
                } catch (ParseException err) {
                    throw new XPathException("Invalid collation rules: " + err.getMessage());
                }
            }

            if (collator == null) {
                String language = props.getProperty("lang");
                if (language != null) {
                    String country = "";
                    // lang is split at the first hyphen, so "en-US" gives Locale("en", "US"). A
                    // hyphen at index 0 is not a separator, so the whole value becomes the
                    // language.
                    int hyphen = language.indexOf("-");
                    if (hyphen > 0) {
                        country = language.substring(hyphen + 1);
                        language = language.substring(0, hyphen);
                    }
                    collator = Collator.getInstance(new Locale(language, country));
                } else {
                    collator = Collator.getInstance();
                }
            }
        }

        // strength stays null unless given. The ignore-* options below set a strength only while
        // it is null, so an explicit strength wins over them. When several are yes, the last
        // applied wins: ignore-modifiers (PRIMARY) over ignore-case (SECONDARY) over ignore-width
        // (TERTIARY).
        String strength = null;
        if (collator != null) {
            strength = props.getProperty("strength");
            if (strength != null) {
                if (strength.equals("primary")) {
                    collator.setStrength(Collator.PRIMARY);
                } else if (strength.equals("secondary")) {
                    collator.setStrength(Collator.SECONDARY);
                } else if (strength.equals("tertiary")) {
                    collator.setStrength(Collator.TERTIARY);
                } else if (strength.equals("identical")) {
                    collator.setStrength(Collator.IDENTICAL);
                } else {
                    throw new XPathException("strength must be primary, secondary, tertiary, or identical");
                }
            }


            String ignoreWidth = props.getProperty("ignore-width");
            if (ignoreWidth != null) {
                if (ignoreWidth.equals("yes")) {
                    if (strength == null) {
                        collator.setStrength(Collator.TERTIARY);
                    }
                } else if (!ignoreWidth.equals("no")) {
                    throw new XPathException("ignore-width must be yes or no");
                }
            }

            String ignoreCase = props.getProperty("ignore-case");
            // ignore-case is read only when no strength was given.
            if (ignoreCase != null && strength == null) {
                if (ignoreCase.equals("yes")) {
                    collator.setStrength(Collator.SECONDARY);
                } else if (ignoreCase.equals("no")) {
                    // no action
                } else {
                    throw new XPathException("ignore-case must be yes or no");
                }
            }

            String ignoreModifiers = props.getProperty("ignore-modifiers");
            if (ignoreModifiers != null) {
                if (ignoreModifiers.equals("yes")) {
                    if (strength == null) {
                        collator.setStrength(Collator.PRIMARY);
                    }
                } else if (!ignoreModifiers.equals("no")) {
                    throw new XPathException("ignore-modifiers must be yes or no");
                }
            }

            String decomposition = props.getProperty("decomposition");
            if (decomposition != null) {
                if (decomposition.equals("none")) {
                    collator.setDecomposition(Collator.NO_DECOMPOSITION);
                } else if (decomposition.equals("standard")) {
                    collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                } else if (decomposition.equals("full")) {
                    collator.setDecomposition(Collator.FULL_DECOMPOSITION);
                } else {
                    throw new XPathException("decomposition must be none, standard, or full");
                }
            }
        }

        // Reaching here with collation null means no class was given or the class was a Collator,
        // so collator is non-null.
        if (collation == null) {
            collation = new ComparatorCollation(collationName, collator);
        }

        String caseOrder = props.getProperty("case-order");
        // Any case-order other than "#default" forces the collator to SECONDARY, replacing the
        // strength and ignore-* settings. Case is then ordered by the CaseOrderCollation wrapper,
        // with false for lower-first and true for upper-first. An invalid value throws after the
        // strength has already changed.
        if (caseOrder != null && !"#default".equals(caseOrder)) {
            if (collator != null) {
                collator.setStrength(Collator.SECONDARY);
            }

            switch (caseOrder) {
                case "lower-first":
                    collation = new CaseOrderCollation(collation, false, collationName);
                    break;
                case "upper-first":
                    collation = new CaseOrderCollation(collation, true, collationName);
                    break;
                default:
                    throw new XPathException("case-order must be lower-first, upper-first, or #default");
            }
        }

        String alphaNumeric = props.getProperty("alphanumeric");
        // "yes" wraps the collation built so far, and "codepoint" discards it and wraps codepoint
        // order instead. "no" or an absent value leaves it unchanged.
        if (alphaNumeric != null && !"no".equals(alphaNumeric)) {
            switch (alphaNumeric) {
                case "yes":
                    collation = new AlphanumericCollation(collation);
                    break;
                case "codepoint":
                    collation = new AlphanumericCollation(CodepointCollation.getInstance());
                    break;
                default:
                    throw new XPathException("alphanumeric must be yes, no, or codepoint");
            }
        }
        return collation;
    }

    /**
     * Parses an attribute value template into an expression.
     * Literal text and the expressions within curly braces are parsed into
     * components, which are combined with a concat() call where there is more than one.
     *
     * @param avt     String the attribute value template to be expanded
     * @param env     StaticContext for compiling expression, informed also the AVT
     * @return Expression expression to be executed at run-time
     */

    @SneakyThrows
    public static Expression3 parseTemplate(String avt, AvtContext env) {

        int version = env.getVersion();

        // Components are StringLiterals or compiled expressions, kept in source order. last marks
        // where pending literal text begins, and c0 marks where the next brace search starts.
        List components = new ArrayList(5);
        int last = 0;
        int c0 = 0;
        int len = avt.length();

        while (c0 < len) {
            int c1 = avt.indexOf("{", c0);        // find next opening brace "{..."
            int c2 = avt.indexOf("{{", c0);       // find next opening brace "{{"
            int c3 = avt.indexOf("}", c0);        // find next closing brace "...}"
            int c4 = avt.indexOf("}}", c0);       // find next closing brace "}}"
            // No brace is left from c0 on, so the rest from last is literal.
            if ((c1 < 0 || len < c1) && (c3 < 0 || len < c3)) {
                addLiteral(components, avt, last, len);

                break;
            }

            // A closing brace before any opening one must be "}}". One "}" is kept as literal and
            // both are skipped, so "a}}b" yields "a}" and then "b".
            if (c3 >= 0 && (c1 < 0 || c3 < c1)) {
                if (c3 == c4) {
                    addLiteral(components, avt, last, c3 + 1);
                    last = c3 + 2;
                    c0 = last;
                    continue;
                }
                XPathException err = new XPathException(
                        "Closing curly brace in attribute value template \"" +
                                avt.substring(0, len) + "\" must be doubled");
                err.setErrorCode("XTSE0370");
                err.c=true;
                throw err;
            }

            // "{{" stands for a literal "{" and is handled the same way as "}}".
            if (c2 >= 0 && c2 == c1) {
                addLiteral(components, avt, last, c2 + 1);
                last = c2 + 2;
                c0 = last;
                continue;
            }

            if (c1 >= 0) {
                if (c1 > last) {
                    addLiteral(components, avt, last, c1);
                }

                env.getStaticContext();
                XPathParser2 parser = Configuration2.createParser("XP", false, version);
                parser.setOptions(0, 31);
                parser.lenient = true;
                // 215 is the token that ends the embedded expression (closing curly brace)
                Expression3 exp = parser.parse(avt, c1 + 1, 215, env);
                exp.setBaseURI(env.getBaseURI());
                exp = exp.reduce();
                // The parse stops at the closing brace, so scanning resumes one past its offset.
                // For "x{$a}y" the brace is at 4 and scanning resumes at 5.
                last = parser.getEndPosition().offset + 1;
                c0 = last;
                // In a stylesheet with a ContextBinding, a constant of one atomic value or of two
                // atomic values triggers a warning that the braces were probably meant to be
                // doubled. That is what text such as {3} or {2,5} parses to.
                boolean flaggedMaybeBadRegex = false;
                if (env instanceof StylesheetContext) {
                    StylesheetContext sc = (StylesheetContext) env;
                    if (sc.binding instanceof ContextBinding) {
                        if (exp instanceof ValueExpression) {
                            ItemSequence eitemseq = ((ValueExpression) exp).getValue();
                            if (eitemseq instanceof AtomicValue || (eitemseq.size() == 2
                                    && eitemseq.getItemAt(0) instanceof AtomicValue
                                    && eitemseq.getItemAt(1) instanceof AtomicValue)) {
                                flaggedMaybeBadRegex = true;
                            }
                        }
                    }
                }
                if (flaggedMaybeBadRegex) {
                    env.reportWarning("Found {" + literalText(exp) + "} in regex attribute: perhaps {{" + literalText(exp) + "}} was intended? " +
                            "(The attribute is an AVT, so curly braces should be doubled)", exp.getLocation());
                }

                // In instruction attributes, a non-simple expression is collapsed to one item when
                // its cardinality is not deterministic. It is atomized when it has no
                // sub-expressions, and wrapped in an exactly-one check when its type does not
                // already match.
                if (env.isInstructionAttribute()) {
                    if (!(ValueExpression.isSimpleValue(exp))) {
                        ItemType req = env.getStaticContext().getItemType();
                        if (!exp.getCardinality().isDeterministic()) {
                            // Not necessarily a singleton value
                            exp = SequenceCollapser.collapse(exp, null);
                        }
                        if (ReadBuffer.isNullOrEmpty(exp.getSubExpressions())) {
                            exp = Atomizer.atomize(exp);
                        }

                        if (!req.matches(exp.getCardinality(), Cardinality2.ONE)) {
                            exp = new TypeCheckExpression(exp, Cardinality2.ONE);
                            ((TypeCheckExpression) exp).check(env.getStaticContext(), false);
                        }
                    }
                    components.add(exp);
                } else {
                    // a non instruction attribute - coerce the result against a string literal
                    exp = Coercion.coerce(exp, new StringLiteral(Constants.EMPTY_STRING), env);
                    exp = exp.reduce();

                    components.add(exp);
                }

            } else {
                throw new IllegalStateException("Internal error parsing AVT");
            }
        }

        Expression3 result;
        // An empty template yields an empty string literal, and a single component is returned
        // without concat. More are joined, so "a{$x}b" becomes concat("a", $x, "b").
        if (components.isEmpty()) {
            result = new StringLiteral(Constants.EMPTY);
        } else if (components.size() == 1) {
            result = ((Expression3) components.get(0)).reduce();
        } else {
            Expression3[] args = new Expression3[components.size()];
            components.toArray(args);
            result = FunctionLibrary.bind("concat", new ConcatContext(env), args);
            result = result.reduce();
        }
        result.setLocation(env.getLocation());
        return result;
    }

    private static String literalText(Expression3 exp){
        String s = "";
        if (exp instanceof ValueExpression) {
            ItemSequence eitemseq = ((ValueExpression) exp).getValue();
            // Any other shape gives "". Two atomic values are joined with a comma, for example
            // "2,5".
            if (eitemseq instanceof AtomicValue){
                s = eitemseq.toString();
            } else if (eitemseq.size() == 2
                    && eitemseq.getItemAt(0) instanceof AtomicValue
                    && eitemseq.getItemAt(1) instanceof AtomicValue) {
                s = eitemseq.getItemAt(0) + "," + eitemseq.getItemAt(1);
            }
        }
        return s;
    }

    private static void addLiteral(List components, String avt, int start, int end) {
        // Empty ranges add nothing, so adjacent expressions such as "{$a}{$b}" get no empty
        // literal between them.
        if (start < end) {
            components.add(new StringLiteral(avt.substring(start, end)));
        }
    }
}
