/*
 * Compiles a path expression string into an XPath made of steps, using a recursive-descent parser
 * over a linked chain of tokens from XPathTokenManager. compile takes a parser from a static pool,
 * calls parsePath, requires a kind-0 token after the path, and returns the parser to the pool
 * whether parsing succeeds or throws; a ParseException is turned into ExSyntaxError. The parse
 * methods consume tokens through consumeToken and peek through fetchKind. The scan methods test a
 * few tokens ahead through matchToken without consuming, and each scan is logged in
 * lookaheadCache. On an error, generateParseError merges the failedAt marks, the first-set tables
 * and a replay of those logged scans into the expected-token sequences of the exception.
 */
package arc.xml.xpath.parser;

import app.core.AndCondition;
import app.core.AttributeCondition;
import app.core.CharStreamReader;
import app.core.ElementComparisonStep;
import app.core.ElementSelector;
import app.core.Expression2;
import app.core.ExpressionParser2;
import app.core.GroupExpression;
import app.core.IndexPredicate;
import app.core.LookaheadCache;
import app.core.OrExpression;
import app.core.Step;
import app.core.StepSelector;
import app.core.StringJoiner;
import app.core.Token4;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Instances come only from obtainCompiler and hold all per-parse state, so an instance serves one
 * compile call at a time.
 */
public final class XPathCompiler implements ExpressionParser2 {

    /**
     * Idle compilers waiting for reuse; touched only inside the synchronized static obtainCompiler
     * and releaseCompiler, so pushes and pops from different threads are serialized on the class
     * lock.
     */
    private static Stack compilerPool = new Stack();

    /**
     * Token source; obtainCompiler re-initializes it and charStream onto the new input instead of
     * creating new ones.
     */
    private XPathTokenManager tokenManager;

    private CharStreamReader charStream;

    /**
     * Last consumed token; its next links may already hold tokens fetched ahead by fetchKind or
     * matchToken, and consumeToken follows those links before asking the token manager for more.
     */
    private Token4 currentToken;

    /**
     * Written only by fetchKind as its peek slot.
     */
    private Token4 nextToken;

    /**
     * Kind of the token after currentToken once fetchKind has peeked it, or -1 meaning not peeked
     * yet; consumeToken resets it so the next switch peeks again.
     */
    private int currentKind;

    /**
     * Cursor of the running scan; starts at currentToken, and scan helpers save and restore it to
     * try alternatives.
     */
    private Token4 lookaheadToken;

    /**
     * Farthest token the running scan has reached; only steps past it spend budget and may pull
     * new tokens.
     */
    private Token4 furthestToken;

    /**
     * Tokens the running scan may still reach past furthestToken; when a match uses the last one,
     * matchToken throws lookaheadSuccess.
     */
    private int lookaheadBudget;

    /**
     * Count of successfully consumed tokens; serves as the position stamp for failedAt and
     * lookaheadCache entries.
     */
    private int tokenIndex;

    /**
     * One entry per choice point, indexed like firstSetLow and firstSetHigh, holding the
     * tokenIndex where that point last fell through; -1 means it has not fallen through yet.
     */
    private final int[] failedAt;

    private static synchronized XPathCompiler obtainCompiler(Reader input){
        // Reuses a pooled compiler when one exists, resetting its stream, token chain, peek kind,
        // token count, failedAt and all six lookahead slots.
        XPathCompiler result = null;

        if(compilerPool.isEmpty()){
            result = new XPathCompiler(input);
            return result;
        }

        result = (XPathCompiler)compilerPool.pop();

        result.charStream.reInit(input, 1, 1);
        result.tokenManager.reInit(result.charStream);
        // A fresh empty start token drops the previous parse's token chain.
        result.currentToken = new Token4();
        result.currentKind = -1;
        result.tokenIndex = 0;
        for (int i = 0; i < 14; i++){
            result.failedAt[i] = -1;
        }
        for (int i = 0; i < 6; i++){
            // Fresh slots discard lookahead records whose positions belong to the previous input.
            result.lookaheadCache[i] = new LookaheadCache();
        }
        return result;
    }

    private static synchronized void releaseCompiler(XPathCompiler compiler){
        // Pushed back without further reset; obtainCompiler does the reset when the compiler is
        // popped again.
        compilerPool.push(compiler);

    }

    public static XPath compile(String xpathExpr) throws ExSyntaxError{
        Reader input = new StringReader(xpathExpr);
        XPathCompiler parser = obtainCompiler(new BufferedReader(input));
        try{
            XPath result = parser.parsePath();
            // parsePath stops at the first token that is not a kind-15 separator; this call then
            // requires that token to be of kind 0, so any other leftover token raises a
            // ParseException that is reported like any other syntax error.
            parser.consumeToken(0);

            return result;
        }catch(ParseException ex){
            if (ex.currentToken == null){
                // No token information available: report the message only.
                throw new ExSyntaxError(xpathExpr, -1, ex.getMessage());
            }

            String found;
            // ex.currentToken is the last token consumed before the failure, so its next is the
            // offending token: the image of its kind, minus the image's first and last characters,
            // is followed by the text actually found.
            found
                = new StringBuilder()
                .append("Found ")
                .append(tokenImage[ex.currentToken.next.kind]
                    .substring(1, tokenImage[ex.currentToken.next.kind].length() - 1))
                .toString();
            found += ": " + ex.currentToken.next.image;

            // The offending token's beginColumn locates the error in the original string, and
            // describeExpected supplies one readable entry per expected sequence.
            throw new ExSyntaxError(xpathExpr
                , ex.currentToken.next.beginColumn, describeExpected(ex), found);
        }finally{
            // In finally, so the pooled compiler is returned on success and on every exception.
            releaseCompiler(parser);
        }
    }

    /** Describes each expected token sequence. */
    private static Vector describeExpected(ParseException ex){
        // Each kind is rendered through the exception's tokenImage and followed by a space; a
        // sequence whose last kind is not 0 also gets "...", so a one-kind sequence {k} with k
        // nonzero yields tokenImage[k] + " ...". Entries keep the order of expectedTokenSequences.
        int size = ex.expectedTokenSequences.length;
        Vector result = new Vector(size);
        for (int i = 0; i < ex.expectedTokenSequences.length; ++i) {
            String expected = "";
            for (int j = 0; j < ex.expectedTokenSequences[i].length; ++j) {
                expected += ex.tokenImage[ex.expectedTokenSequences[i][j]] + " ";
            }
            if(ex.expectedTokenSequences[i][ex.expectedTokenSequences[i].length - 1]!=0){
                expected += "...";
            }
            result.add(expected);
        }
        return result;
    }

    /**
     * Parses one step, then one more step after each kind-15 token, adding them to the XPath in
     * order.
     */
    private XPath parsePath()
    throws ParseException
    {
        XPath path = new XPath();
        Step step;
        // Holds the name of an attribute step once one is seen (parseStep returns ElementSelector
        // only for @-names), and a non-null value forbids further steps: for a, @b, c separated by
        // kind-15 tokens it becomes "b" after @b, and parsing c then throws the
        // attribute-only-last message.
        String lastStepIsAttribute = null;
        step = parseStep();
        path.addStep(step);
        if(step instanceof ElementSelector){
            lastStepIsAttribute  = step.name;
        }

        while (true) {
            switch((currentKind == -1 ? fetchKind() : currentKind)) {
                case '\017': // '\017'
                    consumeToken('\017'); // '\017'

                    // The following step is parsed before the attribute check, so a syntax error
                    // inside it is reported ahead of the attribute-position error.
                    step = parseStep();
                    if(lastStepIsAttribute != null){
                        throw new ParseException("Attribute node can only be the last node in the path. Found path components after /@" + lastStepIsAttribute + "/...");
                    }

                    path.addStep(step);
                    if(step instanceof ElementSelector){
                        lastStepIsAttribute  = step.name;
                    }
                    continue;

                default:
                    // Marks that this choice point stopped here, so an error at this same position
                    // includes this point's first set among the expected kinds.
                    failedAt[0] = tokenIndex;
                    return path;
            }
        }
    }

    private Step parseStep()
    throws ParseException
    {
        // A step is a name token with an optional predicate, parsed only when the next kind is 16.
        Token4 name = parseNameToken();
        Expression2 expr = null;
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case '\u0010': // '\020'
                expr = parsePredicate();
                break;

            default:
                failedAt[1] = tokenIndex;
                break;
        }

        // A leading @ makes an attribute step: the @ is stripped and any predicate is rejected, so
        // @id yields ElementSelector("id") while @id with a predicate throws.
        if(name.image.startsWith("@")){
            if(expr != null){
                throw new ParseException("Selection expression not valid for attribute "+name.image);
            }else{
                return new ElementSelector(name.image.substring(1));
            }
        }

        // Element steps keep the full name; expr stays null when no predicate followed.
        return new StepSelector(name.image, expr);
    }

    private Expression2 parsePredicate()
    throws ParseException
    {
        // scanPath looks two tokens ahead for kind 16 followed by an integer (12) or decimal (13)
        // token; only then is the predicate read as a positional index.
        if(scanPath(2)){
            Number index;
            consumeToken('\020'); // '\020'

            // intValue truncates toward zero, so a decimal token 2.7 gives index 2.
            index = parseNumber();
            consumeToken('\021'); // '\021'

            return (new IndexPredicate(index.intValue()));
        }
        // Otherwise the predicate is a condition: kind 16, an or-expression, then kind 17.
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case '\u0010': // '\020'
                Expression2 expr;
                consumeToken('\020'); // '\020'

                expr = parseOrExpression();
                consumeToken('\021'); // '\021'

                return expr;
        }
        // Reached only when the next kind is not 16; consumeToken(-1) then fails on the token
        // there and throws the detailed exception from generateParseError, whose expected kinds
        // come from failedAt and the lookahead replay, while the plain throw after it covers a
        // token whose kind is -1.
        failedAt[2] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private Expression2 parseOrExpression()
    throws ParseException
    {

        Expression2 andE1 = null;
        Expression2 result = null;
        // Both operators take a whole or-expression as their right operand: for A 27 B 27 C this
        // level reads A, consumes 27, and the recursive call returns OrExpression(B, C), so the
        // result is OrExpression(A, OrExpression(B, C)). scanOr accepts kind 27 followed by a
        // token that can begin an operand.
        Expression2 orE1 = parseAndExpression();
        while(scanOr(2)){
            consumeToken('\033');
            andE1 = parseOrExpression();
            pendingOperands.add(andE1);
        }
        if(andE1 == null){
             result = orE1;
        }else{
            // pendingOperands is shared by all nesting levels, but a nested call that builds a
            // node clears it before returning, so here it holds only this level's right operands;
            // the left operand goes in front, the list is copied into the node, then cleared.
            pendingOperands.add(0, orE1);
            result = new OrExpression(new Vector(pendingOperands));
            pendingOperands.clear();
        }
        return result;
    }

    private Expression2 parseAndExpression()
    throws ParseException
    {
        Expression2 result = null;
        Expression2 andE1 = null;
        // Same construction with kind 28 and AndCondition; since the right side is again an
        // or-expression, A 28 B 27 C becomes AndCondition(A, OrExpression(B, C)).
        Expression2 pred = parsePrimary();
        while(scanAnd(2)){
            consumeToken('\034');
            andE1 = parseOrExpression();
            pendingOperands.add(andE1);
        }
        if(andE1 == null){
             result = pred;
        }else{
            pendingOperands.add(0, pred);
            result = new AndCondition(new Vector(pendingOperands));
            pendingOperands.clear();
        }
        return result;
    }

    private Expression2 parsePrimary()
    throws ParseException
    {
        // scanPrimary checks up to two tokens for the start of a comparison or name; failing that,
        // kind 29 opens a group that must be followed by kind 30, an or-expression and kind 31.
        if (scanPrimary(2)){
            Expression2 result = null;
            result = parseStepExpression();
            return result;
        }

        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case '\035': // '\035'
                Expression2 group = null;
                consumeToken('\035');
                consumeToken('\036');
                group = parseOrExpression();
                consumeToken('\037');

                return (new GroupExpression(group));
        }
        failedAt[3] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private Expression2 parseStepExpression()
    throws ParseException
    {
        Expression2 other = null;
        // Three forms are tried in order: name, operator kind 20 or 21, and an optionally signed
        // number (scanStep, three tokens); name, operator and a kind-11 string (scanFunction); a
        // bare name.
        if(scanStep(3)){
            Token4 name = parseStepName();
            int op = parseAxisFlag();
            Number number = parseSignedNumber();

            if (name.image.startsWith("@"))
            {
                // An @ prefix selects AttributeCondition with the @ stripped; other names give
                // ElementComparisonStep with the full name; op is 1 or 2 from parseAxisFlag.
                other = (new AttributeCondition(name.image.substring(1), op, number)); }
            else{
                other = (new ElementComparisonStep(name.image, op, number));
            }
            return other;
        }

        if(scanFunction(3)){
            Token4 name = parseStepName();
            int op = parseAxisFlag();
            String text = parseStringLiteral();
            if (name.image.startsWith("@"))
            {
                other = (new AttributeCondition(name.image.substring(1), op, text));
            }else{
                other = (new ElementComparisonStep(name.image, op, text));
            }

            return other;
        }

        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case 27:
            case 28:
            case 29:
            case 32:
            case 33:
            case 34:
                // A bare name gets op 3 and a null string, a value parseAxisFlag cannot return.
                Token4 name = parseNameToken();
                if (name.image.startsWith("@"))
                    other = (new AttributeCondition(name.image.substring(1), 3, (String) null));
                else
                    other = (new ElementComparisonStep(name.image, 3, (String) null));
                return other;
        }
        failedAt[4] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private Number parseSignedNumber()
    throws ParseException
    {
        boolean neg = false;
        long longValue;
        // The sign token is optional; parseSign returns true for kind 19, so 19 followed by
        // integer token 5 gives Long -5, while 18 leaves it positive.
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case 18:
            case 19:
                neg = parseSign();
                break;

            default:
                failedAt[5] = tokenIndex;
                break;
        }
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            // Integer tokens (12) become Long and decimal tokens (13) Double; Long.parseLong
            // throws NumberFormatException for a value outside the long range, which is not a
            // ParseException, so compile does not turn it into ExSyntaxError.
            case '\f': { // '\f'
                Token4 token = consumeToken('\f');

                longValue = neg ? -Long.parseLong(token.image) : Long.parseLong(token.image);

                return new Long(longValue);
            }

            case '\r': { // '\r'
                double doubleValue;
                Token4 token = consumeToken('\r');

                doubleValue = neg ? -Double.parseDouble(token.image) : Double.parseDouble(token.image);

                return new Double(doubleValue);
            }
        }
        failedAt[6] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private Number parseNumber()
    throws ParseException
    {
        long longValue;
        // Unsigned form used for positional indexes, with the same 12/13 split into Long or
        // Double.
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case '\f': { // '\f'
                Token4 token = consumeToken('\f');

                longValue = Long.parseLong(token.image);

                return new Long(longValue);
            }
            case '\r': { // '\r'
                Token4 token = consumeToken('\r');

                double doubleValue = Double.parseDouble(token.image);

                return new Double(doubleValue);
            }
        }
        failedAt[9] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private int parseAxisFlag()
    throws ParseException
    {
        int axisFlag = 3;
        // Maps kind 20 to 1 and kind 21 to 2; any other kind throws.
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case 20:
                consumeToken(20);
                axisFlag = 1;
                return axisFlag;
            case 21:
                consumeToken(21);
                axisFlag = 2;
                return axisFlag;
        }
        failedAt[10] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private String parseStringLiteral()
    throws ParseException
    {
        // Takes a kind-11 token, drops its first and last characters and unescapes the rest,
        // passing a single quote as the quote character; any failure, even an Error, becomes a
        // ParseException carrying only its message.
        Token4 token = consumeToken('\013');
        try{
             return StringJoiner.unescapeString(token.image.substring(1, token.image.length() - 1), '\'');
        }catch(Throwable t){
            throw new ParseException(t.getMessage());
        }

    }

    private Token4 parseNameToken()
    throws ParseException
    {
        // Six kinds count as names (27, 28, 29, 32, 33, 34); the token is returned so callers can
        // inspect its image for a leading @.
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case 27:
                return consumeToken(27);
            case 28:
                return consumeToken(28);
            case 29:
                return consumeToken(29);
            case 32:
                return consumeToken(32);
            case 33:
                return consumeToken(33);
            case 34:
                return consumeToken(34);
        }
        failedAt[11] = tokenIndex;
        consumeToken(-1);
        throw new ParseException();
    }

    private Token4 parseStepName()
    throws ParseException
    {
        // Accepts the name kinds through parseNameToken plus kind 35, which only the left side of
        // a comparison allows.
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case 27:
            case 28:
            case 29:
            case 32:
            case 33:
            case 34:
                Token4 token = parseNameToken();
                return token;
        }
        if((currentKind == -1 ? fetchKind() : currentKind) == '#') {
            Token4 token = consumeToken('#');
            return token;
        } else {
            failedAt[12] = tokenIndex;
            consumeToken(-1);
            throw new ParseException();
        }
    }

    private boolean parseSign()
    throws ParseException
    {
        // Returns whether to negate: kind 18 gives false, kind 19 true.
        boolean result = true;
        switch((currentKind == -1 ? fetchKind() : currentKind)) {
            case 18:
                consumeToken(18);
                result = false;
                break;
            case 19:
                consumeToken(19);
                result = true;
                break;
            default:
                failedAt[13] = tokenIndex;
                consumeToken(-1);
                throw new ParseException();
        }
        return result;
    }


    /***********************************************************************
     *                       Lookahead scan logic
     ***************************************************************************/

    private boolean scanPath(int sequenceNumber){
         // Each scan wrapper sets a token budget, starts the cursor at currentToken, runs a helper
         // that returns true on mismatch and inverts the result; a LookaheadSuccess means the
         // whole budget matched, and a helper ending before the budget is spent also counts as a
         // match. The finally block logs the scan in its own lookaheadCache slot, 0 here, for
         // rescanLookaheads.
         boolean result = true;
         lookaheadBudget = 2; furthestToken = lookaheadToken = currentToken;
         try{
            result = !scanPathNode();
         }catch(LookaheadSuccess ls){
             return true;
         }finally{
            cacheLookahead(0, 2);
         }
         return result;
    }

    private boolean scanOr(int sequenceNumber){
        boolean result = true;
        // Slot 1: kind 27 followed by a token that can begin an operand.
        lookaheadBudget = 2; furthestToken = lookaheadToken = currentToken;
        try{
            result = !scanOrOperator();
        }catch(LookaheadSuccess ls){
            return true;
        }finally{
            cacheLookahead(1, 2);
        }

        return result;
    }

    private boolean scanAnd(int sequenceNumber){
        boolean result = true;
        // Slot 2: kind 28 followed by a token that can begin an operand.
        lookaheadBudget = 2;
        furthestToken = lookaheadToken = currentToken;

        try{
            result = !scanOrTail();
        }catch(LookaheadSuccess ls){
             return true;
        }finally{
            cacheLookahead(2, 2);
        }

        return result;
    }

    private boolean scanPrimary(int sequenceNumber){
         boolean result = true;
         // Slot 3: the start of a comparison or a name.
         lookaheadBudget = 2; furthestToken = lookaheadToken = currentToken;
         try{
            result = !scanRelational();
         }catch(LookaheadSuccess ls){
             return true;
         }finally{
            cacheLookahead(3, 2);
         }
         return result;
    }

    private boolean scanStep(int sequenceNumber){
        boolean result = true;
        // Budget 3 covers name, operator and the sign or number token; slot 4.
        lookaheadBudget = 3;
        furthestToken = lookaheadToken = currentToken;
        try{
            result = !scanUnaryExpr();
         }catch (LookaheadSuccess ls){
             return true;
         }finally{
            cacheLookahead(4, 3);
         }
         return result;
    }

    private boolean scanFunction(int sequenceNumber){
        boolean result = true;
        // Slot 5: name, operator and string token, budget 3.
        lookaheadBudget = 3;
        furthestToken = lookaheadToken = currentToken;
        try{
            result = !scanPrimaryExpr();
         }catch (LookaheadSuccess ls){
             return true;
         }finally{
            cacheLookahead(5, 3);
         }

         return result;
    }

    /************************************************************************
     *  Grammar Productions.
     **********************************************************************/
    private boolean scanOrTail() {
      // In scan helpers true means the scan failed. A sequence is successive tests that each
      // return true on mismatch; an alternative saves lookaheadToken, tries one branch and, only
      // if it fails, restores the cursor and tries the next. Here kind 28 must be followed by what
      // scanPathOperator accepts.
      if (matchToken(28)) return true;
      if (scanPathOperator()) return true;
      return false;
    }

    private boolean scanRelational(){
        if (scanRelationalExpr()) return true;
        return false;
    }

    private boolean scanDescendantAxis()
    {
      // Alternatives: kind 20, else kind 21; fails only if both mismatch.
      Token4 p = lookaheadToken;
      if (matchToken(20)) {
        lookaheadToken = p;
        if (matchToken(21))
          return true;
      }
      return false;
    }

    private boolean scanAndTail()
    {
      // Either a relational operand or kind 29.
      Token4 p = lookaheadToken;

      if (scanRelational())
      {
        lookaheadToken = p;
        if (matchToken(29))
          return true;
      }
      return false;
    }

    private boolean scanDescendantAxisStep()
    {
      if (scanDescendantAxis())
        return true;
      return false;
    }

    private boolean scanOrOperator(){

      if (matchToken(27)) return true;
      if (scanPathOperator()) return true;
      return false;
    }

    private boolean scanSignedNumber() {
      // The sign is optional: if neither 18 nor 19 matches, the cursor returns to p and the number
      // is tested at the same token; then an integer (12) or decimal (13) must follow.
      Token4 p = lookaheadToken;

      // optional sign
      if (matchToken(18)) {
        lookaheadToken = p;
        if (matchToken(19)) {
          lookaheadToken = p;
        }
      }
      p = lookaheadToken;
      if (matchToken(12)) {
        lookaheadToken = p;
        if (matchToken(13))
          return true;
      }

      return false;
    }

    private boolean scanDescendantTail()
    {
      if (scanDescendantAxis())
        return true;

      return false;
    }

    private boolean scanPathOperator(){
      if (scanAndTail()) return true;
      return false;
    }

    private boolean scanNameStep(){
      Token4 p;

      // Left side of a comparison: any node-test name, else kind 35.
      p = lookaheadToken;
      if (scanNodeTest()){
        lookaheadToken = p;
        if (matchToken(35))
          return true;
      }
      return false;
    }

    private boolean scanStepTail(){
        if (scanNodeTest()) return true;
        return false;
    }

    private boolean scanStepEnd(){
        if (matchToken(34)) return true;
        return false;
    }

    private boolean scanNodeTest(){
      Token4 p;

      // Tries kinds 32, 27, 28, 29, 33 and 34 in turn, restoring the cursor between tries, the
      // same six kinds parseNameToken accepts.
      p = lookaheadToken;
      if (scanAncestorToken()){
        lookaheadToken = p;
        if (scanOrToken()){
          lookaheadToken = p;
          if (scanAndToken()){
            lookaheadToken = p;
            if (scanNameToken()){
              lookaheadToken = p;
              if (scanSelfToken()){
                lookaheadToken = p;
                if (scanStepEnd())
                  return true;
              }
            }
          }
        }
      }
      return false;
    }

    private boolean scanAncestorToken(){
        if (matchToken(32)) return true;
        return false;
    }

    private boolean scanSelfToken(){
        if (matchToken(33)) return true;
        return false;
    }

    private boolean scanNameToken(){
        if (matchToken(29)) return true;
        return false;
    }

    private boolean scanPathNode(){
        // Kind 16 followed by an integer or decimal token, the lookahead for a positional index.
        if (matchToken(16)) return true;
        if (scanNumberLiteral()) return true;
        return false;
    }

    private boolean scanAndToken()
    {
      if (matchToken(27)) return true;
      return false;
    }

    private boolean scanOrToken()
    {
      if (matchToken(28)) return true;
      return false;
    }


    private boolean scanPrimaryExpr()
    {
      // Sequence: name, operator kind 20 or 21, string token 11.
      if (scanNameStep()) return true;
      if (scanDescendantAxisStep()) return true;
      if (scanStringLiteral()) return true;
      return false;
    }

    private boolean scanDecimalToken()
    {
      if (matchToken(13)) return true;
      return false;
    }

    private boolean scanIntegerToken()
    {
      if (matchToken(12)) return true;
      return false;
    }

    private boolean scanNumberLiteral()
    {
      Token4 p = lookaheadToken;
      if (scanIntegerToken()){
        lookaheadToken = p;
        if (scanDecimalToken())
          return true;
      }
      return false;
    }

    private boolean scanRelationalExpr()
    {
        // Alternatives in order: comparison with a number, comparison with a string, bare
        // node-test name.
        Token4 p = lookaheadToken;
        if (scanUnaryExpr()){
            lookaheadToken = p;
            if (scanPrimaryExpr()){
                lookaheadToken = p;
                if (scanStepTail())
                  return true;
                }
        }
        return false;
    }

    private boolean scanUnaryExpr()
    {
      // Sequence: name, operator kind 20 or 21, optionally signed number.
      if (scanNameStep()) return true;
      if (scanDescendantTail()) return true;
      if (scanSignedNumber()) return true;
      return false;
    }

    private boolean scanStringLiteral()
    {
      if (matchToken(11)) return true;
      return false;
    }

    private XPathCompiler(Reader input){
        // Sets up the fixed-size arrays (14 failedAt entries, 6 cache slots, a 100-kind sequence
        // buffer) and the single LookaheadSuccess instance that matchToken throws.
        failedAt = new int[14];
        lookaheadCache = new LookaheadCache[6];

        collectingErrors = false;
        cacheCounter = 0;
        lookaheadSuccess = new LookaheadSuccess();
        expectedSequences = new ArrayList();
        expectedKind = -1;
        sequenceBuffer = new int[100];
        charStream = new CharStreamReader(input, 1, 1);
        tokenManager = new XPathTokenManager(charStream);
        currentToken = new Token4();
        currentKind = -1;
        tokenIndex = 0;
        for (int i = 0; i < 14; i++){
            failedAt[i] = -1;
        }
        for (int i = 0; i < 6; i++){
            lookaheadCache[i] = new LookaheadCache();
        }
    }

    private Token4 consumeToken(int kind)
    throws ParseException
    {
        Token4 oldToken;
        // Follows a link already created by fetchKind or a scan when present, and reads from the
        // token manager only at the end of the chain, so tokens fetched during lookahead are
        // reused.
        if((oldToken = currentToken).next != null){
            currentToken = currentToken.next;
        }else{
            Token4 currentToken = this.currentToken;
            Token4 nextToken = tokenManager.getNextToken();
            currentToken.next = nextToken;
            this.currentToken = nextToken;
        }
        // The token after currentToken has changed, so the peeked kind is stale.
        currentKind = -1;
        if (currentToken.kind == kind){
            tokenIndex++;
            // On every 101st successful consume, cache entries stamped before the current position
            // drop their token so the chain behind currentToken can be collected; rescanLookaheads
            // skips such entries anyway.
            if(++cacheCounter > 100){
              cacheCounter = 0;
              for (int i = 0; i < 6; i++){
                for (LookaheadCache c = lookaheadCache[i]; c != null; c = c.next){
                  if (c.index < tokenIndex) c.token = null;
                }
              }
            }
            return currentToken;
        }else{
          // The cursor is restored so currentToken stays the last good token, which
          // generateParseError puts into the exception and compile reads next from; the wanted
          // kind joins the expected set through expectedKind.
          this.currentToken = oldToken;
          this.expectedKind = kind;
          throw generateParseError();
        }
    }

    // Returns true when the scanned token does not have the given kind.
    private boolean matchToken(int kind)
    {
      // Only a step past furthestToken costs budget and may fetch a new token; after a restore,
      // steps just follow existing links. With budget 2, matching a name then kind 20 leaves 0 at
      // furthestToken, so the success exception ends the scan at once.
      if (lookaheadToken == furthestToken)
      {
        lookaheadBudget--;
        if (lookaheadToken.next == null)
        {
          Token4 p = lookaheadToken;
          Token4 n = tokenManager.getNextToken();
          p.next = n;
          lookaheadToken = n;
          furthestToken = n;
        }
        else
        {
          furthestToken = lookaheadToken = lookaheadToken.next;
        }
      }
      else
      {
        lookaheadToken = lookaheadToken.next;
      }

      // During replay, the distance from currentToken to the cursor gives the 1-based position of
      // this test, and the tested kind is logged at that position.
      if (collectingErrors)
      {
        int endInd = 0;
        Token4 t = currentToken;
        while (t != null && t != lookaheadToken)
        {
          ++endInd;
          t = t.next;
        }
        if (t != null)
        {
          recordSequence(kind, endInd);
        }
      }

      if (lookaheadToken.kind != kind)
      {
        return true;
      }

      if (lookaheadBudget == 0 && lookaheadToken == furthestToken)
      {
        // Throwing unwinds all nested helpers in one step; the wrappers catch it as a match.
        throw lookaheadSuccess;
      }
      return false;
    }

    private int fetchKind()
    {
      // Peeks without consuming: links a new token only if no lookahead has already fetched one,
      // and caches its kind in currentKind.
      nextToken = currentToken.next;
      if (nextToken == null) {
            currentToken.next = tokenManager.getNextToken();
            return currentKind = currentToken.next.kind;
      }
      return currentKind = nextToken.kind;
    }

    private void recordSequence(int member, int current)
    {
      // Builds expected-token paths from replayed tests, current being the 1-based position: a
      // test one step deeper than the buffer extends it, and any other position first copies the
      // buffered path into currentSequence and compares it with expectedSequences, then cuts the
      // buffer to that depth with member last. Tests with kinds a, b, c at positions 1, 2, 2 give
      // [a], [a, b], then [a, c]. Positions of 100 or more are ignored; current 0 only flushes.
      if (current >= 100) return;

      if (current == sequenceLength + 1)
      {
        sequenceBuffer[sequenceLength++] = member;
        return;
      }

      if (sequenceLength == 0) return;

      currentSequence = new int[sequenceLength];
      for (int i = 0; i < sequenceLength; i++) {
          currentSequence[i] = sequenceBuffer[i];
      }
      loop1: for (int[] arr: (List<int[]>) expectedSequences)
      {
        if (arr.length != currentSequence.length) continue;
        for (int i = 0; i < currentSequence.length; i++)
        {
          if (arr[i] != currentSequence[i]) continue loop1;
        }
        expectedSequences.add(currentSequence);
        break;
      }

      if (current != 0)
        sequenceBuffer[(sequenceLength = current) - 1] = member;
    }

    private ParseException generateParseError()
    {
      // Cleared first so sequences from an earlier error on this pooled instance are not reported
      // again.
      expectedSequences.clear();
      // Index i marks kind i; bit j of firstSetLow[i] marks kind j and bit j of firstSetHigh[i]
      // marks kind j + 32.
      boolean[] expectedKinds = new boolean[37];
      if (expectedKind >= 0)
      {
        expectedKinds[expectedKind] = true;
        expectedKind = -1;
      }
      for (int i = 0; i < 14; i++)
      {
        // Only choice points that fell through at the very position of the failure add their first
        // sets.
        if (failedAt[i] == tokenIndex)
        {
          for (int j = 0; j < 32; j++)
          {
            if ((firstSetLow[i] & 1 << j) != 0) expectedKinds[j] = true;
            if ((firstSetHigh[i] & 1 << j) != 0) expectedKinds[j + 32] = true;
          }
        }
      }
      // Each expected kind becomes a one-token sequence.
      for (int i = 0; i < 37; i++)
      {
        if (expectedKinds[i])
        {
          currentSequence = new int[1];
          currentSequence[0] = i;
          expectedSequences.add(currentSequence);
        }
      }
      // Cached lookaheads that reached past this position are then replayed to log longer
      // sequences, and recordSequence(0, 0) flushes the last buffered one.
      sequenceLength = 0;
      rescanLookaheads();
      recordSequence(0, 0);
      int[][] sequences = new int[expectedSequences.size()][];
      for (int i = 0; i < expectedSequences.size(); i++)
      {
        sequences[i] = (int[]) expectedSequences.get(i);
      }
      // currentToken is the last consumed token; compile reports the token after it.
      return new ParseException(currentToken, sequences, tokenImage);
    }

    // Replays the cached lookaheads so that their expected tokens get recorded.
    private void rescanLookaheads()
    {
      // Slot numbers match those the scan wrappers pass to cacheLookahead (0 for scanPath through
      // 5 for scanFunction), and each slot is replayed with its wrapper's helper. Only entries
      // that reached beyond tokenIndex are replayed, each from its saved start token and budget,
      // while collectingErrors makes matchToken log its tests.
      collectingErrors = true;
      for (int i = 0; i < 6; i++)
      {
        try
        {
          LookaheadCache p = lookaheadCache[i];
          do
          {
            if (p.index > this.tokenIndex)
            {
              lookaheadBudget = p.budget;
              furthestToken = lookaheadToken = p.token;
              switch (i)
              {
                case 0: scanPathNode(); break;
                case 1: scanOrOperator(); break;
                case 2: scanOrTail(); break;
                case 3: scanRelational(); break;
                case 4: scanUnaryExpr(); break;
                case 5: scanPrimaryExpr(); break;
                default: break;
              }
            }
          } while ((p = p.next) != null);
        }
        catch (LookaheadSuccess ls)
        {
          // a completed scan ends this slot
        }
      }
      collectingErrors = false;
    }

    private void cacheLookahead(int cachedIndex, int budget)
    {
      LookaheadCache c;
      // Entries still reaching beyond tokenIndex are kept; the first stale entry is overwritten,
      // or a new one is appended at the end of the chain.
      LookaheadCache p = lookaheadCache[cachedIndex];
      while (p.index > this.tokenIndex)
      {
        c = p;
        p = c.next;
        if (p == null)
        {
          c.next = p = new LookaheadCache();
          break;
        }
      }
      // Reach is the start position plus the tokens the scan advanced over: scanStep with budget 3
      // at tokenIndex 5 that stopped with 1 left stores 5 + 3 - 1 = 7.
      p.index = this.tokenIndex + budget - lookaheadBudget;
      p.token = this.currentToken;
      p.budget = budget;
    }

    /**
     * First sets per choice point for generateParseError, indexed like failedAt; this table covers
     * kinds 0 to 31 and firstSetHigh kinds 32 and up.
     */
    private static int[] firstSetLow = {
            32768, 65536, 65536, 536870912, 939524096, 786432, 12288, 786432, 786432, 12288, 3145728, 939524096, 939524096, 786432,
    };
    private static int[] firstSetHigh = {
             0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 7, 15,0,
    };

    /**
     * Six chains of logged scans, one per scan wrapper, in the slot order rescanLookaheads uses.
     */
    private final LookaheadCache[] lookaheadCache;
    /**
     * True only while rescanLookaheads runs; makes matchToken log its tests.
     */
    private boolean collectingErrors;
    /**
     * Successful consumes since the last cache trim in consumeToken.
     */
    private int cacheCounter;
    /**
     * One shared instance thrown by matchToken and caught by the wrappers and rescanLookaheads.
     */
    private final LookaheadSuccess lookaheadSuccess;
    /**
     * Expected-kind sequences for the error being built, as int arrays copied into an int[][] for
     * ParseException.
     */
    private List expectedSequences;
    private int[] currentSequence;
    /**
     * Kind consumeToken wanted when it failed, or -1 for none, which the consumeToken(-1) calls
     * also leave.
     */
    private int expectedKind;
    /**
     * Path of kinds built by recordSequence; sequenceLength is its used length, reset to 0 before
     * each replay.
     */
    private int[] sequenceBuffer;
    private int sequenceLength;

    /**
     * Operands gathered by parseOrExpression and parseAndExpression before they build a node;
     * shared by all nesting levels.
     */
    private List pendingOperands = new Vector();
}
