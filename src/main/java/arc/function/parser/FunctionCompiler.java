/*
 * Compiles expression text into a tree of Expression objects with a recursive-descent parser over
 * numbered token kinds. parse() takes an instance from a static pool, runs parseProgram, turns any
 * ParseException into ExSyntaxError or NamedFunction.InvalidNumberOfArguments, and returns the
 * instance to the pool in a finally block. The parse methods call one another from lowest to
 * highest binding (statement, or-chain, comparison and and-chain, additive, multiplicative, unary,
 * primary, call), peeking with getNextTokenKind and advancing with consumeToken. Two-token
 * lookahead methods choose between alternatives by walking the token chain without consuming it,
 * and record how far they got in lookaheadCaches. When a token does not fit, generateParseError
 * combines the choice points reached at the failing position with a replay of those cached
 * lookaheads to list the token sequences that would have been accepted.
 */
package arc.function.parser;

import app.core.Utils;
import app.core.Expression;
import app.core.FunctionResolver;
import app.core.FunctionRegistry;
import app.core.AddFunction;
import app.core.AndFunction;
import app.core.AssignVariableFunction;
import app.core.SequenceFunction;
import app.core.DivideFunction;
import app.core.EqualsFunction;
import arc.function.ExSyntaxError;
import arc.function.NamedFunction;
import app.core.LessThanFunction;
import app.core.LessThanOrEqual;
import app.core.GreaterThanFunction;
import app.core.GreaterOrEqualFunction;
import app.core.IdentityFunction;
import app.core.Or;
import app.core.SubtractFunction;
import app.core.VariableValue;
import app.core.MultiplyFunction;
import app.core.NegateFunction;
import app.core.NotEqualsFunction;
import app.core.NotFunction;
import app.core.NullFunction;
import app.core.ChainLink;
import app.core.CharStreamReader;
import app.core.Token;
import app.core.StringJoiner;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * FunctionCompiler: Parser
 */
public final class FunctionCompiler implements ParserConstants {
    /** Pool of reusable parser instances */
    private static Stack parserPool = new Stack();
    /**
     * Set on every acquire; parseCall asks it first and falls back to FunctionRegistry when it is
     * null or resolves nothing.
     */
    private FunctionResolver functionResolver = null;
    /**
     * Operand list shared by parseLogicalOr and parseRelational across their recursion. Entries
     * are added only after the nested parse of the right side has returned, and each builder
     * copies and then clears it, so nested levels have emptied it before an outer level adds.
     */
    private List pendingOperands = new ArrayList();

    /**
     * Parses the supplied <i>function</i> text and returns the <i>root</i>
     * expression. If the function text could not be parsed to form a valid
     * expression an <code>ExSyntaxError</code> is thrown.
     * @param pFunction the function to parse
     * @param pFunctionResolver the resolver used to look up function calls
     * @return The root expression.
     * @exception ExSyntaxError Thrown if the function text could not be parsed
     * to form a root expression
     * @exception NamedFunction.InvalidNumberOfArguments Thrown if an incorrect
     * number of arguments is supplied
     */
    public static Expression parse(final String pFunction,
                                   final FunctionResolver pFunctionResolver)
                                   throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        // Each call works on its own instance: pop removes it from the pool, so no other parse
        // uses it until release pushes it back.
        FunctionCompiler lCompiler =
            FunctionCompiler.acquire(
                    new BufferedReader(new StringReader(pFunction)),
                    pFunctionResolver);
        try {
            return Utils.unwrapFunction(lCompiler.parseProgram());
        } catch (ParseException e) {
            // A call with the wrong number of arguments keeps its own exception.
            if (e.getCause() instanceof NamedFunction.InvalidNumberOfArguments) {
                throw (NamedFunction.InvalidNumberOfArguments) e.getCause();
            }
            // A positioned error reports the token after the last consumed one: its tokenImage
            // entry without its first and last characters, then its actual text, plus the line it
            // begins on.
            if (e.currentToken != null) {
                String lLexicalUnit = tokenImage[e.currentToken.next.kind];
                lLexicalUnit = lLexicalUnit.substring(1, lLexicalUnit.length() - 1);
                lLexicalUnit = "Found " + lLexicalUnit + ": " + e.currentToken.next.image;
                throw new ExSyntaxError(
                        pFunction,
                        e.currentToken.next.beginLine,
                        buildExpectedTokens(e),
                        lLexicalUnit);
            }
            // Without a current token there is no position, so the line is passed as -1 along with
            // the exception's own message, which for wrapped failures holds Utils.formatStackTrace
            // text.
            throw new ExSyntaxError(pFunction, -1, e.getMessage());
        } finally {
            // Runs on success and on failure; the pooled instance keeps its resolver until the
            // next acquire replaces it.
            FunctionCompiler.release(lCompiler);
        }
    }

    /**
     * Turns each expected sequence into one string of token images separated by spaces. A sequence
     * whose last kind is not 0 gets a trailing "...", because it stops short of kind 0, the kind
     * parseProgram requires after the last statement. For {38, 25} the result is tokenImage[38], a
     * space, tokenImage[25], a space and "...".
     */
    private static Vector buildExpectedTokens(final ParseException e) {
        Vector lValue = new Vector(e.expectedTokenSequences.length);
        for (int i = 0; i < e.expectedTokenSequences.length; i++) {
            String lTmp = "";
            for (int j = 0; j < e.expectedTokenSequences[i].length; j++) {
                lTmp += e.tokenImage[e.expectedTokenSequences[i][j]] + " ";
            }
            if (e.expectedTokenSequences[i][e.expectedTokenSequences[i].length - 1] != 0){
		        lTmp += "...";
            }
            lValue.add(lTmp);
        }

        return lValue;
    }

    /**
     * Synchronized on the class together with release, so concurrent parse calls pop and push the
     * shared Stack one at a time. A reused instance gets back the fields the constructor sets up:
     * new input, a fresh token chain, zero consumed tokens, cleared choice indexes and new
     * lookahead caches; 15 and 7 match the lengths of choiceTokenIndexes and lookaheadCaches.
     */
    private static synchronized FunctionCompiler acquire(
            Reader pInput, FunctionResolver pResolver) {
        FunctionCompiler lValue = null;

        if (FunctionCompiler.parserPool.isEmpty()) {
            lValue = new FunctionCompiler(pInput);
        } else {
            lValue = (FunctionCompiler) FunctionCompiler.parserPool.pop();
            // Uses the same starting arguments 1, 1 that the constructor passes to a new
            // CharStreamReader.
            lValue.inputStream.reInit(pInput, 1, 1);
            lValue.tokenManager.reInit(lValue.inputStream);

            // A new empty Token becomes the head of the chain, so tokens linked during the
            // previous parse are no longer reachable from it.
            lValue.currentToken = new Token();
            lValue.nextTokenKind = -1;
            lValue.tokenCount = 0;
            for (int i = 0; i < 15; i++) {
                lValue.choiceTokenIndexes[i] = -1;
            }
            for (int i = 0; i < 7; i++){
                lValue.lookaheadCaches[i] = new ChainLink();
            }
        }

        lValue.functionResolver = pResolver;
        return lValue;
    }

    private static synchronized void release(FunctionCompiler pCompiler) {
        FunctionCompiler.parserPool.push(pCompiler);
    }

    /**
     * Parses statements separated by kind 37 until kind 0. For x 25 1 37 y the result is a
     * SequenceFunction holding AssignVariableFunction(x, 1) and then VariableValue(y).
     */
    final private Expression parseProgram()throws ParseException {
        SequenceFunction lBlock = new SequenceFunction();

        Expression firstStatement = parseStatement();

        while (true) {
            // When the next token is not 37, its position is stored for choice point 0, so that a
            // failure at consumeToken(0) also reports the kinds recorded for that choice point.
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 37:
                    ;break;
                default:
                    choiceTokenIndexes[0] = tokenCount;
                    break;
            }
            if (((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) != 37){
			    break;
            }

            consumeToken(37);

            Expression statement = parseStatement();
            lBlock.items.add(statement);
        }
        // Only kind 0 may follow the last statement; any other token fails here with an error
        // built by generateParseError.
        consumeToken(0);

        // the first statement goes to the front of the block
        lBlock.items.add(0, firstStatement);

        return lBlock;
    }

    /**
     * Chooses assignment only when lookaheadExpression sees kind 38 directly followed by kind 25;
     * every other operand start is parsed as an or-chain. So x 25 1 assigns, while x 23 1 goes to
     * parseLogicalOr and becomes a NotEqualsFunction.
     */
    final private Expression parseStatement() throws ParseException {
        if (lookaheadExpression(2)) {
            final Expression expressionAsStatement;

            expressionAsStatement = parseAssignment();

            return expressionAsStatement;
        } else {
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 20:
                case 24:
                case 30:
                case 31:
                case 38:;
                    final Expression expressionAsStatement;

                    expressionAsStatement = parseLogicalOr();

                    return expressionAsStatement;
                default:
                    choiceTokenIndexes[1] = tokenCount;
                    break;
            }
        }
        // Reached only when no alternative fits. consumeToken(-1) asks for kind -1, which
        // generateParseError leaves out of the expected set; when the next token's kind is not -1
        // it throws the detailed error, so the bare ParseException below is not reached. The other
        // parse methods end their default branches the same way.
        consumeToken(-1);
        throw new ParseException();
    }


    /**
     * The right side is a full or-chain, so x 25 y 25 1 assigns to x the value of
     * EqualsFunction(y, 1) rather than assigning twice.
     */
    final private Expression parseAssignment() throws ParseException {
        String varName;

        /* Parse the assignment */
        varName = expectIdentifier();
        consumeToken(25);
        Expression rValue = parseLogicalOr();

        /* Return the expression representing the assignment */
        return new AssignVariableFunction(varName, rValue);
    }

    /**
     * Reads a lone kind 38 token as a variable reference; parsePrimary reaches this only after
     * lookaheadAtom has found no kind 16 directly behind the identifier.
     */
    final private Expression parseIdentifierRef() throws ParseException {
        String varName;

        Token t = consumeToken(38);

        varName = t.image;

        return new VariableValue(varName);
    }

    /**
     * Gives parseAssignment the target name, taken from the token text as it stands.
     */
    final private String expectIdentifier() throws ParseException {
        Token t = consumeToken(38);
        return t.image;
    }

    /**
     * Builds one Or over the first relational operand and the right side. Because the right side
     * is another parseLogicalOr, a 34 b 35 c yields Or(a, Or(b, c)), and kinds 34 and 35 build the
     * same node.
     */
    final private Expression parseLogicalOr()throws ParseException {
        Expression rightHandSide = null;

        Expression firstRelationalExpression = parseRelational();

        // lookaheadLogicalOr(2) succeeds only when 34 or 35 is followed by a token that can start
        // an operand, so an operator with nothing usable after it ends the loop and is left
        // unconsumed for the caller.
        while (lookaheadLogicalOr(2)) {
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 34:
                    {
                        consumeToken(34);
                        break;
                    }
                case 35:
                    {
                        consumeToken(35);
                        break;
                    }
                default:
                    choiceTokenIndexes[2] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
            }

            rightHandSide = parseLogicalOr();

            pendingOperands.add(rightHandSide);
        }

        // No operator matched: the relational result is returned as is, without an Or wrapper.
        if (rightHandSide == null) {
            return firstRelationalExpression;
        }

        pendingOperands.add(0, firstRelationalExpression);

        // A copy is passed because the finally clause clears the shared list; any Throwable from
        // the Or constructor becomes a ParseException carrying its formatted stack trace.
        try {
            return new Or(new ArrayList(pendingOperands));
        } catch (Throwable t) {
            throw new ParseException(Utils.formatStackTrace(t));
        } finally {
            pendingOperands.clear();
        }
    }

    /**
     * Parses an additive operand, at most one comparison, then an and-chain, so a 29 b 32 c gives
     * AndFunction(LessThanFunction(a, b), c). A second comparison, as in a 29 b 29 c, is not
     * consumed at this level, so the caller's next expected token (37 or 0 at statement level, 17
     * inside a group) fails on it.
     */
    final private Expression parseRelational()throws ParseException {
        Expression comparedExpression;
        Expression rightHandSide = null;
        Expression firstAdditiveExpression;

        Expression additiveExpression = parseAdditive();

// A single comparison is taken, and only when one of kinds 23 or 25 to 29 is followed by an
// operand start. Its right side is a parseAdditive.
if (lookaheadRelational(2)) {
            // Kind 25 is the equality operator here, the same kind parseAssignment expects after a
            // leading identifier.
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 23:
                    {
                        consumeToken(23);
                        comparedExpression = parseAdditive();
                        firstAdditiveExpression = new NotEqualsFunction(additiveExpression, comparedExpression);
                        break;
                    }
                case 25:
                    {
                        consumeToken(25);
                        comparedExpression = parseAdditive();
                        firstAdditiveExpression = new EqualsFunction(additiveExpression, comparedExpression);
                        break;
                    }
                case 26:
                    {
                        consumeToken(26);
                        comparedExpression = parseAdditive();
                        firstAdditiveExpression = new GreaterOrEqualFunction(additiveExpression, comparedExpression);
                        break;
                    }
                case 27:
                    {
                        consumeToken(27);
                        comparedExpression = parseAdditive();
                        firstAdditiveExpression = new GreaterThanFunction(additiveExpression, comparedExpression);
                        break;
                    }
                case 28:
                    {
                        consumeToken(28);
                        comparedExpression = parseAdditive();
                        firstAdditiveExpression = new LessThanOrEqual(additiveExpression, comparedExpression);
                        break;
                    }
                case 29:
                    {
                        consumeToken(29);
                        comparedExpression = parseAdditive();
                        firstAdditiveExpression = new LessThanFunction(additiveExpression, comparedExpression);
                        break;
                    }
                default:
                    choiceTokenIndexes[4] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
            }
        } else {
            firstAdditiveExpression = additiveExpression;
        }

        // Kinds 32 and 33 both build AndFunction, and the loop continues only when an operand
        // start follows the operator.
        while (lookaheadAdditive(2)) {
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 32:
                    {
                        consumeToken(32);
                        break;
                    }
                case 33:
                    {
                        consumeToken(33);
                        break;
                    }
                default:
                    choiceTokenIndexes[3] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
            }
            // The right operand is parsed by parseRelational, so x 32 y 34 z builds And(x, y) and
            // leaves 34 to parseLogicalOr. Operators group rightward whatever their kind.
            rightHandSide = parseRelational();

            pendingOperands.add(rightHandSide);
        }

        // Without an and-operator the comparison or bare additive result is returned unwrapped.
        if (rightHandSide == null) {
            return firstAdditiveExpression;
        }

        pendingOperands.add(0, firstAdditiveExpression);

        // Same copy-then-clear rule as in parseLogicalOr, here for AndFunction.
        try {
            return new AndFunction(new ArrayList(pendingOperands));
        } catch (Throwable t) {
            throw new ParseException(Utils.formatStackTrace(t));
        } finally {
            pendingOperands.clear();
        }
    }

    /**
     * Both operands of 19 and 20 come from parseMultiplicative, so 2 19 3 22 4 gives
     * AddFunction(2, MultiplyFunction(3, 4)).
     */
    final private Expression parseAdditive()throws ParseException {
        Expression rightHandSide = null;
        Expression multiplicativeExpression;

        multiplicativeExpression = parseMultiplicative();
        // Because this loop runs after an operand, a 20 here is read as subtraction; a leading 20
        // reaches parseUnary instead and becomes a negation.
        while (lookaheadMultiplicative(2)) {
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 19:
                    {
                        consumeToken(19);
                        // The loop nests to the left: 10, 4 and 3 joined by kind 20 become
                        // Subtract(Subtract(10, 4), 3), which evaluates to 3.
                        rightHandSide = parseMultiplicative();
                        multiplicativeExpression = new AddFunction(multiplicativeExpression, rightHandSide);
                        break;
                    }
                case 20:
                    {
                        consumeToken(20);
                        rightHandSide = parseMultiplicative();
                        multiplicativeExpression = new SubtractFunction(multiplicativeExpression, rightHandSide);
                        break;
                    }
                default:
                    choiceTokenIndexes[5] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
            }
        }
        return multiplicativeExpression;
    }

    /**
     * Operands come from parseUnary, so 20 2 22 3 gives MultiplyFunction(NegateFunction(2), 3).
     */
    final private Expression parseMultiplicative()throws ParseException {
        Expression rightHandSide = null;
        Expression unaryExpression;

        unaryExpression = parseUnary();
        // lookaheadUnary(2) accepts 21 or 22 only when an operand start follows.
        while (lookaheadUnary(2)) {
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 21:
                    {
                        consumeToken(21);
                        // Same left nesting: 8, 4 and 2 joined by kind 21 become Divide(Divide(8,
                        // 4), 2).
                        rightHandSide = parseUnary();
                        unaryExpression = new DivideFunction(unaryExpression, rightHandSide);
                        break;
                    }
                case 22:
                    {
                        consumeToken(22);
                        rightHandSide = parseUnary();
                        unaryExpression = new MultiplyFunction(unaryExpression, rightHandSide);
                        break;
                    }
                default:
                    choiceTokenIndexes[6] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
            }
        }
        return unaryExpression;
    }

    /**
     * Dispatches on the first token: 20 goes to parseNegationCall and every other operand start to
     * parseNegation. These are the same kinds that parseStatement and parseCall accept as the
     * start of an operand.
     */
    final private Expression parseUnary() throws ParseException {
        Expression operand;

        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 20:
                {
                    operand = parseNegationCall();
                    return operand;
                }
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 24:
            case 30:
            case 31:
            case 38:
                {
                    operand = parseNegation();
                    return operand;
                }
            default:
                choiceTokenIndexes[7] = tokenCount;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * The operand of a unary 20 is parsePrimary, which accepts neither 16, 20 nor 24, so only a
     * literal, identifier or call can follow directly; 20 20 1 fails at the second 20.
     */
    final private Expression parseNegationCall()throws ParseException {
        Expression operand;

            consumeToken(20);

            operand = parsePrimary();
            return new NegateFunction(operand);
    }

    /**
     * Kind 24 applies NotFunction to a whole or-chain, so 24 a 34 b gives NotFunction(Or(a, b))
     * and 24 a 19 1 gives NotFunction(AddFunction(a, 1)).
     */
    final private Expression parseNegation()throws ParseException {
        Expression operand;
        Expression rightHandSide;

        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 24:
                {
                    consumeToken(24);

                    rightHandSide = parseLogicalOr();
                    return new NotFunction(rightHandSide);
                }
            case 16:
                {
                    // A group between kinds 16 and 17 returns its inner expression with no wrapper
                    // node; a missing 17 fails at consumeToken(17).
                    consumeToken(16);

                    rightHandSide = parseLogicalOr();
                    consumeToken(17);
                    return rightHandSide;
                }
            case 11:
            case 12:
            case 13:
            case 14:
            case 30:
            case 31:
            case 38:
                {
                    operand = parsePrimary();
                    return operand;
                }
            default:
                choiceTokenIndexes[8] = tokenCount;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * lookaheadAtom(2) tells a call from a variable: kind 38 followed by 16 is a call, a lone 38
     * is a variable reference.
     */
    final private Expression parsePrimary()throws ParseException {
        Expression atom;
        String s;
        Number n;

        if (lookaheadAtom(2)) {
            atom = parseCall(null);
            return atom;
        } else {
            switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
                case 13:
                case 14:
                    {
                        n = parseNumber();
                        // Literal values are wrapped in IdentityFunction; kind 13 arrives as a
                        // Long and kind 14 as a BigDecimal from parseNumber.
                        return new IdentityFunction(n);
                    }
                case 11:
                case 12:
                    {
                        s = parseString();
                        return new IdentityFunction(s);
                    }
                case 30:
                    {
                        consumeToken(30);
                        return new IdentityFunction(Boolean.TRUE);
                    }
                case 31:
                    {
                        consumeToken(31);
                        return new IdentityFunction(Boolean.FALSE);
                    }
                case 38:
                    {
                        atom = parseIdentifierRef();
                        return atom;
                    }
                default:
                    choiceTokenIndexes[9] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
            }
        }
    }


    /**
     * Parses name, 16, optional arguments, 17 and an optional kind 36 followed by another call.
     * context is non-null only for the call after a 36, which gets NullFunction.INSTANCE as its
     * first argument. For f() 36 g(x), g is resolved with [NullFunction.INSTANCE, x], f with a
     * null argument list, and the g call is returned after f's value is passed to its
     * replaceInnermostArgument.
     */
    final private Expression parseCall(Expression context)throws ParseException {
        Token identifier;
        List arguments = null;
        Expression dereference = null;

        identifier = consumeToken(38);
        consumeToken(16);

        // Only an operand start opens an argument list; any other token leaves arguments null and
        // consumeToken(17) then decides.
        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 20:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 24:
            case 30:
            case 31:
            case 38:
                {
                    arguments = parseArguments();
                    break;
                }
            default:
                choiceTokenIndexes[10] = tokenCount;
                break;
        }

        consumeToken(17);

        // A chain such as f() 36 g() 36 h() recurses once per 36, and each level resolves its own
        // call before returning to the level before it.
        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 36:
                {
                    consumeToken(36);
                    // The dereferenced call is built with NullFunction.INSTANCE as its first
                    // argument. After this call's value is known, it is handed to that call
                    // through replaceInnermostArgument.
                    dereference = parseCall(NullFunction.INSTANCE);
                    break;
                }
            default:
                choiceTokenIndexes[11] = tokenCount;
                break;
        }

        // Only resolution and dereference handling sit in this try; syntax errors from nested
        // argument and dereference parsing were thrown earlier and pass through unwrapped.
        try {
            /* If context is passed in, add it as the first argument */
            if (context != null) {
                // With no parsed arguments a new list is made to hold the context; without
                // context, arguments stays null when the call had none.
                if (arguments == null){
			        arguments = new ArrayList();
                }
                arguments.add(0, context);
            }

            /* Do a lookup to find the implementation */
            Expression lValue = null;
            // The resolver is asked first and FunctionRegistry.call is used when there is no
            // resolver or it returns null; either may receive null as the argument list.
            if (functionResolver != null){
                lValue = functionResolver.resolve(identifier.image, arguments);
            }
            if (lValue == null) {
                lValue = FunctionRegistry.call(identifier.image, arguments);
            }

            /* Check for a dereference and process if present */
            if (dereference == null) {
                return lValue;
            }
            // Only a NamedFunction can take the value through replaceInnermostArgument; any other
            // resolved type ends the parse with the "cannot be dereferenced" error.
            if (dereference instanceof NamedFunction) {
                final NamedFunction func = (NamedFunction)dereference;
                func.replaceInnermostArgument(lValue);
                return dereference;
            }
            throw new ParseException(
                    "Function " + identifier.image + " cannot be dereferenced");
        } catch (Throwable t) {
            // Every failure, the dereference error just above included, is rewrapped with its
            // stack trace text and kept as the cause, which is how parse() recognises
            // NamedFunction.InvalidNumberOfArguments.
            throw (ParseException) new ParseException(Utils.formatStackTrace(t)).initCause(t);
        }
    }

    /**
     * Parses the rest of the list first and then puts this argument in front, so a 18 b 18 c
     * returns [a, b, c]. Each argument is an or-chain, so x 25 1 inside an argument list is an
     * EqualsFunction, not an assignment.
     */
    final private List parseArguments() throws ParseException {
        List argumentsList = null;
        Expression rightHandSide;

        rightHandSide = parseLogicalOr();

        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 18:
                {
                    consumeToken(18);

                    argumentsList = parseArguments();
                    break;
                }
            default:
                choiceTokenIndexes[12] = tokenCount;
                break;
        }
        if (argumentsList == null){
		    argumentsList = new ArrayList();
        }

        // the remaining arguments are parsed first, so this one goes to the front
        argumentsList.add(0, rightHandSide);
        return argumentsList;
    }

    /**
     * Kind 13 text goes through Long.parseLong, so digits beyond the long range throw
     * NumberFormatException, which no handler in this class catches; kind 14 text goes to the
     * BigDecimal constructor.
     */
    final private Number parseNumber() throws ParseException {
        Token token;
        Number lValue;

        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 13:
                {
                    token = consumeToken(13);
                    lValue = new Long(Long.parseLong(token.image));
                    return lValue;
                }
            case 14:
                {
                    token = consumeToken(14);
                    lValue = new BigDecimal(token.image);
                    return lValue;
                }
            default:
                choiceTokenIndexes[13] = tokenCount;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Drops the first and last character of the image and unescapes the rest with ' for kind 11
     * and " for kind 12; failures from unescapeString become ParseExceptions.
     */
    final private String parseString() throws ParseException {
        Token token;
        String lValue;

        switch ((nextTokenKind == -1) ? getNextTokenKind() : nextTokenKind) {
            case 11:
                {
                    token = consumeToken(11);
                    try {
                        lValue = StringJoiner.unescapeString(token.image.substring(1, token.image.length() - 1),'\'');
                    } catch (Throwable t) {
                        throw new ParseException(Utils.formatStackTrace(t));
                    }
                    return lValue;
                }
            case 12:
                {
                    token = consumeToken(12);
                    try {
                        lValue = StringJoiner.unescapeString(token.image.substring(1, token.image.length() - 1), '"');
                    } catch (Throwable t) {
                        throw new ParseException(Utils.formatStackTrace(t));
                    }
                    return lValue;
                }
            default:
                choiceTokenIndexes[14] = tokenCount;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * One slot per choice point, 0 to 14, one per switch default in the parse methods. The default
     * branch stores the tokens consumed so far, and generateParseError counts the slot as reached
     * at the failure when that number equals tokenCount.
     */
    private final int choiceTokenIndexes[] = new int[15];
    /**
     * For each choice point, bit j marks kind j (low word) or kind 32 + j (high word) as
     * acceptable there; generateParseError adds the marked kinds to the expected set.
     */
    private static int choiceMasksLow[] = {0,-1055819776,0,0,1048576000,1572864,6291456,-1055819776,-1056868352,-1073711104,-1055819776,0,262144,24576,6144,};
    private static int choiceMasksHigh[] = {32,64,12,3,0,0,0,64,64,64,64,16,0,0,0,};

   /* Private instance fields */
    private TokenManager tokenManager;
    private CharStreamReader inputStream;
    /**
     * Last consumed token; its next links form the chain of tokens read so far, which consumeToken
     * and the lookaheads both walk.
     */
    private Token currentToken;
    private Token peekedToken;
    /**
     * Kind of currentToken.next, or -1 when not yet looked up; consumeToken resets it after each
     * step so the switches in the parse methods fetch it again.
     */
    private int nextTokenKind;
    /**
     * Position of the running lookahead scan, moved by advanceAndMatch and put back to a
     * checkpoint when an alternative fails.
     */
    private Token lookaheadToken;
    /**
     * Furthest token the running lookahead has reached; only steps past it use up
     * lookaheadRemaining.
     */
    private Token lookaheadAnchor;
    /**
     * Tokens the running lookahead may still take beyond its anchor; a match that brings it to 0
     * ends the scan with lookaheadSuccess.
     */
    private int lookaheadRemaining;
    /**
     * Number of tokens consumed with a matching kind; compared with choiceTokenIndexes and cache
     * indexes to tell which records belong to the current position.
     */
    private int tokenCount;

    /**
     * One chain of saved lookahead results per lookahead method, numbered 0 to 6 in the same order
     * as the switch in rescanLookaheads.
     */
    private final ChainLink lookaheadCaches[] = new ChainLink[7];
    /**
     * True only while rescanLookaheads replays saved lookaheads, so advanceAndMatch records
     * expected kinds then and not during normal parsing.
     */
    private boolean isRescanning = false;
    /**
     * Counts matched consumeToken calls; past 100 it is reset and saved lookaheads lying behind
     * tokenCount are released.
     */
    private int cacheTrimCounter = 0;

    private FunctionCompiler(final Reader readerForParsedText) {
        inputStream = new CharStreamReader(readerForParsedText, 1, 1);
        tokenManager = new TokenManager(inputStream);

        currentToken = new Token();
        nextTokenKind = -1;
        tokenCount = 0;

        for (int i = 0; i < 15; i++) {
            choiceTokenIndexes[i] = -1;
        }
        for (int i = 0; i < lookaheadCaches.length; i++){
            lookaheadCaches[i] = new ChainLink();
        }
    }

    /**
     * Moves to the next token, reading a new one only when the chain ends, and returns it when its
     * kind matches. On a mismatch currentToken is put back before the error is built, so the error
     * and the choice-point comparison refer to the last matching token.
     */
    final private Token consumeToken(final int kind) throws ParseException {
        Token oldToken;
        if ((oldToken = currentToken).next != null) {
            currentToken = currentToken.next;
        } else {
            currentToken = currentToken.next =
                tokenManager.getNextToken();
        }
        nextTokenKind = -1;
        if (currentToken.kind == kind) {
            tokenCount++;
            // On every 101st matched step, cached lookaheads whose index is below tokenCount drop
            // their start token; the error replay only uses entries whose index exceeds
            // tokenCount.
            if (++cacheTrimCounter > 100) {
                cacheTrimCounter = 0;
                for (int i = 0; i < lookaheadCaches.length; i++) {
                    for (ChainLink stale = lookaheadCaches[i]; stale != null; stale = stale.next) {
                        if (stale.index < tokenCount) {
                            stale.value = null;
                        }
                    }
                }
            }
            return currentToken;
        }
        currentToken = oldToken;
        // Kept so that generateParseError marks the wanted kind as expected.
        unexpectedKind = kind;
        throw generateParseError();
    }


    /**
     * Advances the lookahead by one token.
     * @return true if the token does not have the given kind
     */
    final private boolean advanceAndMatch(final int kind) {
        // At the anchor the scan reaches new ground: one unit of lookaheadRemaining is spent and
        // the anchor moves with it, reading a fresh token if the chain ends. Behind the anchor,
        // after a failed alternative has put lookaheadToken back to a checkpoint, the step costs
        // nothing because those tokens were already counted.
        if (lookaheadToken == lookaheadAnchor) {
            lookaheadRemaining--;
            if (lookaheadToken.next == null) {
                Token newEnd = tokenManager.getNextToken();
                lookaheadToken.next = newEnd;
                lookaheadAnchor = lookaheadToken = newEnd;
            } else {
                lookaheadToken = lookaheadToken.next;
                lookaheadAnchor = lookaheadToken;
            }
        } else {
            lookaheadToken = lookaheadToken.next;
        }
        // During replay, the distance from currentToken to the scanned token becomes the path
        // position at which this kind is recorded as expected.
        if (isRescanning) {
            int index = 0;
            Token walk = currentToken;
            while (walk != null && walk != lookaheadToken) {
                ++index;
                walk = walk.next;
            }
            if (walk != null) {
                recordExpectedSequence(kind, index);
            }
        }
        if (lookaheadToken.kind != kind) {
            return true;
        }
        // A match on the budget's last unit at the frontier ends the whole nested scan. With
        // budget 2 in lookaheadLogicalOr, kind 34 spends one unit, the following token is fetched
        // and counted on the first test for 20, and for an identifier the 38 test in
        // scanAtomLookahead then throws before any 16 is checked.
        if (lookaheadRemaining == 0 && lookaheadToken == lookaheadAnchor) {
            throw lookaheadSuccess;
        }
        return false;
    }


   /**
    * Peeks at the kind of the token after currentToken, reading and linking it if the chain ends
    * there, and caches the kind in nextTokenKind.
    */
   final private int getNextTokenKind() {
        return ((peekedToken = currentToken.next) == null)
            ? (nextTokenKind = (currentToken.next = tokenManager.getNextToken()).kind)
            : (nextTokenKind = peekedToken.kind);
   }

   /**
    * Kind that consumeToken last failed to match, or -1 once generateParseError has used it.
    */
   private int unexpectedKind = -1;
   /**
    * Kinds of the path being assembled during replay, one per token position; positions of 100 or
    * more are ignored.
    */
   private int[] recentTokenKinds = new int[100];
   /**
    * Length of the path held in recentTokenKinds.
    */
   private int pathEndPosition;
   private int[] currentExpectedSequence;
   /**
    * Expected sequences gathered for the error under construction; cleared at the start of each
    * generateParseError.
    */
   private List<int[]> expectedTokenSequences = new ArrayList<int[]>();

    /**
     * Extends the current path when pathIndex is exactly one past its end. Any other index closes
     * the path: it is copied into currentExpectedSequence and, for a nonzero index, cut back to
     * that length with this kind as its last entry, so a backtracking lookahead starts a new
     * branch from the shared prefix. From path [34], a call with (38, 2) gives [34, 38]; a later
     * call with (16, 2) gives [34, 16].
     */
    final private void recordExpectedSequence(final int kindToRecord, final int pathIndex) {
        if (pathIndex >= recentTokenKinds.length) {
            return;
        }

        if (pathIndex == pathEndPosition + 1) {
            recentTokenKinds[pathEndPosition++] = kindToRecord;
            return;
        }

        if (pathEndPosition != 0) {
            currentExpectedSequence = new int[pathEndPosition];
            for (int i = 0; i < pathEndPosition; i++) {
                currentExpectedSequence[i] = recentTokenKinds[i];
            }

            nextcandidate: for (int[] existingSequence : expectedTokenSequences) {
                if (existingSequence.length == currentExpectedSequence.length) {
                    for (int k = 0; k < currentExpectedSequence.length; k++) {
                        if (existingSequence[k] != currentExpectedSequence[k]) {
                            continue nextcandidate;
                        }
                    }
                    expectedTokenSequences.add(currentExpectedSequence);
                    break;

                }
            }

            if (pathIndex != 0) {
                recentTokenKinds[(pathEndPosition = pathIndex) - 1] = kindToRecord;
            }
        }
    }

    /**
     * Gathers the kinds acceptable at the failure: the kind consumeToken wanted, plus the masked
     * kinds of every choice point whose recorded index equals tokenCount, each as a one-kind
     * sequence, then longer sequences from replaying the saved lookaheads. Only kinds below 40,
     * the size of the flag array, are listed.
     */
    final private ParseException generateParseError() {
        expectedTokenSequences.clear();
        boolean[] expectedKindSet = new boolean[40];
        if (unexpectedKind >= 0) {
            expectedKindSet[unexpectedKind] = true;
            unexpectedKind = -1;
        }
        for (int i = 0; i < 15; i++) {
            if (choiceTokenIndexes[i] != tokenCount) {
                continue;
            }
            for (int j = 0; j < 32; j++) {
                if ((choiceMasksLow[i] & (1 << j)) != 0) {
                    expectedKindSet[j] = true;
                }
                if ((choiceMasksHigh[i] & (1 << j)) != 0) {
                    expectedKindSet[32 + j] = true;
                }
            }
        }
        for (int k = 0; k < 40; k++){
            if (expectedKindSet[k]) {
                currentExpectedSequence = new int[1];
                currentExpectedSequence[0] = k;
                expectedTokenSequences.add(currentExpectedSequence);
            }
        }
        // Replay starts from an empty path; the final call with index 0 closes the path the replay
        // left open.
        pathEndPosition = 0;
        rescanLookaheads();
        recordExpectedSequence(0, 0);
        int[][] finalExpectedTokens = new int[expectedTokenSequences.size()][];
        for (int m = 0; m < expectedTokenSequences.size(); m++) {
            finalExpectedTokens[m] = (int[]) expectedTokenSequences.get(m);
        }
        // currentToken is the last matched token, so parse() reports currentToken.next as the
        // token found.
        return new ParseException(currentToken, finalExpectedTokens, tokenImage);
    }



    /**
     * Returns true when kind 38 is directly followed by 25, which parseStatement takes as an
     * assignment. The finally block stores in cache 0 how far the scan got on every outcome, for
     * error replay; the other lookahead methods follow the same pattern with their own cache
     * index.
     */
    final private boolean lookaheadExpression(final int maxLookahead) {
        lookaheadRemaining = maxLookahead;
        lookaheadToken = lookaheadAnchor = currentToken;
        try {
            // if scanExpressionLookahead() returns false, the "loop"
            // did not find a problem, so there is a match
            return !(scanExpressionLookahead());
        } catch (LookaheadSuccess e) {
            // the full lookahead was matched
            return true;
        } finally {
            saveLookahead(0, maxLookahead);
        }
    }
    /**
     * Thrown, never returned, to unwind all nested scan methods at once; as an Error it needs no
     * throws clauses, and a single instance per parser is reused for every throw.
     */
    @SuppressWarnings("serial")
    static private final class LookaheadSuccess extends Error { }
    final private LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();


    /**
     * True when kind 34 or 35 is followed by an operand start; saved in cache 1.
     */
    final private boolean lookaheadLogicalOr(final int maxTokensLookAhead){
        lookaheadRemaining = maxTokensLookAhead;
        lookaheadToken = lookaheadAnchor = currentToken;
        try {
            return !(scanLogicalOrTail());
        } catch (LookaheadSuccess error) {
            return true;
        } finally {
            saveLookahead(1, maxTokensLookAhead);
        }
    }

    /**
     * Returns true on failure, as every scan method does. A failed 34 puts the scan back to the
     * checkpoint so 35 is tried at the same token; either one must be followed by an operand
     * start.
     */
    final private boolean scanLogicalOrTail() {
        final Token checkpoint = lookaheadToken;

        if (advanceAndMatch(34)) {
            lookaheadToken = checkpoint;
            if (advanceAndMatch(35)) {
                return true;
            }
        }
        if (scanOptionalPostfix()) {
            return true;
        }
        return false;
    }



    /**
     * True when one of 25, 23, 27, 26, 29 or 28 is followed by an operand start; saved in cache 3.
     */
    final private boolean lookaheadRelational(final int someTokens) {
        lookaheadRemaining = someTokens;
        lookaheadToken = lookaheadAnchor = currentToken;
        try {
            return !(scanRelationalLookahead());
        } catch (LookaheadSuccess error) {
            return true;
        } finally {
            saveLookahead(3, someTokens);
        }
    }

    /**
     * Kind 32, or else 33, followed by an operand start; drives the and-loop in parseRelational
     * through lookaheadAdditive.
     */
    final private boolean scanPostfixChain() {
        final Token t = lookaheadToken;
        if (advanceAndMatch(32)) {
            lookaheadToken = t;
            if (advanceAndMatch(33)) {
                return true;
            }
        }
        if (scanOptionalPostfix()) {

            return true;
        }
        return false;
    }

    /**
     * Matches one operand start: 20, 16, 24, 38 followed by 16, 38, 11, 12, 13, 14, 30 or 31, each
     * tried from the same token, failing only when none fits. Within a two-token budget after an
     * operator, the first alternative that matches ends the scan, so 38 and 16 need not both be
     * seen.
     */
    final private boolean scanNegatedCall() {
        final Token postNegationAnchor = lookaheadToken;

        if (advanceAndMatch(20)) {
            lookaheadToken = postNegationAnchor;

            final Token beforeIdentifierCall = lookaheadToken;

            if (advanceAndMatch(16)) {
                lookaheadToken = beforeIdentifierCall;
                if (advanceAndMatch(24)) {
                    lookaheadToken = beforeIdentifierCall;

                    final Token afterIdentOrParen = lookaheadToken;

                    if (scanAtomLookahead()) {
                        lookaheadToken = afterIdentOrParen;
                        if (advanceAndMatch(38)) {
                            lookaheadToken = afterIdentOrParen;
                            if (advanceAndMatch(11)) {
                                lookaheadToken = afterIdentOrParen;
                                if (advanceAndMatch(12)) {
                                    lookaheadToken = afterIdentOrParen;
                                    if (advanceAndMatch(13)) {
                                        lookaheadToken = afterIdentOrParen;
                                        if (advanceAndMatch(14)) {
                                            lookaheadToken = afterIdentOrParen;
                                            if (advanceAndMatch(30)) {
                                                lookaheadToken = afterIdentOrParen;
                                                if (advanceAndMatch(31)) {
                                                    return true;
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
            return false;
    }

    /**
     * Kind 38 followed by 16; failure at either token makes the caller try its next alternative.
     */
    final private boolean scanIdentifierOrParen() {
        if(advanceAndMatch(38)) return true;
            if (advanceAndMatch(16)) return true;
            return false;
    }

    /**
     * True when 21 or 22 is followed by an operand start; saved in cache 5.
     */
    final private boolean lookaheadUnary(
            final int tokenLimit) {
        lookaheadToken = lookaheadAnchor = currentToken;
        lookaheadRemaining = tokenLimit;
        try {
            return !scanOperandLookahead();
        } catch (LookaheadSuccess err) {
            return true;
        } finally {
            saveLookahead(5, tokenLimit);
        }
    }

    /**
     * Combines scanDivideTail (kind 21) and scanMultiplicativeTail (kind 22) as alternatives from
     * one checkpoint.
     */
    final private boolean scanOperandLookahead() {
        final Token checkpoint = lookaheadToken;
        if (scanDivideTail()) {
            lookaheadToken = checkpoint;
            if (scanMultiplicativeTail()) {
                return true;
            }
        }
        return false;
    }

    final private boolean scanMultiplicativeTail() {
        if (advanceAndMatch(22)) { // *
            return true;
        }
        if (scanOperandAlternative()) {
            return true;
        }
        return false;
    }

    final private boolean scanDivideTail() {
        if (advanceAndMatch(21)) {
            return true;
        }
        if (scanOperandAlternative()) {
            return true;
        }
        return false;
    }

    final private boolean scanOperandAlternative() {
        if ( scanNegatedCall()) {
            return true;
        }
        return false;
    }

    /**
     * Kind 19 followed by an operand start; the alternative with 20 is tried by scanNegationTail.
     */
    final private boolean scanAdditiveOperatorLookahead() {
        if (advanceAndMatch(19)) { // +
            return true;
        }
        if (scanNegationLookahead()) {
            return true;
        }
            return false;
    }

    /**
     * True when 32 or 33 is followed by an operand start; saved in cache 2.
     */
    final private boolean lookaheadAdditive(final int lookaheadAmount) {


        lookaheadToken = lookaheadAnchor = currentToken;
        lookaheadRemaining = lookaheadAmount;
        try {
            return !(scanPostfixChain());
        } catch (LookaheadSuccess err) {
            return true;
        } finally {
            saveLookahead(2, lookaheadAmount);

        }
    }

    /**
     * Kind 20 followed by an operand start, the subtraction alternative for parseAdditive.
     */
    final private boolean scanNegationTail() {
        if(advanceAndMatch(20)) {
            return true;
        }
        if (scanNegationLookahead()) {
            return true;
        }
        return false;
    }

    /**
     * True when 19 or 20 is followed by an operand start, which drives parseAdditive; saved in
     * cache 4.
     */
    final private boolean lookaheadMultiplicative(final int maxLookahead){
         lookaheadToken = lookaheadAnchor = currentToken;
         lookaheadRemaining = maxLookahead;

        try {
            return !(scanMultiplicativeLookahead());
        } catch (LookaheadSuccess success) {
            return true;
        } finally {
           saveLookahead(4, maxLookahead);
        }

    }


    private boolean scanMultiplicativeLookahead() {
        final Token lhsCheckpoint = lookaheadToken;
        if (scanAdditiveOperatorLookahead()) {
            lookaheadToken = lhsCheckpoint;
            if (scanNegationTail()) {
                return true;
            }
        }

        return false;

    }

    /**
     * This wrapper, scanNegationLookahead, scanOptionalPostfix and scanOperandAlternative each
     * reduce to a single scanNegatedCall, matching one operand start and adding no token of their
     * own.
     */
    final private boolean scanUnaryNegationLookahead() {
             if (scanNegationLookahead()) {
                return true;
            }

        return false;

    }


    final private boolean scanNegationLookahead() {
       if (scanOperandAlternative()) {
           return true;
       }
        return false;

    }
    final private boolean scanOptionalPostfix() {
        if (scanUnaryNegationLookahead()) {
            return true;
        }
        return false;
    }

    /**
     * True when kind 38 is followed by 16, which parsePrimary takes as a call; saved in cache 6.
     */
    final private boolean lookaheadAtom(final int maxLookahead) {
        lookaheadRemaining = maxLookahead;
        lookaheadToken = lookaheadAnchor = currentToken;
        try {
            return !(scanAtomLookahead());
        } catch (LookaheadSuccess success) {
            return true;
        } finally {
            saveLookahead(6, maxLookahead);
        }
    }

    /**
     * Kind 38 then kind 25; within a budget of 2 the match on 25 throws lookaheadSuccess.
     */
    final private boolean scanStatementLookahead() {
        if (scanIdentifierToken()) {
            return true;
        }
        if (advanceAndMatch(25)) {
            return true;
        }
        return false;
    }

    final private boolean scanAtomLookahead() {
        if (scanIdentifierOrParen()) {
            return true;
        }
        return false;
    }

    final private boolean scanIdentifierToken(){
        if (advanceAndMatch(38)) { // identifier
            return true;
        }
        return false;
    }



    /**
     * Each of the six helpers from here to scanEqualTail matches one operator kind followed by an
     * operand start; the kind is the one in its advanceAndMatch call: 28 here, then 29, 26, 27, 23
     * and 25.
     */
    final private boolean scanLessOrEqualTail() {
        if(advanceAndMatch(28)) {
            return true;
        }
        if (scanOptionalPostfix()) {
            return true;
        }
        return false;
    }

    final private boolean scanGreaterOrEqualTail() {
        if (advanceAndMatch(29)) {
            return true;
        }
        if (scanOptionalPostfix()) {
            return true;
        }

        return false;
    }

    final private boolean scanLessThanTail() {
        if (advanceAndMatch(26)) {
            return true;
        }
        if (scanOptionalPostfix()) {
            return true;
        }
            return false;
    }

    final private boolean scanGreaterThanTail() {
       if(advanceAndMatch(27)) {
           return true;
       }
       if (scanOptionalPostfix()) {
           return true;
       }
       return false;
    }

    final private boolean scanNotEqualTail() {
        if (advanceAndMatch(23)) {
            return true;
        }
        if (scanOptionalPostfix()) {
            return true;
        }
        return false;
    }
     final private boolean scanEqualTail() {
        if (advanceAndMatch(25)) {
            return true;
        }
        if (scanOptionalPostfix()) {
            return true;
        }
        return false;
    }

    /**
     * Tries the six operator helpers from the same anchor in turn and fails only if all do; each
     * starts with a different kind, so at most one can match.
     */
    final private boolean scanRelationalLookahead() {

        final Token lhsAnchorToken = lookaheadToken;
        if (scanEqualTail()) {
           lookaheadToken = lhsAnchorToken;
            if (scanNotEqualTail()) {
                lookaheadToken = lhsAnchorToken;
                if (scanGreaterThanTail()) {
                    lookaheadToken = lhsAnchorToken;
                    if (scanLessThanTail()) {
                        lookaheadToken = lhsAnchorToken;
                        if (scanGreaterOrEqualTail()) {
                            lookaheadToken = lhsAnchorToken;
                            if (scanLessOrEqualTail()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Stores where a lookahead started, its budget, and how far it reached as tokenCount + budget
     * - remaining. Nodes with an index above tokenCount are skipped; the first node at or below it
     * is overwritten, or a new node is appended at the end. At tokenCount 5, a budget-2 scan that
     * spent both units is stored with index 7, one that spent one unit with index 6.
     */
    final private void saveLookahead(final int linkIndex, final int expectedAhead) {
            ChainLink backtrackToken = lookaheadCaches[linkIndex];
            while (backtrackToken.index > tokenCount) {
                if (backtrackToken.next == null) {
                    backtrackToken = backtrackToken.next = new ChainLink();
                    break;
                } else {
                    backtrackToken = backtrackToken.next;
                }
            }

            backtrackToken.index = tokenCount + expectedAhead - lookaheadRemaining;
            backtrackToken.value = currentToken;
            backtrackToken.count = expectedAhead;
    }


    /**
     * Replays each saved lookahead that reached past tokenCount from its saved token and budget,
     * with isRescanning set so advanceAndMatch records every kind it tests as an expected path. A
     * replay that succeeds again ends the walk of its chain through the catch.
     */
    final private void rescanLookaheads() {
        isRescanning = true;
        for (int i = 0; i < 7; i++) {
            try {
                ChainLink cp = lookaheadCaches[i];
                while (cp != null) {
                    if (cp.index > tokenCount) {
                        lookaheadRemaining = cp.count;
                        lookaheadToken = lookaheadAnchor = cp.value;
                        switch (i) {
                            case 0: scanExpressionLookahead();break;
                            case 1: scanLogicalOrTail();break;
                            case 2: scanPostfixChain();break;
                            case 3: scanRelationalLookahead();break;
                            case 4: scanMultiplicativeLookahead();break;
                            case 5: scanOperandLookahead();break;
                            case 6: scanAtomLookahead();break;
                        }
                    }
                    cp = cp.next;
                }
            } catch (LookaheadSuccess err) {}
        }
        isRescanning = false;
    }


    /**
     * Entry scan for lookaheadExpression, also replayed for cache 0.
     */
    final private boolean scanExpressionLookahead() {
        if ( scanStatementLookahead()) {
            return true;
        }
            return false;
    }
}
