/*
 * Reads a profile definition from a Reader and builds a Profile tree from it by recursive descent
 * over tokens supplied by a TokenManager. parse borrows a pooled instance. parseSpec then walks
 * nested specs and their entries, and each entry becomes a Condition tree with optional settings
 * attached. Every parse method consumes tokens through consumeToken and peeks one token ahead
 * through getNextKind, caching the peeked kind in nextKind. Two choice points, in parseChoice and
 * parseConjunction, look further ahead with a bounded scan that consumes nothing. On a mismatch,
 * the stamped choice points, the expectedFlags tables and replays of the cached lookaheads are
 * merged into the expected-token list that parseWith reports as an ExSyntaxError.
 */
package arc.export.matching.parser;

import app.core.Condition;
import app.core.EqualsMatcher;
import app.core.RegexMatcher;
import app.core.InSetMatcher;
import app.core.AndMatcher;
import app.core.OrMatcher;
import app.core.NeverMatcher;
import app.core.DescendantMatcher;
import app.core.EvaluateFunctionCondition;
import app.core.NotFlagCondition;
import app.core.FlagCondition;
import app.core.NotCondition;
import app.core.ConstructCondition;
import app.core.GroupCondition;
import app.core.ParseNode;
import app.core.ParserConstants;
import app.core.Token;
import app.core.Profile;
import app.core.TokenManager;
import app.core.ContentStoreMatcher;
import app.core.HasFlagCondition;
import arc.gui.swing.toolkit.StyleSet;
import arc.http.Http;
import arc.http.rest.RestClient;
import arc.http.soap.HTTPSoapDestination;
import app.core.ProtocolVersion;
import app.core.DiskWriteBenchmark;
import arc.lock.Lock;
import arc.lock.LockFile;
import arc.function.parser.ParseException;
import arc.mail.imap.server.parsing.DataFormats;
import app.core.StringJoiner;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * All fields below belong to a single parse run; an instance is popped from the pool, used by one
 * caller and pushed back, so runs never share one.
 */
public final class ProfileCompiler implements ParserConstants {

    private TokenManager tokenizer;
    private DataFormats inputStream;
    /**
     * Last token consumed successfully; tokens already read ahead hang off it through next, so the
     * chain beyond it is reused before the tokenizer is asked again.
     */
    private Token currentToken;
    private Token lookaheadToken;
    /**
     * Kind of the token after currentToken, or -1 when not yet peeked; every switch reads it
     * through the same `nextKind == -1 ? getNextKind() : nextKind` pattern.
     */
    private int nextKind;

    /**
     * Count of tokens matched so far; used as a timestamp by tokenStamps and the lookahead cache.
     */
    private int tokenIndex;
    /**
     * One slot per choice point; a slot receives tokenIndex when its choice falls to the default
     * branch, and generateParseError uses only slots whose stamp equals the current tokenIndex,
     * meaning no token was consumed since.
     */
    private final int[] tokenStamps = new int[49];

    /**
     * For stamp slot i, bit j of expectedFlags0, expectedFlags1 and expectedFlags2 marks token
     * kind j, 32 + j and 64 + j as expected; filled in the static blocks below.
     */
    private static int[] expectedFlags0;
    private static int[] expectedFlags1;
    private static int[] expectedFlags2;
    /**
     * Slot 0 holds the chain for lookaheadSeq and slot 1 the chain for lookaheadAlt; nodes link
     * through parent.
     */
    private final ParseNode[] lookaheadCache = new ParseNode[2];
    /**
     * Number of tokens the current scan may still read past scanLast; when it reaches 0 on a
     * match, the scan ends as a success.
     */
    private int lookaheadLimit;
    /**
     * True only while processLookaheads replays scans, which makes scanToken record the kinds it
     * tries.
     */
    private boolean scanning = false;
    /**
     * scanPosition is where the scan currently stands; scanLast is the furthest token any scan
     * branch has reached in this lookahead.
     */
    private Token scanPosition;
    private Token scanLast;
    /**
     * Counts matched tokens between sweeps of the lookahead cache in consumeToken.
     */
    private int cacheCounter = 0;

    /**
     * Builds the character stream and tokenizer once per instance; acquire later rebinds them to
     * new input instead of rebuilding them.
     */
    private ProfileCompiler(Reader reader) {
        inputStream = new DataFormats(reader, 1, 1);
        tokenizer = new TokenManager(inputStream);
        // An empty sentinel token starts the chain, so the first real token is always reached as
        // currentToken.next.
        currentToken = new Token();
        nextKind = -1;
        tokenIndex = 0;
        // -1 can never equal tokenIndex, which starts at 0, so no slot counts as stamped before
        // its choice point runs.
        for (int i = 0; i < 49; i++)
            tokenStamps[i] = -1;
        for (int i = 0; i < 2; i++)
            lookaheadCache[i] = new ParseNode();
    }
    /**
     * Advances to the next token, reusing a read-ahead token when the chain has one. A match bumps
     * tokenIndex and returns the token. A mismatch restores the previous position and throws the
     * error built by generateParseError. Default branches pass -1, which leaves failingKind at -1,
     * so the report relies on the stamps alone.
     */
    private Token consumeToken(int kind) throws ParseException {
        Token saved;
        if ((saved = currentToken).next != null) {
            currentToken = currentToken.next;
        } else {
            currentToken = currentToken.next = tokenizer.getNextToken();
        }
        // The cached peek described the token just consumed, so it is cleared to force a fresh
        // peek.
        nextKind = -1;
        if (currentToken.kind == kind) {
            tokenIndex++;
            // periodically drop cached lookahead tokens that lie behind the current position
            if (++cacheCounter > 100) {
                // The counter restarts at 0 here, so the sweep runs on every 101st matched token.
                cacheCounter = 0;
                for (int i = 0; i < 2; i++) {
                    ParseNode c = lookaheadCache[i];
                    while (c != null) {
                        // Only the token reference is dropped; the node and its offsets stay in
                        // the chain for pushLookahead to reuse.
                        if (c.startOffset < tokenIndex)
                            c.token = null;
                        c = c.parent;
                    }
                }
            }
            return currentToken;
        } else {
            // currentToken must stay on the last good token: ParseException carries it, and
            // parseWith reads the offending token as its next.
            currentToken = saved;
            failingKind = kind;
            throw generateParseError();
        }
    }

    /**
     * Preallocated because scanToken throws it on every successful lookahead; LookaheadSuccess
     * skips stack-trace capture, so each throw stays cheap.
     */
    private final ProfileCompiler.LookaheadSuccess lookaheadSignal = new ProfileCompiler.LookaheadSuccess((byte) 0);

    /**
     * Moves scanPosition one token forward and reports true on a kind mismatch. Stepping past
     * scanLast spends one unit of lookaheadLimit and pulls a new token from the tokenizer if the
     * chain ends there. Example: with a limit of 2, matching two fresh tokens brings the limit to
     * 0 at the frontier, and the throw ends the scan as a success.
     */
    private boolean scanToken(int kind) {
        if (scanPosition == scanLast) {
            lookaheadLimit--;
            if (scanPosition.next == null) {
                Token v = scanPosition;
                Token w = tokenizer.getNextToken();
                v.next = w;
                scanLast = scanPosition = w;
            } else {
                scanLast = scanPosition = scanPosition.next;
            }
        } else {
            // Re-walking tokens a sibling branch already reached costs no budget; only tokens past
            // scanLast use up the limit.
            scanPosition = scanPosition.next;
        }
        // During replay, the distance from currentToken to scanPosition gives the position of this
        // kind within the expected sequence.
        if (scanning) {
            int i = 0;
            Token tok = currentToken;
            while (tok != null && tok != scanPosition) {
                i++;
                tok = tok.next;
            }
            if (tok != null)
                recordExpansion(kind, i);
        }
        if (scanPosition.kind != kind) {
            return true;
        }
        // Only a match on the newest token can finish the scan; matches on re-walked tokens return
        // false and let the caller keep checking.
        if (lookaheadLimit == 0 && scanPosition == scanLast) {
            throw lookaheadSignal;
        }
        return false;
    }

    /**
     * Peeks at the kind after currentToken without consuming it, fetching and linking a token when
     * none is read ahead, and caches the result in nextKind.
     */
    private int getNextKind() {
        if ((lookaheadToken = currentToken.next) == null) {
            return nextKind = (currentToken.next = tokenizer.getNextToken()).kind;
        }
        return nextKind = lookaheadToken.kind;
    }

    /**
     * Holds int[] sequences of token kinds; generateParseError fills it and turns it into the
     * expected sequences of the ParseException.
     */
    private List expectedTokens = new ArrayList();
    private int[] currentExpansion;
    private int failingKind = -1;
    /**
     * Buffers kinds by distance during replay; recordExpansion ignores distances of 100 and above,
     * so the buffer never overflows.
     */
    private int[] expansionBuffer = new int[100];
    private int expansionLength;

    static {
        new String();
    }

    // parsers are reused to avoid rebuilding the token manager for each input
    private static Stack compilerPool = new Stack();

    /**
     * Synchronized on the class so the shared static pool is popped by one thread at a time. A
     * reused instance gets new input, a fresh sentinel token, a cleared peek and index, unstamped
     * slots and empty lookahead chains, as a new one would.
     */
    private static synchronized ProfileCompiler acquire(Reader reader) {
        if (compilerPool.isEmpty())
            return new ProfileCompiler(reader);
        ProfileCompiler cc = (ProfileCompiler) compilerPool.pop();
        cc.inputStream.reInit(reader, 1, 1);
        cc.tokenizer.setInput(cc.inputStream);
        cc.currentToken = new Token();
        cc.nextKind = -1;
        cc.tokenIndex = 0;
        for (int i = 0; i < 49; i++)
            cc.tokenStamps[i] = -1;
        for (int i = 0; i < 2; i++)
            cc.lookaheadCache[i] = new ParseNode();
        return cc;
    }

    /**
     * Nothing is removed from the pool, so it grows to the largest number of parses that were
     * running at once.
     */
    private static synchronized void release(ProfileCompiler cc) {
        compilerPool.push(cc);
    }

    /**
     * Entry point for callers; a syntax error comes back as ExSyntaxError, never as
     * ParseException.
     */
    public static Profile parse(Reader reader) throws ExSyntaxError {
        return parseWith(reader, null);
    }

    private static Profile parseWith(Reader reader, String filterName)
            throws ExSyntaxError {
        // The Reader is wrapped in a BufferedReader before the character stream sees it.
        ProfileCompiler container = acquire(new BufferedReader(reader));
        try {
            Profile prof = container.parseSpec();
            // The outer spec must be followed by a token of kind 0; any other token there is
            // reported like any other mismatch.
            container.consumeToken(0);
            return prof;
        } catch (ParseException ex) {
            // A ParseException built from a message alone, such as the one parseString throws, has
            // no token and is reported with position -1.
            if (ex.currentToken == null) {
                throw new ExSyntaxError(null, -1, ex.getMessage());
            }
            String actual = new StringBuilder(
                    "Found \"").append(ex.currentToken.next.image)
                    .append("\"").toString();
            // The line comes from the last good token, while the column and the "Found" text come
            // from the token after it, the one that failed to match.
            throw new ExSyntaxError(null,
                    ex.currentToken.beginLine, ex.currentToken.next.beginColumn,
                    buildExpectedList(ex), actual);
        } finally {
            // Runs on success and on failure, so the instance always goes back to the pool;
            // acquire resets it before the next use.
            release(container);
        }
    }

    /**
     * Turns each expected sequence into the images of its kinds, each followed by a space. A
     * sequence whose last kind is not 0 also gets "...", so {57} becomes the image of kind 57, a
     * space and "...". A sequence ending in kind 0 gets no suffix.
     */
    private static Vector buildExpectedList(ParseException ex) {
        Vector result = new Vector(ex.expectedTokenSequences.length);
        for (int i = 0; i < ex.expectedTokenSequences.length; i++) {
            String item = "";
            for (int j = 0; j < ex.expectedTokenSequences[i].length; j++) {
                item += ex.tokenImage[ex.expectedTokenSequences[i][j]] + " ";
            }
            if (ex.expectedTokenSequences[i][ex.expectedTokenSequences[i].length - 1] != 0) {
                item += "...";
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Accepts kind 56, an identifier, kind 39, any number of nested specs (each opened by kind 56
     * and parsed by recursion), any number of entries (each opened by kind 21), and a closing kind
     * 57. Nested specs must all come before the entries, because the second loop never returns to
     * the first.
     */
    private Profile parseSpec() throws ParseException {
        Vector rules = new Vector();
        Vector children = new Vector();
        Profile spec = null;
        String specName = null;
        consumeToken(56);
        specName = parseIdentifier();
        consumeToken(39);
        label_1:
        while (true) {
            switch ((nextKind == -1) ? getNextKind() : nextKind) {
                case 56:
                    spec = parseSpec();
                    children.add(spec);
                    break;
                default:
                    // Stamped as the loop exits, so if the next step fails without consuming a
                    // token, the kinds flagged for slot 0 appear in the error's expected list.
                    tokenStamps[0] = tokenIndex;
                    break label_1;
            }
        }
        label_2:
        while (true) {
            switch ((nextKind == -1) ? getNextKind() : nextKind) {
                case 21:
                    Condition rule = parseEntry();
                    rules.add(rule);
                    break;
                default:
                    tokenStamps[1] = tokenIndex;
                    break label_2;
            }
        }
        consumeToken(57);
        // spec is reused as a loop variable above; only the Profile built here is returned.
        return spec = new Profile(specName, null, children, rules);
    }

    /**
     * Reads kind 21, a name, kind 39 and an operand. Then it takes either a group clause (kind 66)
     * or the optional clauses in fixed order: 27, 26, 60, 59, 29, 32, 31, 22. Each optional clause
     * is checked once, so a clause given out of this order is left for consumeToken(57) and fails
     * there. The parsed values are then set on the operand's outermost Condition.
     */
    private Condition parseEntry() throws ParseException {
        Condition rule = null;
        LockFile lockfile = null;
        String name = null;
        Boolean enabled = null;
        StyleSet styleSet = null;
        DiskWriteBenchmark lockRequests = null;
        RestClient restClient = null;
        Http directoryRules = null;
        // Defaults for entries that omit these clauses: protocol "collection" with version
        // Integer.MAX_VALUE, and rename mode "rename".
        String protocol = "collection";
        Number protocolVersion = Integer.MAX_VALUE;
        String renameMode = "rename";
        Condition operand = null;
        consumeToken(21);
        name = parseIdentifier();
        consumeToken(39);
        operand = parseOperand();
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 66:
                GroupCondition group = parseGroup();
                // The parsed operand becomes the group's child, and the group itself becomes the
                // rule that receives the settings below.
                group.addChild(operand);
                operand = group;
                // A group entry skips the optional clauses and is always disabled.
                enabled = Boolean.FALSE;
                break;
            default:
                tokenStamps[11] = tokenIndex;
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 27:
                        directoryRules = parseHttp();
                        break;
                    default:
                        tokenStamps[2] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 26:
                        restClient = parseRestClient();
                        break;
                    default:
                        tokenStamps[3] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 60:
                        lockfile = parseLockFile();
                        break;
                    default:
                        tokenStamps[4] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 59:
                        lockRequests = parseLockRequests();
                        break;
                    default:
                        tokenStamps[5] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 29:
                        styleSet = parseStyle();
                        break;
                    default:
                        tokenStamps[6] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 32:
                        consumeToken(32);
                        consumeToken(38);
                        protocol = parseString();
                        switch ((nextKind == -1) ? getNextKind() : nextKind) {
                            case 52:
                                consumeToken(52);
                                protocolVersion = parseNumber();
                                break;
                            default:
                                tokenStamps[7] = tokenIndex;
                        }
                        break;
                    default:
                        tokenStamps[8] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 31:
                        consumeToken(31);
                        consumeToken(20);
                        renameMode = parseString();
                        break;
                    default:
                        tokenStamps[9] = tokenIndex;
                }
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 22:
                        enabled = parseBoolFlag();
                        break;
                    default:
                        tokenStamps[10] = tokenIndex;
                }
        }
        consumeToken(57);
        rule = operand;
        // rule may be a NotCondition, OrMatcher, AndMatcher or GroupCondition; the settings go on
        // whichever object is outermost.
        rule.setName(name);
        rule.setEnabled(enabled);
        rule.setLockFile(lockfile);
        rule.setDirectoryRules(directoryRules);
        rule.setStyleSet(styleSet);
        rule.setDiskWriteBenchmark(lockRequests);
        ProtocolVersion version;
        // "none" yields version (1, 0) regardless of any number. Any other protocol yields (2, n):
        // with kind 52 followed by 7, n is 7; without a number, n is Integer.MAX_VALUE.
        if (protocol.equals("none")) {
            version = new ProtocolVersion(1, 0);
        } else {
            version = new ProtocolVersion(2, protocolVersion.intValue());
        }
        rule.setProtocolVersion(version);
        rule.setRestClient(restClient);
        // Compared case-insensitively: "skip" gives 0, "overwrite" gives 2, and any other text,
        // including the default "rename", gives 1.
        if (renameMode.equalsIgnoreCase("skip")) {
            rule.setRenameMode(0);
        } else if (renameMode.equalsIgnoreCase("overwrite")) {
            rule.setRenameMode(2);
        } else {
            rule.setRenameMode(1);
        }
        return rule;
    }

    /**
     * Accepts kind 42, an optional kind 49, kind 39, a choice and kind 57. Kind 49 wraps the whole
     * choice in a NotCondition, not just its first term.
     */
    private Condition parseOperand() throws ParseException {
        boolean negated = false;
        Condition inner = null;
        consumeToken(42);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 49:
                consumeToken(49);
                negated = true;
                break;
            default:
                tokenStamps[12] = tokenIndex;
        }
        consumeToken(39);
        inner = parseChoice();
        consumeToken(57);
        if (negated) {
            return new NotCondition(inner);
        }
        return inner;
    }

    /**
     * Accepts kinds 66, 67 and 56 followed by an identifier; the GroupCondition holds only the
     * referenced name, and parseEntry adds the operand as its child.
     */
    private GroupCondition parseGroup() throws ParseException {
        String refName;
        consumeToken(66);
        consumeToken(67);
        consumeToken(56);
        refName = parseIdentifier();
        return new GroupCondition(null, null, refName);
    }

    /**
     * Parses one conjunction, then, while lookaheadSeq sees kind 51 followed by the start of a
     * primary, consumes the 51 and parses the rest by recursion. Example: A 51 B 51 C yields
     * OrMatcher[A, OrMatcher[B, C]], because the recursive call takes B 51 C. With no 51, the
     * conjunction is returned unwrapped.
     */
    private Condition parseChoice() throws ParseException {
        Condition base = null;
        Condition extra = null;
        Vector alternatives = new Vector();
        base = parseConjunction();
        while (lookaheadSeq(2)) {
            consumeToken(51);
            extra = parseChoice();
            alternatives.add(extra);
        }
        if (extra == null) {
            return base;
        }
        alternatives.add(0, base);
        return new OrMatcher(null, alternatives);
    }

    /**
     * Same shape as parseChoice, using kind 12 and lookaheadAlt. The right side is parsed by
     * parseChoice, so A 12 B 51 C yields AndMatcher[A, OrMatcher[B, C]].
     */
    private Condition parseConjunction() throws ParseException {
        Condition base = null;
        Condition extra = null;
        Vector conjuncts = new Vector();
        base = parsePrimary();
        while (lookaheadAlt(2)) {
            consumeToken(12);
            extra = parseChoice();
            conjuncts.add(extra);
        }
        if (extra == null) {
            return base;
        }
        conjuncts.add(0, base);
        return new AndMatcher(null, conjuncts);
    }

    /**
     * Kinds 16 and 33 lead to parseBasic, 45 to parseCondition, and 49 41 primary 61 to a
     * NotCondition. These four kinds are the same ones checkFlaggedAhead accepts, which keeps the
     * lookahead in step with this switch.
     */
    private Condition parsePrimary() throws ParseException {
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 16:
            case 33:
                return parseBasic();
            case 45:
                return parseCondition();
            case 49:
                consumeToken(49);
                consumeToken(41);
                Condition pred = parsePrimary();
                consumeToken(61);
                return new NotCondition(pred);
            default:
                tokenStamps[13] = tokenIndex;
                // Forces the mismatch path; slot 13 is already stamped, so the error lists what
                // this choice point could take. The throw below runs only if that call returns.
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Kind 16 leads to the matcher forms and kind 33 to a string-named function condition; the
     * leading token is consumed before dispatch.
     */
    private Condition parseBasic() throws ParseException {
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 16:
                consumeToken(16);
                return parseMatcher();
            case 33:
                consumeToken(33);
                return parseWordMatch();
            default:
                tokenStamps[14] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Picks the matcher form from the kind of the next token (36, 24, 37, 44 or 68) and leaves
     * that token for the chosen method to consume.
     */
    private Condition parseMatcher() throws ParseException {
        Condition result = null;
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 36:
                result = parseKind();
                break;
            case 24:
                result = parseObject();
                break;
            case 37:
                result = parseNegatableFlag();
                break;
            case 44:
                result = parseNamedField();
                break;
            case 68:
                result = parseNamedRef();
                break;
            default:
                tokenStamps[15] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
        return result;
    }

    /**
     * Kinds 68 and 36 and a string build an InSetMatcher with false; the same tokens after kind 24
     * in parseObject build one with true.
     */
    private Condition parseNamedRef() throws ParseException {
        consumeToken(68);
        consumeToken(36);
        String nameRef = parseString();
        InSetMatcher inSet = new InSetMatcher(null, nameRef, false);
        return inSet;
    }

    /**
     * After kind 24, either kind 65 and a type spec, or kind 68, kind 36 and a string for the
     * InSetMatcher built with true.
     */
    private Condition parseObject() throws ParseException {
        Condition result = null;
        consumeToken(24);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 65:
                consumeToken(65);
                result = parseTypeSpec();
                break;
            case 68:
                consumeToken(68);
                consumeToken(36);
                String nameRef = parseString();
                result = new InSetMatcher(null, nameRef, true);
                break;
            default:
                tokenStamps[16] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
        return result;
    }

    /**
     * Kind 37, an optional kind 47 that turns positive into false, then kind 24.
     */
    private Condition parseNegatableFlag() throws ParseException {
        boolean positive = true;
        consumeToken(37);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 47:
                consumeToken(47);
                positive = false;
                break;
            default:
                tokenStamps[17] = tokenIndex;
        }
        consumeToken(24);
        return new HasFlagCondition(null, positive);
    }

    /**
     * After kind 36, kind 16 gives a NotFlagCondition and kind 45 a FlagCondition.
     */
    private Condition parseKind() throws ParseException {
        consumeToken(36);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 16:
                consumeToken(16);
                return new NotFlagCondition(null);
            case 45:
                consumeToken(45);
                return new FlagCondition(null);
            default:
                tokenStamps[18] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Kind 44, then an optional 54 that selects a RegexMatcher over an EqualsMatcher, then an
     * optional 35 19 that sets ignoreCase, then the string. Both matchers get the same second
     * argument, 3.
     */
    private Condition parseNamedField() throws ParseException {
        boolean regex = false;
        boolean ignoreCase = false;
        String namedRef;
        consumeToken(44);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 54:
                consumeToken(54);
                regex = true;
                break;
            default:
                tokenStamps[19] = tokenIndex;
        }
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 35:
                consumeToken(35);
                consumeToken(19);
                ignoreCase = true;
                break;
            default:
                tokenStamps[20] = tokenIndex;
        }
        namedRef = parseString();
        if (regex) {
            RegexMatcher regexMatcher = new RegexMatcher(null, 3, namedRef);
            regexMatcher.ignoreCase = ignoreCase;
            return regexMatcher;
        } else {
            EqualsMatcher equalsMatcher = new EqualsMatcher(null, 3, namedRef);
            equalsMatcher.ignoreCase = ignoreCase;
            return equalsMatcher;
        }
    }

    /**
     * After kind 36, maps the next kind to objectType: 34 gives 2, 25 gives 1, 28 gives 4, 62
     * gives 5, 13 gives 6, and 14 gives 3. Only kind 14 can be followed by 68 and a string, which
     * sets nameRef; every other type keeps nameRef null.
     */
    private Condition parseTypeSpec() throws ParseException {
        int objectType;
        String nameRef = null;
        consumeToken(36);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 34:
                consumeToken(34);
                objectType = 2;
                break;
            case 25:
                consumeToken(25);
                objectType = 1;
                break;
            case 28:
                consumeToken(28);
                objectType = 4;
                break;
            case 62:
                consumeToken(62);
                objectType = 5;
                break;
            case 13:
                consumeToken(13);
                objectType = 6;
                break;
            case 14:
                consumeToken(14);
                objectType = 3;
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 68:
                        consumeToken(68);
                        nameRef = parseString();
                        break;
                    default:
                        tokenStamps[21] = tokenIndex;
                }
                break;
            default:
                tokenStamps[22] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
        ContentStoreMatcher matcher = new ContentStoreMatcher(null, objectType, nameRef);
        return matcher;
    }

    /**
     * After kinds 45 and 23, either a string with an optional kind 16 or 45 prefix, which builds a
     * NeverMatcher, or kind 21 and an identifier, which builds a DescendantMatcher around a
     * ConstructCondition.
     */
    private Condition parseCondition() throws ParseException {
        int varIdx = 3;
        consumeToken(45);
        consumeToken(23);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 8:
            case 16:
            case 45:
                // Kind 8 is what parseString consumes, so a bare string falls to the default
                // branch here and keeps varIdx at 3; a prefix of 16 sets it to 1 and a prefix of
                // 45 sets it to 2.
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 16:
                    case 45:
                        switch ((nextKind == -1) ? getNextKind() : nextKind) {
                            case 16:
                                consumeToken(16);
                                varIdx = 1;
                                break;
                            case 45:
                                consumeToken(45);
                                varIdx = 2;
                                break;
                            default:
                                tokenStamps[23] = tokenIndex;
                                consumeToken(-1);
                                throw new ParseException();
                        }
                        break;
                    default:
                        tokenStamps[24] = tokenIndex;
                }
                String internal = parseString();
                NeverMatcher tm = new NeverMatcher(null, varIdx, internal);
                return tm;
            case 21:
                consumeToken(21);
                String functionName = parseIdentifier();
                ConstructCondition functionCondition = new ConstructCondition(
                        null, functionName);
                return new DescendantMatcher(null, functionCondition);
            default:
                tokenStamps[25] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * The string becomes the reference name of an EvaluateFunctionCondition.
     */
    private Condition parseWordMatch() throws ParseException {
        String referenceName = null;
        EvaluateFunctionCondition function = null;
        referenceName = parseString();
        function = new EvaluateFunctionCondition(null, referenceName);
        return function;
    }

    /**
     * Only tokens of kind 83 are accepted as identifiers; their text is returned unchanged.
     */
    private String parseIdentifier() throws ParseException {
        Token identifier;
        identifier = consumeToken(83);
        return identifier.image;
    }

    /**
     * After kind 22, kind 47 gives false and kind 69 gives true; parseEntry boxes the result into
     * its Boolean.
     */
    private boolean parseBoolFlag() throws ParseException {
        consumeToken(22);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 47:
                consumeToken(47);
                return false;
            case 69:
                consumeToken(69);
                return true;
            default:
                tokenStamps[26] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * After kind 29, kind 47 disables the style set; kind 69 keeps the defaults unless it is
     * followed by 55 16 44, which marks the set locked.
     */
    private StyleSet parseStyle() throws ParseException {
        StyleSet styleSet = new StyleSet();
        consumeToken(29);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 47:
                consumeToken(47);
                styleSet.setEnabled(false);
                break;
            case 69:
                consumeToken(69);
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 55:
                        consumeToken(55);
                        consumeToken(16);
                        consumeToken(44);
                        styleSet.setLocked(true);
                        break;
                    default:
                        tokenStamps[27] = tokenIndex;
                }
                break;
            default:
                tokenStamps[28] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
        return styleSet;
    }

    /**
     * Accepts kinds 26 and 43, then an optional kind 50 and an optional kind 56 with a string that
     * becomes the base URL. markResponseRead(true) is called on every client built here.
     */
    private RestClient parseRestClient() throws ParseException {
        RestClient restClient = new RestClient(false, true, "examplesoft");
        consumeToken(26);
        consumeToken(43);
        restClient.markResponseRead(true);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 50:
                consumeToken(50);
                restClient.disableAutoRedirect(false);
                break;
            default:
                tokenStamps[29] = tokenIndex;
        }
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 56:
                consumeToken(56);
                String baseUrl = parseString();
                restClient.setBaseUrl(baseUrl);
                break;
            default:
                tokenStamps[30] = tokenIndex;
        }
        return restClient;
    }

    /**
     * Accepts kinds 59 and 39, then zero or more requests each opened by kind 53, then kind 57,
     * then an optional tail that sets a label. Every request uses field "path"; its qualifier
     * comes from an optional 39 16 44 54 string 57 group.
     */
    private DiskWriteBenchmark parseLockRequests() throws ParseException {
        String pattern = null;
        boolean caseSensitive = false;
        boolean matchByPath = false;
        consumeToken(59);
        DiskWriteBenchmark lockRequests = new DiskWriteBenchmark();
        consumeToken(39);
        label_4:
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 53:
                while (true) {
                    String qualifier = null;
                    // Reset for each request so the 35 19 flag of one request does not carry over
                    // to the next.
                    caseSensitive = false;
                    consumeToken(53);
                    switch ((nextKind == -1) ? getNextKind() : nextKind) {
                        case 35:
                            consumeToken(35);
                            consumeToken(19);
                            caseSensitive = true;
                            break;
                        default:
                            tokenStamps[31] = tokenIndex;
                    }
                    String field = "path";
                    String pathPattern = parseString();
                    switch ((nextKind == -1) ? getNextKind() : nextKind) {
                        case 39:
                            consumeToken(39);
                            consumeToken(16);
                            consumeToken(44);
                            consumeToken(54);
                            qualifier = parseString();
                            consumeToken(57);
                            break;
                        default:
                            tokenStamps[32] = tokenIndex;
                    }
                    lockRequests.addRequest(new Lock.Request(pathPattern,
                            field, caseSensitive, qualifier));
                    switch ((nextKind == -1) ? getNextKind() : nextKind) {
                        case 53:
                            continue;
                        default:
                            tokenStamps[33] = tokenIndex;
                            // The only way out of the request loop; it leaves the switch too, so
                            // default slot 34 is stamped only when no request is present.
                            break label_4;
                    }
                }
            default:
                tokenStamps[34] = tokenIndex;
        }
        consumeToken(57);
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 26:
                consumeToken(26);
                consumeToken(67);
                switch ((nextKind == -1) ? getNextKind() : nextKind) {
                    case 46:
                        consumeToken(46);
                        consumeToken(32);
                        // The label defaults to "__related" and is replaced when a string follows.
                        pattern = "__related";
                        matchByPath = true;
                        switch ((nextKind == -1) ? getNextKind() : nextKind) {
                            case 8:
                                pattern = parseString();
                                break;
                            default:
                                tokenStamps[35] = tokenIndex;
                        }
                        break;
                    case 63:
                        consumeToken(63);
                        consumeToken(32);
                        break;
                    default:
                        tokenStamps[36] = tokenIndex;
                        consumeToken(-1);
                        throw new ParseException();
                }
                break;
            default:
                tokenStamps[37] = tokenIndex;
        }
        // Only the kind 46 branch sets matchByPath; the kind 63 branch and a missing tail leave
        // the label unset.
        if (matchByPath) {
            lockRequests.setLabel(pattern);
        }
        return lockRequests;

    }

    /**
     * Accepts kinds 27, 44 and 39, then one or more destinations, then kind 57. Each destination
     * is kind 33, 40 or 82, mapped to type 3, 2 or 1, followed by a string. The first pass must
     * find a destination kind or throw, so rules is never null when Http is built.
     */
    private Http parseHttp() throws ParseException {
        List rules = null;
        consumeToken(27);
        consumeToken(44);
        consumeToken(39);
        label_5:
        while (true) {
            String target = null;
            int type = 0;
            switch ((nextKind == -1) ? getNextKind() : nextKind) {
                case 33:
                    consumeToken(33);
                    type = 3;
                    break;
                case 40:
                    consumeToken(40);
                    type = 2;
                    break;
                case 82:
                    consumeToken(82);
                    type = 1;
                    break;
                default:
                    tokenStamps[38] = tokenIndex;
                    consumeToken(-1);
                    throw new ParseException();
            }
            target = parseString();
            if (rules == null)
                rules = new ArrayList();
            rules.add(new HTTPSoapDestination(target, type));
            switch ((nextKind == -1) ? getNextKind() : nextKind) {
                case 33:
                case 40:
                case 82:
                    break;
                default:
                    tokenStamps[39] = tokenIndex;
                    break label_5;
            }
        }
        consumeToken(57);
        return new Http(rules);
    }

    /**
     * Same destination form as parseHttp, but the list may be empty and then stays null. An
     * optional kind 64 string sets the lock file, which otherwise stays "", and an optional kind
     * 30 string sets the class name.
     */
    private LockFile parseLockFile() throws ParseException {
        String lockFile = "";
        List lockTargets = null;
        String className = null;
        consumeToken(60);
        consumeToken(39);
        label_6:
        while (true) {
            switch ((nextKind == -1) ? getNextKind() : nextKind) {
                case 33:
                case 40:
                case 82:
                    int type = 0;
                    switch ((nextKind == -1) ? getNextKind() : nextKind) {
                        case 33:
                            consumeToken(33);
                            type = 3;
                            break;
                        case 40:
                            consumeToken(40);
                            type = 2;
                            break;
                        case 82:
                            consumeToken(82);
                            type = 1;
                            break;
                        default:
                            tokenStamps[41] = tokenIndex;
                            consumeToken(-1);
                            throw new ParseException();
                    }
                    String target = parseString();
                    if (lockTargets == null)
                        lockTargets = new ArrayList();
                    lockTargets.add(new HTTPSoapDestination(target, type));
                    continue;
                default:
                    tokenStamps[40] = tokenIndex;
                    break label_6;
            }
        }
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 64:
                consumeToken(64);
                lockFile = parseString();
                break;
            default:
                tokenStamps[42] = tokenIndex;
        }
        switch ((nextKind == -1) ? getNextKind() : nextKind) {
            case 30:
                consumeToken(30);
                className = parseString();
                break;
            default:
                tokenStamps[43] = tokenIndex;
        }
        consumeToken(57);
        return new LockFile(lockFile, lockTargets, className);
    }

    /**
     * Any Throwable from substring or unescaping, including an image shorter than two characters,
     * becomes a ParseException that carries only the message; parseWith reports it at position -1.
     */
    private String parseString() throws ParseException {
        Token t;
        t = consumeToken(8);
        try {
            // strip the surrounding quotes before unescaping
            return StringJoiner.unescapeString(
                    t.image.substring(1, t.image.length() - 1), '"');
        } catch (Throwable e) {
            throw new ParseException(e.getMessage());
        }
    }

    /**
     * The text of a kind 9 token is read as a long and returned boxed. parseLong can throw
     * NumberFormatException, which is not a ParseException, so parseWith does not convert it.
     */
    private Number parseNumber() throws ParseException {
        Token t;
        long l;
        t = consumeToken(9);
        l = Long.parseLong(t.image);
        return l;
    }

    /**
     * Runs checkSeqAhead from the current token with a two-token budget. A full match throws
     * LookaheadSuccess and a false result also counts as success. The finally block records the
     * attempt for error replay whatever the outcome.
     */
    private boolean lookaheadSeq(int amount) {
        lookaheadLimit = 2;
        scanLast = scanPosition = currentToken;
        try {
            return !checkSeqAhead();
        } catch (ProfileCompiler.LookaheadSuccess ls) {
            return true;
        } finally {
            pushLookahead(0, 2);
        }
    }

    /**
     * Same as lookaheadSeq but runs checkAltAhead and records into lookahead slot 1.
     */
    private boolean lookaheadAlt(int amount) {
        lookaheadLimit = 2;
        scanLast = scanPosition = currentToken;
        try {
            return !checkAltAhead();
        } catch (ProfileCompiler.LookaheadSuccess ls) {
            return true;
        } finally {
            pushLookahead(1, 2);
        }
    }

    // the check methods return true when the scanned input does not match
    private boolean checkSeqAhead() {
        // Kind 51 must come first, then a token that can start a primary.
        if (scanToken(51))
            return true;
        if (checkOperandAhead())
            return true;
        return false;
    }

    private boolean checkOperandAhead() {
        if (checkBasicAhead())
            return true;
        return false;
    }

    /**
     * Tries kinds 16, 33, 45 and 49 in turn and succeeds on the first match. A failed scanToken
     * has already moved scanPosition, so it is reset to save before each retry; otherwise the next
     * kind would be checked one token too far.
     */
    private boolean checkFlaggedAhead() {
        Token save = scanPosition;
        boolean failed;
        if (scanToken(16)) {
            scanPosition = save;
            failed = scanToken(33);
        } else {
            failed = false;
        }
        if (failed) {
            scanPosition = save;
            if (scanToken(45)) {
                scanPosition = save;
                if (scanToken(49))
                    return true;
            }
        }
        return false;
    }

    private boolean checkAltAhead() {
        // Kind 12 must come first, then a token that can start a primary.
        if (scanToken(12))
            return true;
        if (checkOperandAhead())
            return true;
        return false;
    }

    private boolean checkBasicAhead() {
        if (checkFlaggedAhead())
            return true;
        return false;
    }

    static {
        // Row i belongs to stamp slot i and covers token kinds 0 to 31.
        expectedFlags0 = new int[] { 0x0, 0x200000, 0x8000000, 0x4000000, 0x0,
                0x0, 0x20000000, 0x0, 0x0, 0x80000000, 0x400000, 0x0, 0x0,
                0x10000, 0x10000, 0x1000000, 0x0, 0x0, 0x10000, 0x0, 0x0, 0x0,
                0x12006000, 0x10000, 0x10000, 0x210100, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0, 0x100, 0x0, 0x4000000, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x40000000, 0x0, 0x0, 0x0, 0x0, 0x8000, };
    }

    static {
        // Row i belongs to stamp slot i and covers token kinds 32 to 63.
        expectedFlags1 = new int[] {
                0x1000000,
                0x0,
                0x0,
                0x0,
                0x10000000,
                0x8000000,
                0x0,
                0x100000,
                0x1,
                0x0,
                0x0,
                0x0,
                0x20000,
                0x22002,
                0x2,
                0x1030,
                0x0,
                0x8000,
                0x2000,
                0x400000,
                0x8,
                0x0,
                0x40000004,
                0x2000,
                0x2000,
                0x2000,
                0x8000,
                0x800000,
                0x8000,
                0x40000,
                0x1000000,
                0x8,
                0x80,
                0x200000,
                0x200000,
                0x0,
                0x80004000,
                0x0,
                0x102,
                0x102,
                0x102,
                0x102,
                0x0,
                0x0,
                0x0,
                0x0,
                0x0,
                0x0,
                0x0, };
    }

    static {
        // Row i belongs to stamp slot i and covers token kinds 64 to 95.
        expectedFlags2 = new int[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x4, 0x0, 0x0, 0x0, 0x10, 0x12, 0x0, 0x0, 0x0,
                0x0, 0x10, 0x0, 0x0, 0x0, 0x0, 0x20, 0x0, 0x20, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x40000, 0x40000, 0x40000,
                0x40000, 0x1, 0x0, 0x100, 0x200, 0x20c00, 0x20c00, 0x0, };
    }

    /**
     * Builds a sequence of expected kinds from the calls made during replay. A call whose distance
     * is exactly one past the buffered length extends the run. Any other distance ends the run:
     * the buffered kinds are copied into currentExpansion and checked against expectedTokens, and
     * the buffer restarts at the new distance.
     */
    private void recordExpansion(int v, int distance) {
        if (distance >= 100) {
            return;
        }
        if (distance == expansionLength + 1) {
            expansionBuffer[expansionLength++] = v;
            return;
        }
        if (expansionLength != 0) {
            currentExpansion = new int[expansionLength];
            for (int i = 0; i < expansionLength; i++) {
                currentExpansion[i] = expansionBuffer[i];
            }
            entries:
            for (int[] i : (List<int[]>) expectedTokens) {
                if ((i.length) != currentExpansion.length) {
                    continue;
                }
                for (int j = 0; j < currentExpansion.length; j++) {
                    if (i[j] != currentExpansion[j]) {
                        continue entries;
                    }
                }
                expectedTokens.add(currentExpansion);
                break;
            }
            if (distance != 0) {
                // Writes the kind at index distance - 1 and sets the length to distance. Distance
                // 0, used by generateParseError's final call, only flushes.
                expansionBuffer[(expansionLength = distance) - 1] = v;
            }
        }
    }

    /**
     * Collects expected kinds into an 86-slot flag array: the failed kind, if it was not -1, and
     * every kind flagged for a slot stamped at the current tokenIndex. Example: when the entry
     * loop in parseSpec ends and consumeToken(57) fails, slots 0 and 1 share the current stamp, so
     * their flagged kinds join kind 57. Each flagged kind becomes a one-element sequence before
     * replay adds longer ones.
     */
    private ParseException generateParseError() {
        expectedTokens.clear();
        boolean[] expectedTokenList = new boolean[86];
        if (failingKind >= 0) {
            expectedTokenList[failingKind] = true;
            // Cleared so that a later error with kind -1 does not report this kind again.
            failingKind = -1;
        }
        for (int i = 0; i < 49; i++) {
            if (tokenStamps[i] == tokenIndex) {
                for (int j = 0; j < 32; j++) {
                    if ((expectedFlags0[i] & (1 << j)) != 0) {
                        expectedTokenList[j] = true;
                    }
                    if ((expectedFlags1[i] & (1 << j)) != 0) {
                        expectedTokenList[32 + j] = true;
                    }
                    if ((expectedFlags2[i] & (1 << j)) != 0) {
                        expectedTokenList[64 + j] = true;
                    }
                }
            }
        }
        for (int i = 0; i < 86; i++) {
            if (expectedTokenList[i]) {
                currentExpansion = new int[1];
                currentExpansion[0] = i;
                expectedTokens.add(currentExpansion);
            }
        }
        // The buffer starts empty so replay sequences are not mixed with stale kinds.
        expansionLength = 0;
        processLookaheads();
        // Flushes the last run that replay left in the buffer.
        recordExpansion(0, 0);
        int[][] list = new int[expectedTokens.size()][];
        for (int i = 0; i < expectedTokens.size(); i++) {
            list[i] = (int[]) expectedTokens.get(i);
        }
        // tokenImages comes from ParserConstants; buildExpectedList later reads the images back
        // through the exception.
        return new ParseException(currentToken, list, tokenImages);
    }

    // replays cached lookaheads to collect the token sequences they expected
    private void processLookaheads() {
        // Replays, with recording on, each cached scan whose startOffset is past the current
        // tokenIndex, restarting from its saved token and budget. A LookaheadSuccess is caught
        // outside the node loop, so it also ends the walk of that slot's chain.
        scanning = true;
        for (int k = 0; k < 2; k++) {
            try {
                ParseNode node = lookaheadCache[k];
                do {
                    if (node.startOffset > tokenIndex) {
                        lookaheadLimit = node.endOffset;
                        scanLast = scanPosition = node.token;
                        switch (k) {
                        case 0:
                            checkSeqAhead();
                            break;
                        case 1:
                            checkAltAhead();
                            break;
                        }
                    }
                } while ((node = node.parent) != null);
            } catch (ProfileCompiler.LookaheadSuccess ls) {
            }
        }
        // Turned back off so ordinary lookaheads record nothing.
        scanning = false;
    }

    /**
     * Reuses the first node whose startOffset is not past tokenIndex, and appends a new node when
     * every node in the chain is ahead. The stored start is tokenIndex + distance -
     * lookaheadLimit: at tokenIndex 5, a scan that used its whole budget stores 7, one that
     * stopped after one fresh token stores 6.
     */
    private void pushLookahead(int which, int distance) {
        ParseNode node = lookaheadCache[which];
        while (node.startOffset > tokenIndex) {
            if (node.parent == null) {
                node = node.parent = new ParseNode();
                break;
            }
            node = node.parent;
        }
        node.startOffset = (tokenIndex + distance) - lookaheadLimit;
        node.token = currentToken;
        node.endOffset = distance;
    }

    /**
     * Thrown by scanToken when a lookahead has seen all the tokens it needed.
     */
    private static final class LookaheadSuccess extends Error {
        /**
         * The null message and cause, with suppression and stack-trace capture turned off, keep
         * each throw cheap.
         */
        LookaheadSuccess(byte unused) {
            super(null, null, false, false);
        }
    }
}
