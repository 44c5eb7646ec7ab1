/*
 * Parses profile text from a Reader into a ConstructGroup tree of ArchiveTask constructs by
 * recursive descent. parse takes a pooled parser, parseProfile reads nested profiles and
 * constructs, and each parse method consumes fixed token kinds and builds objects such as
 * ConstructChoice, ConstructSequence, ConstructBlock and ConstructMetadata. All methods share the
 * token chain hanging off currentToken, the one-token peek cached in nextKind and the count of
 * matched tokens in matchCount. Where one token cannot decide a branch, a two-token lookahead
 * scans ahead without consuming anything. On a mismatch, consume builds a ParseException from the
 * failedAtLevel records, the mask tables and replayed lookaheads, and parseReader turns it into an
 * ExSyntaxError.
 */
package arc.file.matching.parser;

import app.core.ConstructGroup;
import app.core.ArchiveOptions;
import app.core.FilterSpec;
import app.core.ArchiveTask;
import app.core.Destination;
import app.core.SearchRunner;
import app.core.ContentMetadataReader;
import app.core.LineMetadataReader;
import app.core.RegexNameSearcher;
import app.core.ExactFileSearcher;
import app.core.ScopedExpressionSearcher;
import app.core.NameSearcher;
import app.core.MetadataMatcher;
import app.core.PatternFileFilter;
import app.core.StringMetadataSource;
import app.core.MetadataRule;
import app.core.MetadataReader;
import app.core.ParseNode2;
import app.core.TokenImages;
import app.core.Token2;
import app.core.ContentSearcher;
import app.core.ConstructSequence;
import app.core.ConstructChoice;
import app.core.ConstructLabel;
import app.core.ConstructReference;
import app.core.ConstructLiteral;
import app.core.ConstructSize;
import app.core.ConstructFileRef;
import app.core.ConstructBlock;
import app.core.ConstructNamed;
import app.core.ConstructNamedExact;
import app.core.ConstructStart;
import app.core.ConstructEnd;
import app.core.ConstructAny;
import app.core.ConstructNegated;
import app.core.ConstructName;
import app.core.ConstructTarget;
import app.core.ConstructDirective;
import arc.file.matching.ArchiveFormat;
import arc.file.matching.ConstructExtractArchive;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConsumerService;
import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.file.matching.metadata.XsltMetadataTransformer;
import app.core.RemoteServerResolver;
import app.core.CharStreamReader;
import app.core.StringJoiner;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Implements TokenImages so that the images table handed to ParseException in
 * generateParseException is reachable by its simple name. Instances hold mutable parse state, so
 * one instance serves one parse at a time, and acquire and release pass them around through a
 * shared pool.
 */
public final class ProfileCompiler
        implements TokenImages
{
	/**
	 * Thrown by scanMatch once a lookahead has matched every token it asked for, unwinding the
	 * nested matches* calls in one step. It extends Error, so it needs no throws clause and slips
	 * past the catch blocks for ParseException; only the matchesLookahead methods and rescanTokens
	 * catch it.
	 */
	private static class LookaheadSuccess
            extends Error
	{}

	/**
	 * Sentinel for the alias form that names no logical type. new String() always creates a fresh
	 * object, so the reference comparison in parseConstruct picks out this one instance and never
	 * a string read from the input, empty or not.
	 */
	private static String emptyString = new String();

	/**
	 * Idle parsers waiting for reuse. acquire pops and release pushes under the class lock, so a
	 * given instance is held by one caller at a time. Instances are never dropped, so the pool
	 * ends up holding as many parsers as were ever in use at once.
	 */
	private static Stack parserPool = new Stack();
	/**
	 * Reuses a pooled parser by pointing its char stream and token manager at the new reader, then
	 * resetting the token chain, the peek cache, the match count, every failedAtLevel slot and
	 * every lookahead cache, the same state the constructor sets. Fields such as
	 * cacheCleanCounter, rejectedKind and expectedSequences keep whatever the previous parse left
	 * in them.
	 */
	private static synchronized ProfileCompiler acquire(Reader reader)
	{
		if (parserPool.isEmpty())
			return new ProfileCompiler(reader);
		ProfileCompiler c = (ProfileCompiler)parserPool.pop();
		c.charStream.reInit(reader, 1, 1);
		c.tokenManager.reInit(c.charStream);
		c.currentToken = new Token2();
		c.nextKind = -1;
		c.matchCount = 0;
		for (int i = 0; i < C_COUNT; i++) c.failedAtLevel[i] = -1;
		for (int i = 0; i < MAX_LOOKAHEAD; i++) c.lookaheadCaches[i] = new ParseNode2();
		return c;
	}

	/**
	 * parseReader calls this in a finally block, so the instance returns to the pool even when
	 * parsing throws. The caller must not touch the instance afterwards, because another thread
	 * may already have acquired it.
	 */
	private static synchronized void release(ProfileCompiler c)
	{
		parserPool.push(c);
    }

    private CharStreamReader charStream;
	private TokenManager tokenManager;
	/**
	 * Last token successfully consumed. Tokens form a singly linked list through next, so tokens
	 * read ahead by a lookahead or a peek stay linked and consume later walks them without asking
	 * tokenManager again.
	 */
	private Token2 currentToken;

	/**
	 * Kind of the end-of-input token. parseReader consumes it after the profile, and
	 * formatExpectedTokens omits the trailing "..." for sequences ending in it.
	 */
	private static final int EOF = 0;
	/**
	 * Number of choice points. Each optional or alternative site in the parse methods owns one
	 * failedAtLevel slot and one entry in each expectedMask array, indexed 0 to 116.
	 */
	private static final int C_COUNT = 117;
    /**
     * For each choice point, the matchCount at which it last fell to its default branch, or -1.
     * generateParseException treats a slot equal to the current matchCount as a site that was
     * tried at the failing token, and adds that site's expected kinds from the mask tables.
     */
    private final int[] failedAtLevel = new int[C_COUNT];
	// Bit sets of the token kinds expected at each choice point (kinds 0-31, 32-63, 64-95, 96-127)
	private static int[] expectedMask0 = new int[]{
			0x0,0x800000,0x0,0x2000,0x2000,0x0,0x0,0x0,0x20000,0x0,
			0x0,0x20000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,
			0x0,0x0,0x0,0x0,0x1000000,0x2000000,0x0,0x0,0x0,0x40000000,
			0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x400000,0x0,0x0,
			0x0,0x10000000,0x0,0x0,0x0,0x0,0x0,0x0,0x20000000,0x0,
			0x400000,0x0,0x0,0x0,0x20000000,0x0,0x400000,0x0,0x0,0x0,
			0x0,0x20000000,0x0,0x400000,0x0,0x0,0x0,0x0,0x20000000,0x0,
			0x400000,0x0,0x0,0x0,0x20000000,0x0,0x0,0x0,0x8000000,0x0,
			0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x40800000,
			0x24000000,0x0,0x400000,0x0,0x0,0x200000,0x180000,0x180000,0x40008000,0x0,
			0x0,0x0,0x0,0x0,0x40800000,0x0,0x40000000,0x40000000,0x40800100,0x100,
			0x0,0x0,0x10000,0x1000,0x0,0x0,0x20000,
	};
	/**
	 * Each table has one entry per choice point and covers 32 token kinds, so a bit 1 << 3 set in
	 * entry i of this table marks kind 3 + 32 = 35 as expected there.
	 */
	private static int[] expectedMask1 = new int[]{
			0x0,0x0,0x0,0x0,0x0,0x80000000,0x0,0x0,0x0,0x0,
			0x0,0x0,0x200,0x200,0x0,0x1000000,0x40000000,0x100,0x8,0x800,
			0x1000,0x0,0x0,0x10,0x0,0x0,0x0,0x0,0x42000,0x0,
			0x400000,0x800000,0x40000000,0x0,0x0,0x0,0x0,0x0,0x20000000,0x0,
			0x1000,0x0,0x20000000,0x8000000,0x40000000,0x0,0x400,0x0,0x0,0x0,
			0x0,0x20000000,0x40000000,0x0,0x0,0x0,0x0,0x20000000,0x40000000,0x0,
			0x8000,0x0,0x0,0x0,0x20000000,0x40000000,0x0,0x0,0x0,0x0,
			0x0,0x20000000,0x40000000,0x40000,0x0,0x0,0x20000000,0x40000000,0x0,0x0,
			0x40000000,0x0,0x0,0x0,0x10000000,0x0,0x0,0x0,0x8000000,0x81000,
			0x4000400,0x0,0x0,0x0,0x400000,0x0,0x0,0x0,0x1000,0x300020,
			0x0,0x0,0x400000,0x0,0x81000,0x0,0x1000,0x1000,0x1000,0x10,
			0x0,0x0,0x0,0x0,0x2,0x2,0x0,
	};
	private static int[] expectedMask2 = new int[]{
			0x2000000,0x0,0x1000,0x0,0x0,0x0,0x200,0x10000,0x0,0x0,
			0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,
			0x0,0x2000,0x20,0x0,0x0,0x0,0x0,0x40000,0x10,0x0,
			0x0,0x0,0x0,0x10000000,0x800,0x800000,0x0,0x0,0x0,0x1800000,
			0x0,0x0,0x0,0x0,0x0,0x80000000,0x0,0x10,0x0,0x0,
			0x0,0x0,0x0,0x4000,0x0,0x0,0x0,0x0,0x0,0x1000000,
			0x0,0x0,0x0,0x0,0x0,0x0,0x800000,0x20000000,0x0,0x0,
			0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,
			0x0,0x0,0x10,0x200000,0x0,0x0,0x0,0x8,0x0,0x40000,
			0x4000,0x10,0x0,0x1000000,0x0,0x0,0x0,0x0,0x0,0x180,
			0x0,0x1000000,0x0,0x4000,0x140000,0x100000,0x0,0x0,0x0,0x0,
			0x20000,0x20000,0x0,0x0,0x0,0x0,0x0,
	};
	private static int[] expectedMask3 = new int[]{
			0x0,0x0,0x0,0x80000,0x80000,0x0,0x0,0x0,0x0,0x40,
			0x40,0x0,0x0,0x0,0x100,0x0,0x0,0x0,0x0,0x0,
			0x0,0x0,0x0,0x0,0x0,0x0,0x80,0x0,0x0,0x0,
			0x0,0x0,0x0,0x0,0x0,0x0,0x20010,0x0,0x0,0x0,
			0x0,0x0,0x0,0x200,0x0,0x0,0x0,0x0,0x0,0x20,
			0x0,0x0,0x0,0x0,0x0,0x20,0x0,0x0,0x0,0x0,
			0x0,0x0,0x20,0x0,0x0,0x0,0x0,0x0,0x0,0x20,
			0x0,0x0,0x0,0x0,0x0,0x20,0x0,0x0,0x0,0x20010,
			0x0,0x20010,0x0,0x0,0x0,0x20000,0x1000,0x0,0x200,0x0,
			0x0,0x0,0x0,0x0,0x0,0x20200,0x0,0x0,0x0,0x0,
			0x4000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,
			0x40000,0x40000,0x0,0x0,0x30000,0x30000,0x0,
	};
	/**
	 * Scratch array for the sequence most recently built by addErrorToken or
	 * generateParseException before it is stored in expectedSequences.
	 */
	private int[] currentSequence;
	/**
	 * One cache per lookahead site. Site n belongs to matchesLookaheadN and to case n of the
	 * switch in rescanTokens.
	 */
	private final static int MAX_LOOKAHEAD = 9;
	/**
	 * Longest token sequence addErrorToken records; positions at or beyond it are ignored.
	 */
	private final static int MAX_EXPECTED = 100;
	/**
	 * For each site, a linked list of ParseNode2 records written by pushLookahead. token is where
	 * a lookahead started, kind is how far it reached as a matchCount value, and position is the
	 * amount it asked for. rescanTokens replays them when an error is reported.
	 */
	private final ParseNode2[] lookaheadCaches = new ParseNode2[MAX_LOOKAHEAD];
	/**
	 * True only while rescanTokens replays lookaheads; it makes scanMatch record each token kind
	 * it tries.
	 */
	private boolean scanningLookahead = false;
	/**
	 * Counts successful consumes. Once it passes 100, consume clears old tokens out of the
	 * lookahead caches so they stop keeping early parts of the token chain reachable.
	 */
	private int cacheCleanCounter = 0;
	/**
	 * One preallocated instance is thrown for every successful lookahead, so no new Error, with
	 * its stack trace, is built each time.
	 */
	private final LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();
	/**
	 * Expected-token sequences gathered for the next ParseException; generateParseException clears
	 * the list at its start.
	 */
	private List expectedSequences = new ArrayList();
	/**
	 * sequenceBuffer holds the sequence addErrorToken is building, and sequenceLength is how many
	 * of its leading entries are valid.
	 */
	private int[] sequenceBuffer = new int[MAX_EXPECTED];
	private int sequenceLength;
	/**
	 * Number of tokens matched by consume so far. It serves as the input position for
	 * failedAtLevel, for the reach recorded in the lookahead caches and for cache cleaning.
	 */
	private int matchCount;

	/**
	 * Kind that consume last failed to match. generateParseException adds it to the expected set
	 * and resets it to -1.
	 */
	private int rejectedKind = -1;
	/**
	 * Kind of the token after currentToken, or -1 when it has not been read yet. Every choice
	 * point uses nextKind == -1 ? fetchNextKind() : nextKind, so a token is peeked once however
	 * many switches test it, and consume resets it after each call.
	 */
	private int nextKind;

    /**
     * Tokens the running lookahead still has to read beyond the furthest point it has reached.
     * scanMatch counts it down and throws lookaheadSuccess when it hits 0 on a match.
     */
    private int lookaheadAmount;
    /**
     * scanCursor is the token last examined by the running lookahead, and scanLimit is the
     * furthest token it has reached. scanMatch reads a new token only when the two coincide.
     */
    private Token2 scanCursor;
    private Token2 scanLimit;


	/**
	 * Public entry point. It returns the root group of the profile or throws ExSyntaxError
	 * carrying the position and the expected tokens.
	 */
	public static ConstructGroup parse(Reader r)
            throws ExSyntaxError
	{
        return parseReader(r, null);
	}

	private static ConstructGroup parseReader(Reader r, String dir)
            throws ExSyntaxError
	{
		// The reader is wrapped in a BufferedReader before the pooled parser reads from it.
		ProfileCompiler c = acquire(new BufferedReader(r));
		try {
			ConstructGroup result = c.parseProfile();
			// Requiring EOF right after the profile makes any text after the top-level profile's
			// closing token a syntax error instead of being ignored.
			c.consume(EOF);
			return result;
		}
		catch (ParseException ex) {
			// A ParseException without a current token carries no position, so it is reported with
			// line -1 and its own message.
			if (ex.currentToken == null) {
				throw new ExSyntaxError(null, -1, ex.getMessage());
			}
			// The offending token is currentToken.next, because consume puts currentToken back
			// when a match fails. Its image and column go into the error, while the line is taken
			// from currentToken.
			String found = "Found \"" + ex.currentToken.next.image + "\"";
			Vector tokens = formatExpectedTokens(ex);
			throw new ExSyntaxError(null, ex.currentToken.beginLine, ex.currentToken.next.beginColumn, tokens, found);
		}
		finally {
			release(c);
		}
	}
	

    /**
     * Turns each expected sequence into text by joining the token images, each followed by a
     * space. A sequence whose last kind is not 0 (EOF) gets "..." appended, because more input
     * would follow it; a one-element sequence {62} becomes the image of kind 62 followed by "
     * ...".
     */
    private static Vector formatExpectedTokens(ParseException ex)
    {
        Vector v = new Vector(ex.expectedTokenSequences.length);
        for (int exi = 0; exi < ex.expectedTokenSequences.length; exi++) {
            String expected = "";
            for (int i = 0; i < ex.expectedTokenSequences[exi].length; i++) {
                expected = expected + ex.tokenImage[ex.expectedTokenSequences[exi][i]] + " ";
            }
            if (ex.expectedTokenSequences[exi][ex.expectedTokenSequences[exi].length - 1] != 0){
                expected += "...";
            }
            v.add(expected);
        }
        return v;
    }

	/**
	 * Converts pairs of hex digits to bytes, high nibble first. For example, "1F" is lowered to
	 * "1f" and gives (1 << 4) | 15 = 31. An odd number of digits throws AssertionError, which is
	 * an Error and so passes through parseReader's ParseException handling untouched.
	 */
	private static byte[] hexToBytes(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new AssertionError("Hex string should have even number of digits. Found: " + hex);
		hex = hex.toLowerCase();
		byte[] result = new byte[hex.length() / 2];
		int ri = 0;
		for (int i = 0; i < hex.length(); i+=2) {
			char c1 = hex.charAt(i);
			char c2 = hex.charAt(i+1);
			result[ri++] = (byte)((hexDigitValue(c1) << 4) | hexDigitValue(c2));
		}
		return result;
	}

	/**
	 * Maps a lowercase hex digit to its value. Upper case still works because hexToBytes
	 * lowercases first. Any other character yields 0 instead of an error.
	 */
	private static byte hexDigitValue(char c)
	{
		switch (c) {
			case '0' : return 0x0;
			case '1' : return 0x1;
			case '2' : return 0x2;
			case '3' : return 0x3;
			case '4' : return 0x4;
			case '5' : return 0x5;
			case '6' : return 0x6;
			case '7' : return 0x7;
			case '8' : return 0x8;
			case '9' : return 0x9;
			case 'a' : return 0xA;
			case 'b' : return 0xB;
			case 'c' : return 0xC;
			case 'd' : return 0xD;
			case 'e' : return 0xE;
			case 'f' : return 0xF;
		}
		return 0;
	}

	/**
	 * Reads kind 89, the profile name and kind 62, then zero or more nested profiles parsed by
	 * recursion, then zero or more constructs starting with kind 23, and finally kind 90. All
	 * nested profiles must come before the first construct, because once the first loop sees a
	 * token other than 89 it is never entered again.
	 */
	private ConstructGroup parseProfile()
            throws ParseException
	{
		Vector constructs = new Vector();
        Vector groups = new Vector();
        consume(89);
        String profileName = parseIdentifier();
		consume(62);
		l1: while (true) {
			switch (nextKind == -1 ? fetchNextKind(): nextKind) {
				case 89 :
					groups.add(parseProfile());
					break;
				default :
					// Recording matchCount here marks this site as tried at the current token. If
					// an error follows at the same position, generateParseException adds this
					// site's expected kinds to the report; every default branch below follows the
					// same rule.
					failedAtLevel[0] = matchCount;
					break l1;
			}
		}
		l2: while (true) {
			switch (nextKind == -1 ? fetchNextKind(): nextKind) {
				case 23 :
					constructs.add(parseConstruct());
					break;
				default :
					failedAtLevel[1] = matchCount;
					break l2;
			}
		}
		consume(90);
		// groups and constructs keep source order; the second argument is always null here.
		ConstructGroup __rv = new ConstructGroup(profileName, null, groups, constructs);
		return __rv;
	}

	/**
	 * Reads one construct: kind 23, its type name, kind 62, then a match block made of 74, an
	 * optional 82 for negation, 62, a choice expression and 90. Next comes either a target clause
	 * starting with 103 or a run of optional clauses, each allowed once and only in this order:
	 * metadata 76, archive 35, extraction 43, resolver 44, destination 77, case sensitivity 24 27,
	 * alias 69, location 36, consume flag 24, consumer service 25. A final 90 closes the
	 * construct, and the collected settings are copied onto the root of the match tree.
	 */
	private ArchiveTask parseConstruct()
            throws ParseException
	{
		// Every clause result stays null until its clause is parsed, so the assignments after the
		// closing 90 can tell an absent clause from one that was present.
		ConstructMetadata metadata = null;
        ConstructExtractArchive extractArchive = null;
        Destination destination = null;
        RemoteServerResolver resolver = null;
        String alias = null;
        String location = null;
        // This local has the same name as the consume method. Java keeps variable and method names
        // apart, so calls such as consume(23) still reach the method.
        Boolean consume = null;
        Boolean caseSensitive = null;
        Boolean archiveSet = null;
        Number depth = null;
        ConsumerService consumerService = null;
        Number count = null;
        ArchiveOptions spec = null;
		// Default archive format, used only when the archive clause is present and names no
		// format.
		ArchiveFormat format = ArchiveFormat.AAR;
        consume(23);
        String typeName = parseIdentifier();
		consume(62);
		// __ci1 is simply this, so calls through it and calls through bare method names act on the
		// same parser state.
		ProfileCompiler __ci1 = this;
		boolean negation = false;
		__ci1.consume(74);
		switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
			case 82 :
			{
				__ci1.consume(82);
				negation = true;
			}
			break;
			default :
				__ci1.failedAtLevel[27] = __ci1.matchCount;
		}
		__ci1.consume(62);
		ArchiveTask __ci1_2 = __ci1.parseChoice();
		__ci1.consume(90);
		ArchiveTask terminal;
		// With the negation token, the whole match expression is wrapped once in ConstructNegated,
		// so the name and settings assigned below land on the wrapper and not on the inner tree.
		if (negation) terminal = new ConstructNegated(__ci1_2);
			else terminal = __ci1_2;
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			// Target form: 103 106 89 and a dependency name. The match tree becomes the single
			// child of a ConstructTarget named after that dependency. This branch skips every
			// optional clause of the default branch.
			case 103 :
			{
				__ci1 = this;
				__ci1.consume(103);
				__ci1.consume(106);
				__ci1.consume(89);
				String depName = __ci1.parseIdentifier();
				ConstructTarget n = new ConstructTarget(null, null, depName);
				ConstructTarget __ci1_13 = n;
				ArchiveTask __ci1_13_tmp = terminal;
				__ci1_13.children = new Vector(1);
				__ci1_13.children.add(__ci1_13_tmp);
				terminal = n;
				// Fixing consume to false also stops the logical-type check after the closing
				// token from firing for targets.
				consume = Boolean.FALSE;
			}
			break;
			default :
				failedAtLevel[26] = matchCount;
				switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 76 :
						metadata = parseMetadata();
						break;
					default :
						failedAtLevel[2] = matchCount;
				}
				switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// Archive clause: 35 17, an optional format (13 for AAR, 115 for ZIP), 15,
					// then an optional depth (63 and a number), an optional count (73 87 29 and a
					// number) and optional options (40 17 18 with an optional braced body 62 to
					// 90).
					case 35 :
					{
						consume(35);
						consume(17);
						switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 13 :
							case 115 : {
								switch (nextKind == -1 ? fetchNextKind(): nextKind) {
									case 13 :
									consume(13);
									format = ArchiveFormat.AAR;
									break;
									case 115 :
									consume(115);
									format = ArchiveFormat.ZIP;
									break;
									default :
									failedAtLevel[3] = matchCount;
									// consume(-1) raises the syntax error for this choice point
									// through consume and generateParseException, so the error
									// carries the expected kinds recorded at this position. Every
									// other consume(-1) in these methods works the same way.
									consume(-1);
									throw new ParseException();
								}
							}
							break;
							default :
							failedAtLevel[4] = matchCount;
						}consume(15);
						// Marks that the archive clause appeared. Format, depth and limit are
						// applied to the construct only when this is true.
						archiveSet = Boolean.TRUE;
						switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 63 :
							{
								consume(63);
								depth = parseNumber();
							}
							break;
							default :
							failedAtLevel[5] = matchCount;
						}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 73 :
							{
								consume(73);
								consume(87);
								consume(29);
								count = parseNumber();
							}
							break;
							default :
							failedAtLevel[6] = matchCount;
						}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 40 :
							{
								consume(40);
								consume(17);
								consume(18);
								// The options object exists as soon as 40 17 18 is read, even when
								// no braced body follows, so spec is non-null with every field at
								// its default.
								spec = new ArchiveOptions();
								switch (nextKind == -1 ? fetchNextKind(): nextKind) {
									case 62 : {
										consume(62);
										switch (nextKind == -1 ? fetchNextKind(): nextKind) {
											case 80 : {
												consume(80);
												String ns = parseQuotedString();
												ArchiveOptions __ci1_21 = spec;
												spec.namespace = ns;
											}
											break;
											default :
											failedAtLevel[7] = matchCount;
										}
										l12:
										switch (nextKind == -1 ? fetchNextKind(): nextKind) {
											// Suffix filters repeat: each 102 introduces a pattern
											// with an optional 17 109 profile string. The loop
											// runs again while the next token is 102 and leaves
											// through break l12. The default label below is
											// reached only when the first token here is not 102.
											case 102 :
											//noinspection InfiniteLoopStatement
											while (true) {
												consume(102);
												String sfxPattern = parseQuotedString();
												String sfxProfile = null;
												switch (nextKind == -1 ? fetchNextKind(): nextKind) {
													case 17 : {
														consume(17);
														consume(109);
														sfxProfile = parseQuotedString();
													}
													break;
													default :
													failedAtLevel[8] = matchCount;
												}
												FilterSpec __ci1_31 = new FilterSpec(sfxPattern, sfxProfile);
												ArchiveOptions __ci1_32 = spec;
												// The list is created on the first filter, so
												// suffixFilters stays null when no filter is
												// written.
												if (spec.suffixFilters == null) __ci1_32.suffixFilters = new ArrayList();
												__ci1_32.suffixFilters.add(__ci1_31);
												switch (nextKind == -1 ? fetchNextKind(): nextKind) {
													case 102 :
													continue;
													default :
													failedAtLevel[9] = matchCount;
													break l12;
												}
											}
											default :
											failedAtLevel[10] = matchCount;
										}
										l15:
										switch (nextKind == -1 ? fetchNextKind(): nextKind) {
											// Expression filters repeat in the same way with kind
											// 41, and they must all come after the suffix filters.
											case 41 :
											//noinspection InfiniteLoopStatement
											while (true) {
												consume(41);
												String exprPattern = parseQuotedString();
												String exprProfile = null;
												switch (nextKind == -1 ? fetchNextKind(): nextKind) {
													case 17 : {
														consume(17);
														consume(109);
														exprProfile = parseQuotedString();
													}
													break;
													default :
													failedAtLevel[11] = matchCount;
												}
												FilterSpec __ci1_41 = new FilterSpec(exprPattern, exprProfile);
												ArchiveOptions __ci1_42 = spec;
												if (spec.expressionFilters == null) __ci1_42.expressionFilters = new ArrayList();
												__ci1_42.expressionFilters.add(__ci1_41);
												switch (nextKind == -1 ? fetchNextKind(): nextKind) {
													case 41 :
													continue;
													default :
													failedAtLevel[12] = matchCount;
													break l15;
												}
											}
											default :
											failedAtLevel[13] = matchCount;
										}
										switch (nextKind == -1 ? fetchNextKind(): nextKind) {
											case 104 : {
												consume(104);
												String tmpl = parseQuotedString();
												ArchiveOptions __ci1_51 = spec;
												spec.template = tmpl;
											}
											break;
											default :
											failedAtLevel[14] = matchCount;
										}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
											case 56 : {
												consume(56);
												consume(64);
												ArchiveOptions __ci1_67 = spec;
												// Only the presence of 56 64 is recorded; without it
												// inheritLicences keeps its default.
												spec.inheritLicences = true;
											}
											break;
											default :
											failedAtLevel[15] = matchCount;
										}consume(90);
									}
									break;
									default :
									failedAtLevel[16] = matchCount;
								}break;
							}
							default :
							failedAtLevel[17] = matchCount;
						}break;
					}
					default :
					failedAtLevel[18] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// Extraction clause: 43 15 with an optional braced body. Without a body the
					// defaults below are used: timestamps not changed, timestamps set, permissions
					// not changed, names as FILENAME with no argument. A ConstructExtractArchive
					// is built in both cases.
					case 43 :
					{
						__ci1 = this;
						boolean tsChange = false;
						boolean tsSet = true;
						boolean permChange = false;
						ConstructExtractArchive.NameType nameType = ConstructExtractArchive.NameType.FILENAME;
						String argument = null;
						__ci1.consume(43);
						__ci1.consume(15);
						switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
							case 62 : {
								__ci1.consume(62);
								switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
									// Naming choice after 30: 45 keeps FILENAME, while 50 selects
									// FUNCTION and 68 selects LITERAL, each of those two followed
									// by a quoted argument.
									case 30 : {
										__ci1.consume(30);
										switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
											case 45 : {
												__ci1.consume(45);
												nameType = ConstructExtractArchive.NameType.FILENAME;
											}
											break;
											case 50 : {
												__ci1.consume(50);
												nameType = ConstructExtractArchive.NameType.FUNCTION;
												argument = __ci1.parseQuotedString();
											}
											break;
											case 68 : {
												__ci1.consume(68);
												nameType = ConstructExtractArchive.NameType.LITERAL;
												argument = __ci1.parseQuotedString();
											}
											break;
											default :
											__ci1.failedAtLevel[28] = __ci1.matchCount;
											__ci1.consume(-1);
											throw new ParseException();
										}}
									break;
									default :
									__ci1.failedAtLevel[29] = __ci1.matchCount;
								}if (__ci1.matchesLookahead1(2)) {
									__ci1.consume(54);
									__ci1.consume(39);
									__ci1.consume(30);
									tsChange = true;
								}switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
									case 54 : {
										__ci1.consume(54);
										__ci1.consume(107);
										__ci1.consume(30);
										tsSet = false;
									}
									break;
									default :
									__ci1.failedAtLevel[30] = __ci1.matchCount;
								}switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
									case 55 : {
										__ci1.consume(55);
										__ci1.consume(34);
										__ci1.consume(31);
										permChange = true;
									}
									break;
									default :
									__ci1.failedAtLevel[31] = __ci1.matchCount;
								}__ci1.consume(90);
							}
							break;
							default :
							__ci1.failedAtLevel[32] = __ci1.matchCount;
						}extractArchive = new ConstructExtractArchive(false, tsChange, tsSet, permChange, nameType, argument);
					}
					break;
					default :
					failedAtLevel[19] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// Resolver clause 44 17 91 carries no settings; its presence alone creates a
					// RemoteServerResolver.
					case 44 :
					{
						__ci1 = this;
						__ci1.consume(44);
						__ci1.consume(17);
						__ci1.consume(91);
						resolver = new RemoteServerResolver();
					}
					break;
					default :
					failedAtLevel[20] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// Destination clause: 77 44 62 30 and a quoted argument, then an optional 92
					// 34 30 that turns on fail-fast, then 90.
					case 77 :
					{
						__ci1 = this;
						boolean hasFailFast = false;
						__ci1.consume(77);
						__ci1.consume(44);
						__ci1.consume(62);
						__ci1.consume(30);
						String argument = __ci1.parseQuotedString();
						switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
							case 92 : {
								__ci1.consume(92);
								__ci1.consume(34);
								__ci1.consume(30);
								hasFailFast = true;
							}
							break;
							default :
							__ci1.failedAtLevel[33] = __ci1.matchCount;
						}__ci1.consume(90);
						Destination newV = new Destination(argument, hasFailFast);
						destination = newV;
					}
					break;
					default :
					failedAtLevel[21] = matchCount;
				}if (matchesLookahead0(2)) {
					__ci1 = this;
					__ci1.consume(24);
					__ci1.consume(27);
					switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
						// 81 maps to FALSE and 114 to TRUE, the same mapping the consume clause
						// uses.
						case 81 : {
							__ci1.consume(81);
							caseSensitive = Boolean.FALSE;
						}
						break;
						case 114 : {
							__ci1.consume(114);
							caseSensitive = Boolean.TRUE;
						}
						break;
						default :
						__ci1.failedAtLevel[110] = __ci1.matchCount;
						__ci1.consume(-1);
						throw new ParseException();
					}
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// Alias clause: 69 109, then either a quoted logical type or 36 109, which
					// stores the emptyString sentinel meaning no logical type. The location clause
					// also begins with 36, so an inner 36 right after 69 109 always belongs to the
					// alias.
					case 69 :
					{
						__ci1 = this;
						__ci1.consume(69);
						__ci1.consume(109);
						switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
							case 8 : {
								String logicalType = __ci1.parseQuotedString();
								alias = logicalType;
							}
							break;
							case 36 : {
								__ci1.consume(36);
								__ci1.consume(109);
								alias = emptyString;
							}
							break;
							default :
							__ci1.failedAtLevel[109] = __ci1.matchCount;
							__ci1.consume(-1);
							throw new ParseException();
						}}
					break;
					default :
					failedAtLevel[22] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// Location clause: 36 109 and a quoted path. It is reached as a clause of its
					// own only when the alias form above did not take the 36.
					case 36 :
					{
						__ci1 = this;
						__ci1.consume(36);
						__ci1.consume(109);
						String defLocation = __ci1.parseQuotedString();
						location = defLocation;
					}
					break;
					default :
					failedAtLevel[23] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					// A 24 reaches this point only when the lookahead above rejected it, so it
					// must be followed by 81 (false) or 114 (true); anything else raises the error
					// below.
					case 24 :
					{
						__ci1 = this;
						__ci1.consume(24);
						switch (__ci1.nextKind == -1 ? __ci1.fetchNextKind(): __ci1.nextKind) {
							case 81 : {
								__ci1.consume(81);
								consume = Boolean.FALSE;
							}
							break;
							case 114 : {
								__ci1.consume(114);
								consume = Boolean.TRUE;
							}
							break;
							default :
							__ci1.failedAtLevel[111] = __ci1.matchCount;
							__ci1.consume(-1);
							throw new ParseException();
						}}
					break;
					default :
					failedAtLevel[24] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 25 :
					consumerService = parseConsumerService();
					break;
					default :
					failedAtLevel[25] = matchCount;
				}
		}
		consume(90);
		terminal.name = typeName;
		// A construct that forces consumption must name a logical type. The check runs before the
		// sentinel is turned into null, so the 69 109 36 109 form counts as naming one. For
		// example, 24 114 with no alias clause throws here with the construct's type name in the
		// message.
		if (consume != null && consume && alias == null) {
			throw new ParseException("construct: " + typeName + ": A logical type must be specified if consume is set to 'yes'");
		}
		// Comparison by reference: only the sentinel becomes null, while any parsed string is kept
		// as it is.
		String ltNorm = (alias == emptyString ? null: alias);
		terminal.alias = ltNorm;
		terminal.location = location;
		terminal.caseSensitive = caseSensitive;
		terminal.forced = consume;
		terminal.consumer = consumerService;
		terminal.metadata = metadata;
		terminal.extractor = extractArchive;
		terminal.destination = destination;
		terminal.resolver = resolver;
		terminal.spec = spec;
		// Archive settings apply only when the archive clause was present. Depth defaults to 0,
		// and limit is assigned only when a count was given. For example, an archive clause with
		// depth 3 and no count gives format AAR, depth 3 and no limit assignment.
		if (archiveSet != null && archiveSet) {
			terminal.format = format;
			// intValue keeps only the low 32 bits of the parsed long, so very large depths wrap
			// around.
			if (depth == null) terminal.depth = 0;
				else terminal.depth = depth.intValue();
			if (count != null) terminal.limit = count.intValue();
		}
		return terminal;
	}

	/**
	 * Reads a metadata block: 76 62, then optional sections in fixed order, namely fail-fast (75
	 * 32), a filename-rule matcher (44 78), a search runner (27), string sources (68) and XSLT
	 * processors (108), then 90. Each section that appears adds extractors or processors to the
	 * ConstructMetadata, which is marked enabled whenever this method runs.
	 */
	private ConstructMetadata parseMetadata()
            throws ParseException
	{
		consume(76);
		ConstructMetadata metadata = new ConstructMetadata();
		ConstructMetadata __ci1 = metadata;
		ConstructMetadata __ci2 = metadata;
		metadata.enabled = true;
		consume(62);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 75 : {
				consume(75);
				consume(32);
				__ci1 = metadata;
				metadata.failFast = true;
			}
			break;
			default :
			failedAtLevel[34] = matchCount;
		}l2:
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			// Matcher section: 44 78 62, then one or more rules. Each rule is an optional 87
			// (short name), 88 and a pattern, then 62 97, a format (100 SHELL or 113 XML), a
			// template, an optional 22 96 (regex), an optional 61 109 (disk) and 90.
			case 44 : {
				consume(44);
				consume(78);
				MetadataMatcher extractor = new MetadataMatcher();
				consume(62);
				while (true) {
					boolean useShortName = false;
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 87 : {
							consume(87);
							useShortName = true;
						}
						break;
						default :
						failedAtLevel[35] = matchCount;
					}consume(88);
					String pattern = parseQuotedString();
					MetadataFormatParserFactory.Format paramFormat;
					String template;
					boolean regexFlag = false;
					boolean diskFlag = false;
					consume(62);
					consume(97);
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 100 : {
							consume(100);
							paramFormat = MetadataFormatParserFactory.Format.SHELL;
						}
						break;
						case 113 : {
							consume(113);
							paramFormat = MetadataFormatParserFactory.Format.XML;
						}
						break;
						default :
						failedAtLevel[36] = matchCount;
						consume(-1);
						throw new ParseException();
					}template = parseQuotedString();
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 22 : {
							consume(22);
							consume(96);
							regexFlag = true;
						}
						break;
						default :
						failedAtLevel[37] = matchCount;
					}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 61 : {
							consume(61);
							consume(109);
							diskFlag = true;
						}
						break;
						default :
						failedAtLevel[38] = matchCount;
					}consume(90);
					MetadataRule rule = new MetadataRule(pattern, template, paramFormat, regexFlag, diskFlag, useShortName);
					MetadataMatcher __ci1_3 = extractor;
					if (extractor.rules == null) __ci1_3.rules = new ArrayList();
					__ci1_3.rules.add(rule);
					// Rules repeat while the next token is 87 or 88. On any other token the
					// section's 90 is consumed and the matcher is added once, holding all its
					// rules in source order.
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 87 :
						case 88 :
						break;
						default :
						failedAtLevel[39] = matchCount;
						consume(90);
						metadata.addExtractor(extractor);
						break l2;
					}
				}
			}
			default :
			failedAtLevel[40] = matchCount;
		}l8:
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			// Search section: 27 62, optional 28 (debug), an optional 95 exact-file searcher, then
			// searcher groups nested in fixed order: content 42, name 78, pattern filter 88, regex
			// name 87, scoped expression 50. Each loop drops into the next group on the first
			// token of another kind and never goes back, so all searchers of one kind must be
			// written together and the groups in this order. The section ends with 90 when none of
			// these kinds follows, and the runner is added as a single extractor.
			case 27 : {
				consume(27);
				SearchRunner srch = new SearchRunner();
				consume(62);
				switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 28 : {
						consume(28);
						SearchRunner __ci1_3 = srch;
						srch.debugEnabled = true;
					}
					break;
					default :
					failedAtLevel[41] = matchCount;
				}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 95 : {
						consume(95);
						boolean resolve = false;
						MetadataReader sort = null;
						// Exact-file options in braces: an optional 61 109 (resolve) and an
						// optional sort key. Here a single-token peek at 59 or 105 is enough to
						// enter parseSortKey.
						switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 62 : {
								consume(62);
								switch (nextKind == -1 ? fetchNextKind(): nextKind) {
									case 61 : {
										consume(61);
										consume(109);
										resolve = true;
									}
									break;
									default :
									failedAtLevel[42] = matchCount;
								}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
									case 59 :
									case 105 : {
										sort = parseSortKey();
									}
									break;
									default :
									failedAtLevel[43] = matchCount;
								}consume(90);
							}
							break;
							default :
							failedAtLevel[44] = matchCount;
						}srch.addSearcher(new ExactFileSearcher(resolve, sort));
					}
					break;
					default :
					failedAtLevel[45] = matchCount;
				}
				//noinspection InfiniteLoopStatement
				while (true) {
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 42 : {
							consume(42);
							String pattern = parseQuotedString();
							String mime = null;
							boolean exactV = false;
							boolean diskV = false;
							boolean resolveV = false;
							int limitV = 0;
							MetadataReader sort = null;
							switch (nextKind == -1 ? fetchNextKind(): nextKind) {
								case 62 : {
									consume(62);
									switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 68 : {
											consume(68);
											exactV = true;
										}
										break;
										default :
										failedAtLevel[47] = matchCount;
									}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 29 : {
											consume(29);
											// Limits are parsed as long and narrowed with
											// intValue; without a limit option the value stays 0.
											int __ci2_2 = parseNumber().intValue();
											limitV = __ci2_2;
										}
										break;
										default :
										failedAtLevel[48] = matchCount;
									}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 101 : {
											consume(101);
											consume(19);
											mime = parseQuotedString();
										}
										break;
										default :
										failedAtLevel[49] = matchCount;
									}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 22 : {
											consume(22);
											consume(96);
											diskV = true;
										}
										break;
										default :
										failedAtLevel[50] = matchCount;
									}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 61 : {
											consume(61);
											consume(109);
											resolveV = true;
										}
										break;
										default :
										failedAtLevel[51] = matchCount;
									}if (matchesLookahead2(2)) sort = parseSortKey();
									consume(90);
								}
								break;
								default :
								failedAtLevel[52] = matchCount;
							}srch.addSearcher(new ContentSearcher(pattern, exactV, diskV, limitV, mime, resolveV, sort));
						}
						break;
						default :
						failedAtLevel[46] = matchCount;
						//noinspection InfiniteLoopStatement
						while (true) {
							switch (nextKind == -1 ? fetchNextKind(): nextKind) {
								case 78 : {
									consume(78);
									String pattern = parseQuotedString();
									String mime = null;
									boolean exactV = false;
									boolean diskV = false;
									int limitV = 0;
									MetadataReader sort = null;
									switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 62 : {
											consume(62);
											switch (nextKind == -1 ? fetchNextKind(): nextKind) {
												case 29 : {
													consume(29);
													int __ci12 = parseNumber().intValue();
													limitV = __ci12;
												}
												break;
												default :
												failedAtLevel[54] = matchCount;
											}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
												case 101 : {
													consume(101);
													consume(19);
													mime = parseQuotedString();
												}
												break;
												default :
												failedAtLevel[55] = matchCount;
											}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
												// The same token pairs set different flags per
												// searcher kind: here 22 96 sets exactV and 61 109
												// sets diskV, whereas for content searchers they set
												// diskV and resolveV.
												case 22 : {
													consume(22);
													consume(96);
													exactV = true;
												}
												break;
												default :
												failedAtLevel[56] = matchCount;
											}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
												case 61 : {
													consume(61);
													consume(109);
													diskV = true;
												}
												break;
												default :
												failedAtLevel[57] = matchCount;
											}if (matchesLookahead3(2)) sort = parseSortKey();
											consume(90);
										}
										break;
										default :
										failedAtLevel[58] = matchCount;
									}srch.addSearcher(new NameSearcher(pattern, exactV, limitV, mime, diskV, sort));
								}
								break;
								default :
								failedAtLevel[53] = matchCount;
								//noinspection InfiniteLoopStatement
								while (true) {
									switch (nextKind == -1 ? fetchNextKind(): nextKind) {
										case 88 : {
											consume(88);
											String pattern = parseQuotedString();
											String mime = null;
											boolean exactV = false;
											boolean diskV = false;
											int limitV = 0;
											MetadataReader sort = null;
											// namePattern stays null unless 47 and a quoted
											// pattern are given in the braces.
											String namePattern = null;
											switch (nextKind == -1 ? fetchNextKind(): nextKind) {
												case 62 : {
													consume(62);
													switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 47 : {
															consume(47);
															String __ci12 = parseQuotedString();
															namePattern = __ci12;
														}
														break;
														default :
														failedAtLevel[60] = matchCount;
													}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 29 : {
															consume(29);
															int __ci12 = parseNumber().intValue();
															limitV = __ci12;
														}
														break;
														default :
														failedAtLevel[61] = matchCount;
													}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 101 : {
															consume(101);
															consume(19);
															mime = parseQuotedString();
														}
														break;
														default :
														failedAtLevel[62] = matchCount;
													}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 22 : {
															consume(22);
															consume(96);
															exactV = true;
														}
														break;
														default :
														failedAtLevel[63] = matchCount;
													}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 61 : {
															consume(61);
															consume(109);
															diskV = true;
														}
														break;
														default :
														failedAtLevel[64] = matchCount;
													}if (matchesLookahead4(2)) sort = parseSortKey();
													consume(90);
												}
												break;
												default :
												failedAtLevel[65] = matchCount;
											}srch.addSearcher(new PatternFileFilter(pattern, exactV, limitV, mime, diskV, sort, namePattern));
										}
										break;
										default :
										failedAtLevel[59] = matchCount;
										//noinspection InfiniteLoopStatement
										while (true) {
											switch (nextKind == -1 ? fetchNextKind(): nextKind) {
												case 87 : {
													consume(87);
													String pattern = parseQuotedString();
													String mime = null;
													boolean exactV = false;
													boolean diskV = false;
													int limitV = 0;
													MetadataReader sort = null;
													boolean regexV = false;
													switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 62 : {
															consume(62);
															switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																// 93 is the only option that sets regexV; without it
																// the pattern is passed with regexV false.
																case 93 : {
																	consume(93);
																	regexV = true;
																}
																break;
																default :
																failedAtLevel[67] = matchCount;
															}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																case 29 : {
																	consume(29);
																	int __ci12 = parseNumber().intValue();
																	limitV = __ci12;
																}
																break;
																default :
																failedAtLevel[68] = matchCount;
															}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																case 101 : {
																	consume(101);
																	consume(19);
																	mime = parseQuotedString();
																}
																break;
																default :
																failedAtLevel[69] = matchCount;
															}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																case 22 : {
																	consume(22);
																	consume(96);
																	exactV = true;
																}
																break;
																default :
																failedAtLevel[70] = matchCount;
															}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																case 61 : {
																	consume(61);
																	consume(109);
																	diskV = true;
																}
																break;
																default :
																failedAtLevel[71] = matchCount;
															}if (matchesLookahead5(2)) sort = parseSortKey();
															consume(90);
														}
														break;
														default :
														failedAtLevel[72] = matchCount;
													}srch.addSearcher(new RegexNameSearcher(pattern, regexV, exactV, limitV, mime, diskV, sort));
												}
												break;
												default :
												failedAtLevel[66] = matchCount;
												//noinspection InfiniteLoopStatement
												while (true) {
													switch (nextKind == -1 ? fetchNextKind(): nextKind) {
														case 50 : {
															consume(50);
															String function = parseQuotedString();
															String mime = null;
															boolean exactV = false;
															int limitV = 0;
															MetadataReader sort = null;
															switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																case 62 : {
																	consume(62);
																	switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																		case 29 : {
																			consume(29);
																			int __ci12 = parseNumber().intValue();
																			limitV = __ci12;
																		}
																		break;
																		default :
																		failedAtLevel[74] = matchCount;
																	}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																		case 101 : {
																			consume(101);
																			consume(19);
																			mime = parseQuotedString();
																		}
																		break;
																		default :
																		failedAtLevel[75] = matchCount;
																	}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
																		// For scoped expression searchers 61 109 sets
																		// exactV, and they take no disk flag at all.
																		case 61 : {
																			consume(61);
																			consume(109);
																			exactV = true;
																		}
																		break;
																		default :
																		failedAtLevel[76] = matchCount;
																	}if (matchesLookahead6(2)) sort = parseSortKey();
																	consume(90);
																}
																break;
																default :
																failedAtLevel[77] = matchCount;
															}srch.addSearcher(new ScopedExpressionSearcher(function, limitV, mime, exactV, sort));
														}
														break;
														default :
														failedAtLevel[73] = matchCount;
														// Only this innermost default ends the search
														// section: it consumes the section's 90, adds the
														// runner and leaves every nested loop at once
														// through break l8.
														consume(90);
														metadata.addExtractor(srch);
														break l8;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			default :
			failedAtLevel[78] = matchCount;
		}l46:
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			// String-source section: 68 62, then one or more sources, each a format (100 SHELL or
			// 113 XML), a quoted source and an optional 62 61 109 90 that marks a fixed MIME type.
			// Each source is added as its own extractor at once. The section's 90 is consumed when
			// the next token is neither 100 nor 113.
			case 68 : {
				consume(68);
				consume(62);
				//noinspection InfiniteLoopStatement
				while (true) {
					StringMetadataSource sms;
					MetadataFormatParserFactory.Format paramFormat;
					String source;
					boolean fixedMime = false;
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 100 : {
							consume(100);
							paramFormat = MetadataFormatParserFactory.Format.SHELL;
						}
						break;
						case 113 : {
							consume(113);
							paramFormat = MetadataFormatParserFactory.Format.XML;
						}
						break;
						default :
						failedAtLevel[79] = matchCount;
						consume(-1);
						throw new ParseException();
					}source = parseQuotedString();
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 62 : {
							consume(62);
							consume(61);
							consume(109);
							fixedMime = true;
							consume(90);
						}
						break;
						default :
						failedAtLevel[80] = matchCount;
					}sms = new StringMetadataSource(source, paramFormat, fixedMime);
					metadata.addExtractor(sms);
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 100 :
						case 113 :
						break;
						default :
						failedAtLevel[81] = matchCount;
						consume(90);
						break l46;
					}
				}
			}
			default :
			failedAtLevel[82] = matchCount;
		}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			// XSLT section: 108 62, then one or more processors. Each is 113 26, one or more
			// quoted input paths separated by 85, 62 111, a stylesheet path, an optional 60 86
			// that disables it, and 90.
			case 108 : {
				consume(108);
				consume(62);
				l51:
				while (true) {
					List paths = new ArrayList();
					String xsltPath;
					XsltMetadataTransformer processor;
					consume(113);
					consume(26);
					String newPath = parseQuotedString();
					paths.add(newPath);
					l52:
					//noinspection InfiniteLoopStatement
					while (true) {
						switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 85 : {
								consume(85);
								newPath = parseQuotedString();
								paths.add(newPath);
							}
							break;
							default :
							failedAtLevel[83] = matchCount;
							break l52;
						}
					}
					consume(62);
					consume(111);
					xsltPath = parseQuotedString();
					processor = new XsltMetadataTransformer(paths, xsltPath);
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 60 : {
							consume(60);
							consume(86);
							XsltMetadataTransformer __ci1_3 = processor;
							processor.enabled = false;
						}
						break;
						default :
						failedAtLevel[84] = matchCount;
					}consume(90);
					XsltMetadataTransformer __ci1_2 = processor;
					ConstructMetadata __ci1_3 = metadata;
					// The processors list is created on the first processor, so it stays null when
					// the section is absent.
					if (metadata.processors == null) __ci1_3.processors = new ArrayList();
					__ci1_3.processors.add(__ci1_2);
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 113 :
						continue l51;
						default :
						failedAtLevel[85] = matchCount;
						// After the last processor, two 90s are consumed, closing both this
						// section and the whole metadata block, which is why this path returns
						// here instead of reaching the 90 at the end of the method.
						consume(90);
						consume(90);
						return metadata;
					}
				}
			}
			default :
			failedAtLevel[86] = matchCount;
		}
		consume(90);
		return metadata;
	}

	/**
	 * Reads a sort key in one of two forms: 59 44 62 33 78, a tag and 90, giving a
	 * ContentMetadataReader; or 105 44 62 33 78, a tag, an optional 67 and number, and 90, giving
	 * a LineMetadataReader. The second form's limit defaults to Long.MAX_VALUE when 67 is absent,
	 * and the first form never uses sortLimit.
	 */
	private MetadataReader parseSortKey()
            throws ParseException
	{
		Number sortLimit = Long.MAX_VALUE;
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 59 : {
				consume(59);
				consume(44);
				consume(62);
				consume(33);
				consume(78);
				String tag = parseQuotedString();
				consume(90);
				return new ContentMetadataReader(tag);
			}
			case 105 : {
				consume(105);
				consume(44);
				consume(62);
				consume(33);
				consume(78);
				String tag = parseQuotedString();
				switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 67 : {
						consume(67);
						Number __ci1_16 = parseNumber();
						sortLimit = __ci1_16;
					}
					break;
					default :
					failedAtLevel[87] = matchCount;
				}consume(90);
				return new LineMetadataReader(tag, sortLimit.longValue());
			}
			default :
			failedAtLevel[88] = matchCount;
			consume(-1);
			throw new ParseException();
		}
	}

	/**
	 * Parses a sequence, then, while 85 is followed by a token that can start a term, consumes 85
	 * and parses the rest as another choice by recursion. Because the recursive call takes all
	 * further alternatives itself, the loop usually runs once and alternatives nest to the right:
	 * a 85 b 85 c gives Choice[a, Choice[b, c]].
	 */
	private ArchiveTask parseChoice()
            throws ParseException
	{
		ArchiveTask terminal;
        ArchiveTask cur = null;
		Vector list = new Vector();
		terminal = parseSequence();
		while (matchesLookahead7(2)) {
			consume(85);
			cur = parseChoice();
			list.add(cur);
		}
		// With no alternative the sequence is returned unwrapped, so a single term never gets a
		// ConstructChoice around it.
		if (cur == null) return terminal;
			else list.add(0, terminal);
		terminal = new ConstructChoice(null, list);
		return terminal;
	}

	/**
	 * Parses a term, then, while 14 is followed by a term-start token, consumes 14 and parses the
	 * right side with parseChoice. So the right operand of 14 is a whole choice: a 14 b 85 c gives
	 * Sequence[a, Choice[b, c]], because the inner parseChoice reads b and then takes 85 c.
	 */
	private ArchiveTask parseSequence()
            throws ParseException
	{
		ArchiveTask terminal;
        ArchiveTask cur = null;
		Vector list = new Vector();
		terminal = parseTerm();
		while (matchesLookahead8(2)) {
			consume(14);
			cur = parseChoice();
			list.add(cur);
		}
		if (cur == null) return terminal;
			else list.add(0, terminal);
		terminal = new ConstructSequence(null, list);
		return terminal;
	}

	/**
	 * Chooses a term by its first token: 30 for a reference, 44 for an atom, 51 for a block, 23
	 * for a label, or 82 for a negated term.
	 */
	private ArchiveTask parseTerm()
            throws ParseException
	{
		ArchiveTask c;
        ArchiveTask __ci1;
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 30 :
			c = parseReference();
			return c;
			case 44 :
			c = parseAtom();
			__ci1 = c;
			ArchiveTask __ci1_tmp = c;
			return c;
			case 51 :
			c = parseBlock();
			return c;
			case 23 :
			c = parseLabel();
			return c;
			case 82 :
			// Negated term: 82 70, a term, then 94. Only one term fits between 70 and 94; a choice
			// or sequence written there makes consume(94) fail.
			consume(82);
			consume(70);
			ArchiveTask inside = parseTerm();
			consume(94);
			c = new ConstructNegated(inside);
			return c;
			default :
			failedAtLevel[89] = matchCount;
			consume(-1);
			throw new ParseException();
		}
	}

	/**
	 * After 44, the second token picks the atom: 42 flagged file reference, 29 size, 58 special
	 * position, 26 literal, 78 named.
	 */
	private ArchiveTask parseAtom()
            throws ParseException
	{
		consume(44);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 42 :
			{
				ArchiveTask gr;
				gr = parseFlagged();
				return gr;
			}
			case 29 :
			{
				ArchiveTask gr;
				gr = parseSize();
				return gr;
			}
			case 58 :
			{
				ArchiveTask gr;
				gr = parseSpecial();
				return gr;
			}
			case 26 :
			{
				ArchiveTask gr;
				gr = parseLiteral();
				return gr;
			}
			case 78 :
			{
				ArchiveTask gr;
				gr = parseNamed();
				return gr;
			}
			default :
			failedAtLevel[90] = matchCount;
			consume(-1);
			throw new ParseException();
		}
	}

	/**
	 * Reads 42, an optional 68 that sets the negation flag, an optional 22 96 that sets the
	 * directory flag and a quoted name, and builds a ConstructFileRef. Both flags default to
	 * false.
	 */
	private ArchiveTask parseFlagged()
            throws ParseException
	{
		String name;
        Boolean dir;
        Boolean neg;
        ArchiveTask c;
        neg = Boolean.FALSE;
		dir = Boolean.FALSE;
		consume(42);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 68 : {
				consume(68);
				neg = Boolean.TRUE;
			}
			break;
			default :
			failedAtLevel[91] = matchCount;
		}
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 22 : {
				consume(22);
				consume(96);
				dir = Boolean.TRUE;
			}
			break;
			default :
			failedAtLevel[92] = matchCount;
		}
		name = parseQuotedString();
		c = new ConstructFileRef(null, name, neg, dir);
		return c;
	}

	/**
	 * ct only records whether 88 was present, and it selects ConstructNamedExact over
	 * ConstructNamed. The exact flag set by 54 22 is copied onto whichever class is built, and
	 * both receive the same second argument 3.
	 */
	private ArchiveTask parseNamed()
            throws ParseException
	{
		String name;
        int ct;
        boolean exact;
        ArchiveTask c;
        exact = false;
		ct = 0;
		consume(78);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 88 : {
				consume(88);
				ct = 1;
			}
			break;
			default :
			failedAtLevel[93] = matchCount;
		}
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 54 : {
				consume(54);
				consume(22);
				exact = true;
			}
			break;
			default :
			failedAtLevel[94] = matchCount;
		}
		name = parseQuotedString();
		if (ct != 0) {
			ConstructNamedExact n = new ConstructNamedExact(null, 3, name);
			ConstructNamedExact __ci1_25 = n;
			boolean __ci1_25_tmp = exact;
			__ci1_25.exact = __ci1_25_tmp;
			c = n;
		} else {
			ConstructNamed n = new ConstructNamed(null, 3, name);
			ConstructNamed __ci1_26 = n;
			boolean __ci1_26_tmp = exact;
			__ci1_26.exact = __ci1_26_tmp;
			c = n;
		}
		return c;
	}

	@SuppressWarnings({"UnusedAssignment", "UnusedAssignment", "UnusedAssignment", "UnusedAssignment", "UnusedAssignment", "UnusedAssignment"})
	private ArchiveTask parseLiteral()
            throws ParseException
	{
		ArchiveTask c;
        String fnName;
        byte[] hex;
        byte[] hex0 = null;
        String fnName0 = null;
        String fnName1 = null;
        Number maxLen = 0;
        Number maxLen0 = Long.MAX_VALUE;
        consume(26);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 21 : {
				consume(21);
				hex = parseHexBytes();
				hex0 = hex;
			}
			break;
			case 105 : {
				consume(105);
				fnName = parseQuotedString();
				fnName0 = fnName;
			}
			break;
			case 113 : {
				consume(113);
				fnName = parseQuotedString();
				fnName1 = fnName;
			}
			break;
			default :
			failedAtLevel[95] = matchCount;
			consume(-1);
			throw new ParseException();
		}switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 19 :
			case 20 : {
				switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 19 : {
						consume(19);
						Number __ci2_2 = parseNumber();
						maxLen = __ci2_2;
						maxLen0 = -1;
					}
					break;
					case 20 : {
						consume(20);
						Number __ci2_2 = parseNumber();
						maxLen = __ci2_2;
						consume(14);
						Number __ci2_3 = parseNumber();
						maxLen0 = __ci2_3;
					}
					break;
					default :
					failedAtLevel[96] = matchCount;
					consume(-1);
					throw new ParseException();
				}}
			break;
			default :
			failedAtLevel[97] = matchCount;
		}
		// The 113 form becomes a ConstructDirective and drops any length. Otherwise hex0 is set
		// only by the 21 form and fnName0 only by the 105 form, so fnName0 == null selects the
		// byte-array constructor.
		if (fnName1 != null) {
			c = new ConstructDirective(null, fnName1);
		} else if (fnName0 == null) {
			c = new ConstructLiteral(null, hex0, maxLen.longValue(), maxLen0.longValue());
		} else {
			c = new ConstructLiteral(null, fnName0, maxLen.longValue(), maxLen0.longValue());
		}
		return c;
	}

	/**
	 * After 58, 44 gives ConstructAny, 15 gives ConstructStart and 30 gives ConstructEnd.
	 */
	private ArchiveTask parseSpecial()
            throws ParseException
	{
		ArchiveTask c;
        consume(58);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 44 : {
				consume(44);
				c = new ConstructAny(null);
				return c;
			}
			case 15 : {
				consume(15);
				c = new ConstructStart(null);
				return c;
			}
			case 30 : {
				consume(30);
				c = new ConstructEnd(null);
				return c;
			}
			default :
			failedAtLevel[98] = matchCount;
			consume(-1);
			throw new ParseException();
		}
	}

	/**
	 * Reads 29, a unit token and a number. The unit kinds 37, 52, 53, 71 and 72 map to codes 1, 2,
	 * 3, 4 and 5, which are passed to ConstructSize with the length narrowed from long by
	 * intValue.
	 */
	private ArchiveTask parseSize()
            throws ParseException
	{
		int unitSize;
        ArchiveTask c;
        consume(29);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 71 : {
				consume(71);
				unitSize = 4;
			}
			break;
			case 72 : {
				consume(72);
				unitSize = 5;
			}
			break;
			case 37 : {
				consume(37);
				unitSize = 1;
			}
			break;
			case 52 : {
				consume(52);
				unitSize = 2;
			}
			break;
			case 53 : {
				consume(53);
				unitSize = 3;
			}
			break;
			default :
			failedAtLevel[99] = matchCount;
			consume(-1);
			throw new ParseException();
		}
		Number lenNum = parseNumber();
		c = new ConstructSize(null, lenNum.intValue(), unitSize);
		return c;
	}

	/**
	 * Reads 51 and optional settings in fixed order: 110 clears isSparse, 88 and a string set the
	 * name, 54 22 clears isStatic, 78 and a string set the type. Then come 62, at least one term,
	 * and further terms until 90. Both flags default to true and both strings to null.
	 */
	private ArchiveTask parseBlock()
            throws ParseException
	{
		ArchiveTask terminal;
        boolean isSparse = true;
		boolean isStatic = true;
		Vector list = new Vector();
		String name = null;
		String type = null;
		consume(51);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 110 : {
				consume(110);
				isSparse = false;
			}
			break;
			default :
			failedAtLevel[100] = matchCount;
		}
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 88 : {
				consume(88);
				name = parseQuotedString();
			}
			break;
			default :
			failedAtLevel[101] = matchCount;
		}
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 54 : {
				consume(54);
				consume(22);
				isStatic = false;
			}
			break;
			default :
			failedAtLevel[102] = matchCount;
		}
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 78 : {
				consume(78);
				type = parseQuotedString();
			}
			break;
			default :
			failedAtLevel[103] = matchCount;
		}
		consume(62);
		terminal = parseTerm();
		list.add(terminal);
		//noinspection InfiniteLoopStatement
		while (true) {
			boolean adjacencyForced = true;
			switch (nextKind == -1 ? fetchNextKind(): nextKind) {
				case 23 :
				case 30 :
				case 44 :
				case 51 :
				case 82 :
				// These are the kinds that can start a term, plus 84. Any other token ends the
				// block at its 90.
				case 84 :
				break;
				default :
				failedAtLevel[104] = matchCount;
				consume(90);
				terminal = new ConstructBlock(null, list, isSparse, isStatic, name, type);
				return terminal;
			}
			switch (nextKind == -1 ? fetchNextKind(): nextKind) {
				case 84 : {
					consume(84);
					// Each term is joined to the one before it unless a leading 84 comes first.
					// The first term's joined flag is never set here.
					adjacencyForced = false;
				}
				break;
				default :
				failedAtLevel[105] = matchCount;
			}ArchiveTask normalizedTerminal = parseTerm();
			terminal = normalizedTerminal;
			normalizedTerminal.joined = adjacencyForced;
			list.add(terminal);
        }
    }

	/**
	 * After 30 26, either a quoted target with an optional 30 (refType 2) or 44 (refType 1) in
	 * front, refType 3 otherwise, giving a ConstructReference; or 23 and an identifier, giving a
	 * ConstructLabel around a ConstructName. For example, 30 26 44 and a string yield refType 1.
	 */
	private ArchiveTask parseReference()
            throws ParseException
	{
		ArchiveTask c;
		int refType = 3;
		consume(30);
		consume(26);
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 8 :
			case 30 :
			case 44 : {
				switch (nextKind == -1 ? fetchNextKind(): nextKind) {
					case 30 :
					case 44 : {
						switch (nextKind == -1 ? fetchNextKind(): nextKind) {
							case 30 : {
								consume(30);
								refType = 2;
							}
							break;
							case 44 : {
								consume(44);
								refType = 1;
							}
							break;
							default :
							failedAtLevel[106] = matchCount;
							consume(-1);
							throw new ParseException();
						}
					}
					break;
					default :
					failedAtLevel[107] = matchCount;
				}
				String target = parseQuotedString();
				c = new ConstructReference(null, refType, target);
				return c;
			}
			case 23 : {
				consume(23);
				String name = parseIdentifier();
				c = new ConstructLabel(null, new ConstructName(null, name));
				return c;
			}
			default :
			failedAtLevel[108] = matchCount;
			consume(-1);
			throw new ParseException();
		}
	}

	/**
	 * A bare 23 identifier becomes a plain ConstructName, whereas the same words after 30 26 in
	 * parseReference are wrapped in a ConstructLabel.
	 */
	private ArchiveTask parseLabel()
            throws ParseException
	{
		ArchiveTask c;
        consume(23);
        String name = parseIdentifier();
		c = new ConstructName(null, name);
		return c;
	}

	private String parseIdentifier()
            throws ParseException
	{
		Token2 tk;
        // Identifiers are tokens of kind 116, returned as their raw image.
        tk = consume(116);
		return tk.image;
	}

	/**
	 * Reads 25 62 99 and a quoted name, an optional 16 and log type, then zero or more additions,
	 * and finally 90. Each addition is 12 and a name, an optional form (33 ELEMENT, 112 VALUE or
	 * 113 XML, VALUE if absent), 19 and an expression, and an optional 17 and name.
	 */
	private ConsumerService parseConsumerService()
            throws ParseException
	{
		String logType = null;
		List additions = null;
		consume(25);
		consume(62);
		consume(99);
		String eName = parseQuotedString();
		switch (nextKind == -1 ? fetchNextKind(): nextKind) {
			case 16 : {
				consume(16);
				String __ci1_12 = parseQuotedString();
				logType = __ci1_12;
			}
			break;
			default :
			failedAtLevel[112] = matchCount;
		}
		//noinspection InfiniteLoopStatement
		while (true) {
			switch (nextKind == -1 ? fetchNextKind(): nextKind) {
				case 12 : {
					consume(12);
					String name = parseQuotedString();
					String expr = null;
					ConsumerService.Addition.As as = ConsumerService.Addition.As.VALUE;
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 33 :
						case 112 :
						case 113 : {
							switch (nextKind == -1 ? fetchNextKind(): nextKind) {
								case 33 : {
									consume(33);
									as = ConsumerService.Addition.As.ELEMENT;
								}
								break;
								case 112 : {
									consume(112);
									as = ConsumerService.Addition.As.VALUE;
								}
								break;
								case 113 : {
									consume(113);
									as = ConsumerService.Addition.As.XML;
								}
								break;
								default :
								failedAtLevel[114] = matchCount;
								consume(-1);
								throw new ParseException();
							}}
						break;
						default :
						failedAtLevel[115] = matchCount;
					}consume(19);
					expr = parseQuotedString();
					String crName = null;
					switch (nextKind == -1 ? fetchNextKind(): nextKind) {
						case 17 : {
							consume(17);
							String __ci1_58 = parseQuotedString();
							crName = __ci1_58;
						}
						break;
						default :
						failedAtLevel[116] = matchCount;
					}ConsumerService.Addition crt = new ConsumerService.Addition(name, expr, crName, as);
					// additions is created on the first addition, so a service without additions
					// receives null.
					if (additions == null) additions = new ArrayList();
					additions.add(crt);
				}
				break;
				default :
				failedAtLevel[113] = matchCount;
				consume(90);
				ConsumerService es = new ConsumerService(eName, logType, additions);
				return es;
			}
		}
	}

	/**
	 * Takes a kind-8 token, drops the first and last characters of its image and unescapes the
	 * rest with the double quote as the quote character. Any Throwable from unescaping, Errors
	 * included, becomes a ParseException carrying only the message.
	 */
	private String parseQuotedString()
            throws ParseException
	{
		Token2 stoken;
        stoken = consume(8);
		try {
			return StringJoiner.unescapeString(stoken.image.substring(1, stoken.image.length()-1), '\"');
		}
		catch (Throwable re) {
			throw new ParseException(re.getMessage());
		}
	}

	/**
	 * Reads a kind-9 token as a long. A value outside the long range makes Long.parseLong throw
	 * NumberFormatException, which is not a ParseException, so it passes through parseReader's
	 * catch unchanged; the finally block still returns the parser to the pool.
	 */
	private Number parseNumber()
            throws ParseException
	{
		Token2 ntoken;
        ntoken = consume(9);
		long val = Long.parseLong(ntoken.image);
		return new Long(val);
	}

	/**
	 * Reads a kind-117 token and converts its image with hexToBytes.
	 */
	private byte[] parseHexBytes()
            throws ParseException
	{
		Token2 htoken;
        htoken = consume(117);
		return hexToBytes(htoken.image);
	}

	/**
	 * Lookahead for the case-sensitivity clause. It scans from currentToken without consuming and
	 * answers true when 24 is followed by 27. The match* helpers return false on success and true
	 * on failure, hence the negation, and a full match normally ends with scanMatch throwing
	 * lookaheadSuccess, caught here as true. The finally block records the attempt in cache 0
	 * whether it matched or not, so error reports can replay it.
	 */
	private boolean matchesLookahead0(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesTail();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(0, 2); }
	}
	/**
	 * Same scheme for the first timestamp option: true for 54 followed by 39, recorded in cache 1.
	 */
	private boolean matchesLookahead1(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesFlag();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(1, 2); }
	}
	/**
	 * Same scheme for a content searcher's sort key through matchesOptional, recorded in cache 2.
	 */
	private boolean matchesLookahead2(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesOptional();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(2, 2); }
	}
	/**
	 * Same scheme for a name searcher's sort key through matchesDirective, recorded in cache 3.
	 */
	private boolean matchesLookahead3(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesDirective();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(3, 2); }
	}
	/**
	 * Same scheme for a pattern filter's sort key through matchesRepeat, recorded in cache 4.
	 */
	private boolean matchesLookahead4(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesRepeat();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(4, 2); }
	}
	/**
	 * Same scheme for a regex name searcher's sort key through matchesGroup, recorded in cache 5.
	 */
	private boolean matchesLookahead5(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesGroup();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(5, 2); }
	}
	/**
	 * Same scheme for a scoped expression searcher's sort key through matchesBlockStart, recorded
	 * in cache 6.
	 */
	private boolean matchesLookahead6(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesBlockStart();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(6, 2); }
	}
	/**
	 * Lookahead for another alternative in parseChoice: true for 85 followed by a token that can
	 * start a term. Results are recorded in cache 7.
	 */
	private boolean matchesLookahead7(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesItem();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(7, 2); }
	}
	/**
	 * Lookahead for continuing a sequence in parseSequence: true for 14 followed by a token that
	 * can start a term. Results are recorded in cache 8.
	 */
	private boolean matchesLookahead8(int la)
	{
		lookaheadAmount = 2;
		scanLimit = scanCursor = currentToken;
		try {
			return !matchesExpression();
		}
		catch (LookaheadSuccess ls) { return true; }
		finally { pushLookahead(8, 2); }
	}
	/**
	 * Fails unless the next two tokens are 59 then 44. It returns on the first mismatch and
	 * otherwise relies on scanMatch throwing lookaheadSuccess when 44 matches at the end of the
	 * budget.
	 */
	private boolean matchesSeparator()
	{
		if (scanMatch(59)) return true;
		if (scanMatch(44)) return true;
		return false;
	}
	/**
	 * Gives the same test as matchesAlternative, used by site 3.
	 */
	private boolean matchesDirective()
	{
		if (matchesAlternative()) return true;
		return false;
	}
	/**
	 * 85 followed by any token that can start a term.
	 */
	private boolean matchesItem()
	{
		if (scanMatch(85)) return true;
		if (matchesSequenceExpr()) return true;
		return false;
	}
	/**
	 * 54 followed by 39.
	 */
	private boolean matchesFlag()
	{
		if (scanMatch(54)) return true;
		if (scanMatch(39)) return true;
		return false;
	}
	/**
	 * 105 followed by 44.
	 */
	private boolean matchesSpecPrefix()
	{
		if (scanMatch(105)) return true;
		if (scanMatch(44)) return true;
		return false;
	}
	/**
	 * Gives the same test as matchesAlternative, used by site 5.
	 */
	private boolean matchesGroup()
	{
		if (matchesAlternative()) return true;
		return false;
	}
	// Fails only if none of the tokens that can start a term follows
	private boolean matchesSequenceHead()
	{
		// Every failed try rewinds scanCursor to st, so each kind is tested against the same
		// token. For example, with a token of kind 51, scanMatch(44) reports a mismatch, the
		// cursor is rewound and scanMatch(51) matches; at the end of the budget that match throws
		// lookaheadSuccess instead of returning.
		Token2 st = scanCursor;
		if (scanMatch(44)) {
			scanCursor = st;
			if (scanMatch(51)) {
				scanCursor = st;
				if (scanMatch(23)) {
					scanCursor = st;
					if (scanMatch(30)) {
						scanCursor = st;
						if (scanMatch(82)) return true;
					}
				}
			}
		}
		return false;
	}
	private boolean matchesAlternative()
	{
		// Accepts 105 44 or 59 44. Trace with budget 2: scanMatch(105) reaches a new token and
		// lowers the budget to 1; on a mismatch the cursor is rewound to ost and matchesSeparator
		// tests 59 against that same, already read token, then 44 against a fresh one, which
		// lowers the budget to 0 and throws on a match.
		Token2 ost = scanCursor;
		if (matchesSpecPrefix()) {
			scanCursor = ost;
			if (matchesSeparator()) return true;
		}
		return false;
	}
	private boolean matchesOptional()
	{
		// Gives the same test as matchesAlternative, used by site 2.
		if (matchesAlternative()) return true;
		return false;
	}
	private boolean matchesPresence()
	{
		// 24 followed by 27.
		if (scanMatch(24)) return true;
		if (scanMatch(27)) return true;
		return false;
	}
	private boolean matchesRepeat()
	{
		// Gives the same test as matchesAlternative, used by site 4.
		if (matchesAlternative()) return true;
		return false;
	}
	private boolean matchesSequenceExpr()
	{
		// Succeeds when the next token can start a term.
		if (matchesSequenceHead()) return true;
		return false;
	}
	private boolean matchesExpression()
	{
		// 14 followed by any token that can start a term.
		if (scanMatch(14)) return true;
		if (matchesSequenceExpr()) return true;
		return false;
	}
	private boolean matchesBlockStart()
	{
		// Gives the same test as matchesAlternative, used by site 6.
		if (matchesAlternative()) return true;
		return false;
	}
	private boolean matchesTail()
	{
		// Succeeds on 24 27, the only test site 0 uses.
		if (matchesPresence()) return true;
		return false;
	}
	/**
	 * Used only by acquire when the pool is empty. It sets up the stream and token manager for r
	 * and the same initial parse state that acquire restores on reuse.
	 */
	private ProfileCompiler(Reader r)
	{
		charStream = new CharStreamReader(r, 1, 1);
		tokenManager = new TokenManager(charStream);
		currentToken = new Token2();
		nextKind = -1;
		matchCount = 0;
		for (int i = 0; i < C_COUNT; i++) failedAtLevel[i] = -1;
		for (int i = 0; i < MAX_LOOKAHEAD; i++) lookaheadCaches[i] = new ParseNode2();
	}
	/**
	 * Advances currentToken and checks that it has kind tKind. On success it counts the match,
	 * occasionally cleans the caches and returns the matched token. On failure it restores
	 * currentToken, remembers tKind and throws the exception built by generateParseException.
	 */
	private Token2 consume(int tKind)
            throws ParseException
	{
		Token2 nt = currentToken;
		// Tokens already read by a lookahead or a peek are taken from the chain; tokenManager is
		// asked only when no token is linked yet.
		if (currentToken.next != null) currentToken = currentToken.next;
			else currentToken = currentToken.next = tokenManager.nextToken();
        // nextKind is cleared on every call, matched or not, so the next choice point peeks
        // afresh.
        nextKind = -1;
        if (currentToken.kind == tKind) {
            matchCount++;
			// On every 101st successful match, tokens are cleared from cache entries whose reach
			// is below matchCount, so those entries stop keeping earlier tokens reachable.
			if (++cacheCleanCounter > 100) {
				cacheCleanCounter = 0;
				for (int i = 0; i < MAX_LOOKAHEAD; i++) {
					ParseNode2 tlna = lookaheadCaches[i];
					while (true) {
						if (tlna == null) break;
						if (tlna.kind < matchCount) tlna.token = null;
						tlna = tlna.next;
					}
				}
			}
            return currentToken;
        }
        // Putting currentToken back leaves the unmatched token as currentToken.next, which is the
        // token parseReader reports.
        currentToken = nt;
		rejectedKind = tKind;
		throw generateParseException();
	}
	/**
	 * Steps the lookahead one token forward and tests its kind. It returns true on a mismatch,
	 * returns false on a match, and throws lookaheadSuccess when the match uses up the budget at
	 * the frontier.
	 */
	private boolean scanMatch(int tKind)
	{
		// At the frontier a new token is needed: the budget drops by one and the token is linked
		// into the chain, so consume can use it later without reading it again.
		if (scanCursor == scanLimit) {
			lookaheadAmount--;
			if (scanCursor.next == null) {
				Token2 c1 = scanCursor;
				Token2 t1 = tokenManager.nextToken();
				c1.next = t1;
				scanCursor = t1;
				scanLimit = scanCursor;
			} else scanLimit = scanCursor = scanCursor.next;
		} else scanCursor = scanCursor.next;
		// While replaying, tCnt counts tokens from currentToken to the one being tested, 1 for the
		// very next token. addErrorToken uses it as the position within an expected sequence, and
		// if the cursor is not on the chain after currentToken nothing is recorded.
		if (scanningLookahead) {
			int tCnt = 0;
			Token2 t2 = currentToken;
			while (true) {
				if (t2 == null) break;
				if (t2 == scanCursor) break;
				t2 = t2.next;
				tCnt++;
			}
			if (t2 != null) addErrorToken(tKind, tCnt);
		}
		if ((scanCursor.kind) != tKind) return true;
		// Success is signalled only when the last token of the budget matches at the frontier.
		// Matching an earlier token just returns false, so the caller goes on to test the next
		// one.
		if (lookaheadAmount == 0 && scanCursor == scanLimit) throw lookaheadSuccess;
		return false;
	}
	/**
	 * Peeks at the token after currentToken, reading and linking it if needed, and caches its kind
	 * in nextKind. Nothing is consumed, so repeated peeks give the same kind until the next
	 * consume.
	 */
	private int fetchNextKind()
	{
		Token2 b = currentToken.next;
		if (b == null) return nextKind = (currentToken.next = tokenManager.nextToken()).kind;
			else return nextKind = b.kind;
	}
	/**
	 * Grows the sequence being replayed. A position one past the current length appends tKind. Any
	 * other position first snapshots the buffer into currentSequence and compares it with the
	 * stored sequences of the same length, appending the snapshot after the first
	 * element-by-element equal one. It then, for a non-zero position, restarts the buffer at that
	 * position with tKind. Position 0 with a non-empty buffer only does the snapshot step, which
	 * is how generateParseException finishes.
	 */
	private void addErrorToken(int tKind, int loc)
	{
		if (loc >= MAX_EXPECTED) return;
		if (loc == (sequenceLength + 1)) {
			sequenceBuffer[sequenceLength++] = tKind;
		} else if (sequenceLength != 0) {
			currentSequence = new int[sequenceLength];
			for (int i = 0; i < sequenceLength; i++) {
				currentSequence[i] = sequenceBuffer[i];
			}
			l1:
			for (Iterator it = expectedSequences.iterator(); it.hasNext(); ) {
				int[] oseq = (int[])it.next();
				int[] ia = oseq;
				if (ia.length != currentSequence.length) continue l1;
				for (int x = 0; x < currentSequence.length; x++) {
					if (ia[x] != currentSequence[x]) continue l1;
				}
				expectedSequences.add(currentSequence);
				break l1;
			}
			if (loc != 0) {
				sequenceLength = loc;
				sequenceBuffer[loc-1] = tKind;
			}
		}
	}
	/**
	 * Builds the error report for the current token. It gathers one-token expected kinds from
	 * rejectedKind and from every choice point whose failedAtLevel equals matchCount, then adds
	 * longer sequences by replaying cached lookaheads. For example, bit 3 of expectedMask2[i]
	 * marks kind 3 + 64 = 67 as expected.
	 */
	private ParseException generateParseException()
	{
		expectedSequences.clear();
		// 119 slots cover kinds 0 to 118, which includes the identifier kind 116 and the hex kind
		// 117 consumed by this parser.
		boolean[] expectedKinds = new boolean[119];
		if (rejectedKind >= 0) {
			expectedKinds[rejectedKind] = true;
			rejectedKind = -1;
		}
		for (int i = 0; i < C_COUNT; i++) {
			if (failedAtLevel[i] == matchCount) {
				for (int j = 0; j < 32; j++) {
					if ((expectedMask0[i] & (1 << j)) != 0) expectedKinds[j] = true;
					if ((expectedMask1[i] & (1 << j)) != 0) expectedKinds[j + 32] = true;
					if ((expectedMask2[i] & (1 << j)) != 0) expectedKinds[j + 64] = true;
					if ((expectedMask3[i] & (1 << j)) != 0) expectedKinds[j + 96] = true;
				}
			}
		}
		for (int i = 0; i < 119; i++) {
			if (expectedKinds[i]) {
				currentSequence = new int[1];
				currentSequence[0] = i;
				expectedSequences.add(currentSequence);
			}
		}
		// The buffer is emptied, lookaheads are replayed to add multi-token sequences, and the
		// final addErrorToken(0, 0) flushes whatever sequence the replay left in the buffer.
		sequenceLength = 0;
		rescanTokens();
		addErrorToken(0, 0);
		int[][] sequences = new int[expectedSequences.size()][];
		for (int i = 0; i < expectedSequences.size(); i++) {
			sequences[i] = (int[])expectedSequences.get(i);
		}
		return new ParseException(currentToken, sequences, images);
	}
	// Replays the cached lookaheads to collect the token sequences they expected
	private void rescanTokens()
	{
		// Only entries whose reach (kind) is beyond matchCount, meaning lookaheads that got past
		// the failing token, are replayed from their saved start token with their saved amount. A
		// LookaheadSuccess ends the replay of that whole site, because the catch sits outside the
		// loop over its entries.
		scanningLookahead = true;
		for (int i = 0; i < MAX_LOOKAHEAD; i++) {
			try {
				ParseNode2 tlna = lookaheadCaches[i];
				do {
					if (tlna.kind > matchCount) {
						lookaheadAmount = tlna.position;
						scanLimit = scanCursor = tlna.token;
						switch (i) {
							case 0 : matchesTail(); break;
							case 1 : matchesFlag(); break;
							case 2 : matchesOptional(); break;
							case 3 : matchesDirective(); break;
							case 4 : matchesRepeat(); break;
							case 5 : matchesGroup(); break;
							case 6 : matchesBlockStart(); break;
							case 7 : matchesItem(); break;
							case 8 : matchesExpression(); break;
							default : break;
						}
					}
				} while ((tlna = tlna.next) != null);
			}
			catch (LookaheadSuccess ls) {}
		}
		scanningLookahead = false;
	}
	private void pushLookahead(int laSite, int laAmount)
	{
		// Finds a node to record this attempt in. The walk reuses the first node whose reach is
		// not beyond matchCount, and if every node still reaches past it, it appends a fresh node
		// so the pending ones keep their data for error reporting.
		ParseNode2 tlna = lookaheadCaches[laSite];
		while (true) {
			if (tlna.kind > matchCount) {
				if (tlna.next == null) {
					tlna.next = new ParseNode2();
					tlna = tlna.next;
					break;
				} else {
					tlna = tlna.next;
					continue;
				}
			}
			break;
		}
		// The reach is matchCount plus the tokens actually read. With matchCount 10 and amount 2,
		// a lookahead that read both tokens leaves lookaheadAmount 0 and records 12, while one
		// that stopped at the first token leaves 1 and records 11.
		tlna.kind = matchCount + laAmount - lookaheadAmount;
		tlna.token = currentToken;
		tlna.position = laAmount;
	}
}
