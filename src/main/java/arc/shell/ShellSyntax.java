/*
 * Parses command-line words into a tree of CommandSpec entries and can turn such a tree into
 * XmlElement children. parseArgs joins the words into one string, quoting words that contain
 * spaces, and hands it to parseElements, which reads tokens from a Parser. Each element starts
 * with ':name', followed by '-qualifier value' pairs, free text and an optional '<' ... '>' group
 * of child elements parsed by a recursive call. Qualifier values and text are replaced from a
 * variable map when the whole value is '$name'. Element and qualifier names must be valid XML
 * names. appendElements walks the resulting tree and adds each entry as an element with its
 * attributes and children.
 */
package arc.shell;

import app.core.CommandSpec;
import app.core.Attribute;
import app.core.XmlElement;
import app.core.Token3;
import arc.utils.Parser;
import app.core.XmlNameStats;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShellSyntax
{
    public static List parseArgs(String[] argv)
    {
        return parseArgs(argv, 0, (Map)null);
    }

    public static List parseArgs(String[] argv, int startIdx)
    {
        return parseArgs(argv, startIdx, (Map)null);
    }

    /**
     * Returns null when argv is null or has no words from startIdx on. A word containing a space
     * is wrapped in double quotes, unless it already starts with one, so the parser keeps it as
     * one token; a single-word argv gets no quotes. For example, the words :f, -n and a b give the
     * text :f -n "a b".
     */
    public static List parseArgs(String[] argv, int startIdx, Map vars)
    {
        if (argv != null && argv.length > startIdx) {
            StringBuilder text = new StringBuilder(512);

            for(int i = startIdx; i < argv.length; ++i) {
                if (argv[i] != null) {
                    if (i > startIdx) {
                        text.append(' ');
                    }

                    boolean quoted = argv.length > 1 && argv[i].indexOf(32) != -1 && !argv[i].startsWith("\"");
                    if (quoted) {
                        text.append('"');
                    }

                    text.append(argv[i]);
                    if (quoted) {
                        text.append('"');
                    }
                }
            }

            String t = text.toString();
            // The source text is passed along as well, so that syntax errors can quote it.
            return parseElements(t, new Parser(new StringReader(t)), false, vars);
        } else {
            return null;
        }
    }

    /**
     * Builds one CommandSpec per element until the input ends or, in a nested call, until the
     * closing '>'. For example, :file -name a.txt hello world yields element file with attribute
     * name=a.txt and text hello world. :a < :b > yields a with one child b.
     */
    private static List parseElements(String src, Parser p, boolean nested, Map vars)
    {
        try {
            List result = new ArrayList();
            String tag = null;
            ArrayList attrs = null;
            List children = null;
            String token = null;
            // Position of the token being handled, reported in every syntax error.
            int tokPos = 0;
            boolean cont = true;

            while(cont) {
                // token is already set here when the previous element ended on a ':name' token,
                // which then names this element.
                if (token == null) {
                    tokPos = p.position;
                    token = p.readUntil(new char[] {' '});
                    if (token == null) {
                        break;
                    }
                }

                // In a nested call, a '>' right after an element closes the group; at top level
                // there is nothing for it to close.
                if (token.equals(">")) {
                    if (nested) {
                        break;
                    }

                    throw new ShellSyntax.ExSyntax(src, tokPos, "unexpected end of element '>'");
                }

                if (token.charAt(0) != ':') {
                    throw new ShellSyntax.ExSyntax(src, tokPos, "expected element name in the form ':name'. Found '" + token + "'");
                }

                String elName = token.substring(1);

                // Reads the rest of one element, token by token, until a quoted token, a new
                // ':name', the end of input or a closing '>'.
                while(true) {
                    tokPos = p.position;

                    Token3 elVal;
                    try {
                        elVal = p.nextToken(new char[] {' '});
                    } catch (Parser.ExMissingLeadingQuote ex) {
                        throw new ShellSyntax.ExSyntax(src, tokPos, ex.getMessage());
                    } catch (Parser.ExMissingClosingQuote ex) {
                        throw new ShellSyntax.ExSyntax(src, tokPos, ex.getMessage());
                    }

                    // The end of input ends the whole parse at top level, but inside a '<' group
                    // it means the '>' never came.
                    if (elVal == null) {
                        if (nested) {
                            throw new ShellSyntax.ExSyntax(src, tokPos, "missing closing '>'");
                        }

                        cont = false;
                        break;
                    }

                    boolean store = false;
                    token = elVal.text;
                    // A quoted token replaces any text gathered so far and ends the element. token
                    // is cleared, so the next element must start with a fresh ':name'.
                    if (elVal.quoted) {
                        tag = token;
                        token = null;
                        break;
                    }

                    // A leading '-' starts a qualifier unless the token is a negative number
                    if (token.charAt(0) != '-' || token != null && token.length() >= 2 && token.charAt(0) == '-' && Character.isDigit(token.charAt(1))) {
                        // ssafe writes '\\<' and '\\>', which the parser has already turned into '\<' and '\>'.
                        if (token.contains("\\<") || token.contains("\\>")) {
                            // The unescaped token is kept as text, so escaped angle brackets never
                            // open or close a group.
                            token = token.replace("\\<", "<").replace("\\>", ">");
                            store = true;
                        } else if (token.equals(":")) {
                            token = ":";
                            store = true;
                        } else {
                            if (token.charAt(0) == ':') {
                                // Leaves token set, so the outer loop starts the next element from
                                // it.
                                break;
                            }

                            if (token.equals("<")) {
                                // Children from a later '<' group replace earlier ones for the
                                // same element.
                                children = parseElements(src, p, true, vars);
                            } else {
                                if (token.equals(">")) {
                                    if (nested) {
                                        cont = false;
                                        break;
                                    }

                                    throw new ShellSyntax.ExSyntax(src, tokPos, "unexpected end of element '>'");
                                }

                                store = true;
                            }
                        }
                    } else {
                        // A qualifier's name and value are stored as a pair, so attrs always has
                        // an even length. For example, -n 5 adds n and 5, while -x -5 takes -5 as
                        // the value.
                        String attrName = token.substring(1);
                        if (attrs == null) {
                            attrs = new ArrayList();
                        }

                        attrs.add(attrName);
                        tokPos = p.position;

                        try {
                            elVal = p.nextToken(new char[] {' '});
                        } catch (Parser.ExMissingLeadingQuote ex) {
                            throw new ShellSyntax.ExSyntax(src, tokPos, "missing leading quote");
                        } catch (Parser.ExMissingClosingQuote ex) {
                            throw new ShellSyntax.ExSyntax(src, tokPos, "missing closing quote");
                        }

                        if (elVal == null) {
                            throw new ShellSyntax.ExSyntax(src, tokPos, "missing value for qualifier");
                        }

                        token = elVal.text;
                        // An unquoted value that looks like a new element or qualifier means the
                        // value is missing; quoting it, as in -n ":x", makes it a value.
                        if (!elVal.quoted && (token.charAt(0) == ':' || token.charAt(0) == '-' && !(token.length() >= 2 && Character.isDigit(token.charAt(1))))) {
                            throw new ShellSyntax.ExSyntax(src, tokPos, "missing value for qualifier");
                        }

                        attrs.add(token);
                    }

                    // Text tokens are joined with single spaces.
                    if (store) {
                        if (tag == null) {
                            tag = token;
                        } else {
                            tag = tag + " " + token;
                        }
                    }
                }

                String[] attrsArr = null;
                if (attrs != null) {
                    attrsArr = (String[])attrs.toArray(new String[attrs.size()]);
                }

                if (vars != null) {
                    if (attrsArr != null) {
                        // Only odd indices hold values, so qualifier names are never substituted.
                        for(int i = 1; i < attrsArr.length; i += 2) {
                            attrsArr[i] = substituteVar(attrsArr[i], vars);
                        }
                    }

                    tag = substituteVar(tag, vars);
                }

                // Names are checked after the whole element is read, so the reported position is
                // that of the last token read rather than of the name.
                if (!XmlNameStats.isValidName(elName)) {
                    throw new ShellSyntax.ExSyntax(src, tokPos, "Invalid element name: " + elName);
                }

                if (attrsArr != null) {
                    for(int i = 0; i < attrsArr.length; i += 2) {
                        if (!XmlNameStats.isValidName(attrsArr[i])) {
                            throw new ShellSyntax.ExSyntax(src, tokPos, "Invalid attribute name: " + attrsArr[i]);
                        }
                    }
                }

                CommandSpec ch = new CommandSpec(elName, attrsArr, tag, children);
                result.add(ch);
                // token is not reset because it may already hold the next element's ':name'.
                attrs = null;
                tag = null;
                children = null;
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces a value only when the whole value is $ followed by a key in vars. With vars holding
     * user=bob, $user becomes bob, while hello $user and $other stay unchanged. A key mapped to
     * null yields null.
     */
    private static String substituteVar(String value, Map vars)
    {
        if (vars == null) {
            return value;
        } else if (value == null) {
            return null;
        } else if (!value.startsWith("$")) {
            return value;
        } else {
            String varName = value.substring(1);
            if (!vars.containsKey(varName)) {
                return value;
            } else {
                String varValue = (String)vars.get(varName);
                return varValue;
            }
        }
    }

    /**
     * Adds one XmlElement per CommandSpec, built from its name and label, with each name/value
     * pair of args as an attribute and its items appended beneath it recursively.
     */
    public static void appendElements(XmlElement doc, Collection children)
    {
        if (children != null) {
            Iterator it = children.iterator();

            while(it.hasNext()) {
                CommandSpec ch = (CommandSpec)it.next();
                String name = ch.name;
                XmlElement el = new XmlElement(name, ch.label);
                if (ch.args != null) {
                    for(int i = 0; i < ch.args.length; i += 2) {
                        Attribute a = new Attribute(ch.args[i], ch.args[i + 1]);
                        el.addAttribute(a);
                    }
                }

                doc.addChild(el);
                appendElements(el, ch.items);
            }

        }
    }

    /**
     * The message holds both the character position and the full source text, so the failing spot
     * can be located in the input.
     */
    public static class ExSyntax
        extends Exception
    {
        public ExSyntax(String src, int pos, String msg)
        {
            super("syntax error at position " + pos + " of '" + src + "': " + msg);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
