/*
 * Compares two operands, each evaluated to at most one node, either by identity ("is") or by
 * document order ("precedes", "follows"). optimize type-checks both operands, folds the expression
 * to an empty sequence when either side is a literal empty sequence, then runs each argument
 * through the checker and stores the checked result back. matches and evaluateItem both evaluate
 * the first operand before the second and share compareValues. The allowEmpty flag decides whether
 * an empty operand yields an empty result or a boolean, and copy carries it over.
 */
package app.core;

/**
 * A NodeComparison tests two node-valued operands with one of the operators "is", "precedes" and "follows".
 */

public final class NodeComparison extends BinaryExpression {

    /**
     * When false, an empty operand makes evaluateItem return null and matches return false; when
     * true, two empty operands give true and one empty operand gives false.
     */
    boolean allowEmpty = false;

    public NodeComparison(Expression3 left, int operator, Expression3 right) {
        super(left, operator, right);
    }

    @Override
    protected final ArgumentType getCardinality(int num) {
        // Every operand position is reported as single, matching evaluateNode, which reads one
        // item per operand.
        return ArgumentType.SINGLE;
    }

    @Override
    public final Expression3 optimize(final Context ctx, final Scope scp) {
        getFirstOperand().typeCheck(ctx, scp);
        getSecondOperand().typeCheck(ctx, scp);
        // Folding to empty is only correct when empty operands propagate, so it is skipped when
        // allowEmpty is set.
        if (!allowEmpty) {
            // an empty operand makes the whole comparison empty
            Expression3 pfirst = getFirstArgument();
            Expression3 pseco = getSecondArgument();
            if ((ValueExpression.isEmptySequence(pfirst))
                    || (ValueExpression.isEmptySequence(pseco))) {
                return ValueExpression.empty();
            }
        }
        // The last ErrorInfo argument is 0 here and 1 for the second operand, so checker messages
        // can tell the two sides apart.
        ErrorInfo errin = new ErrorInfo(1, OperatorNames.names[operator], 0);
        ExpressionChecker pcc = ctx.checker.getChecker(false);
        ExpressionContext ec = ExpressionContext.DEFAULT;
        Expression3 res = pcc.check(getFirstArgument(), ec, errin, ctx);
        // The checked expression replaces the original argument, so later evaluation runs the
        // checked form.
        setFirstArgument(res);

        ErrorInfo errin2 = new ErrorInfo(1, OperatorNames.names[operator], 1);
        res = pcc.check(getSecondArgument(), ec, errin2, ctx);
        setSecondArgument(res);

        // neither operand can be empty, so empty handling is not needed
        if (!(ReadBuffer.allowsZero(getFirstArgument().getTypeFlags()))
                && !(ReadBuffer.allowsZero(getSecondArgument().getTypeFlags()))) {
            allowEmpty = false;
        }
        return this;

    }

    @Override
    public final Expression3 simplify(final Context ctx, final Scope scp) {
        Expression3 ret = super.simplify(ctx, scp);
        // The empty-operand fold is only tried when super.simplify produced a new expression.
        if (ret != this && !allowEmpty) {
            Expression3 pfirst = getFirstArgument();
            Expression3 pseco = getSecondArgument();
            if ((ValueExpression.isEmptySequence(pfirst))
                    || (ValueExpression.isEmptySequence(pseco))) {
                return ValueExpression.empty();
            }
        }
        return ret;
    }

    /**
     * Determine the special properties of this expression
     *
     * @return {@link NodeKind#NODE}
     */

    @Override
    public final NodeKind getProperties(final NodeKind parms) {
        return NodeKind.NODE;
    }

    /**
     * Return the static type of the expression
     *
     * @return the value <code> Cardinality2.BOOLEAN </code>
     */

    @Override
    public final ScriptContext getStaticType() {
        return Cardinality2.BOOLEAN;
    }

    @Override
    protected final String getOperatorName() {
        // Codes 38, 39 and 20 match the cases in compareValues; any other code prints "?" here but
        // throws there.
        switch (operator) {
        case 38:
            return "precedes";
        case 39:
            return "follows";
        case 20:
            return "is";

        default:
            return ("?");
        }
    }

    @Override
    public final boolean matches(CompileContext runtime) {
        NodeInfo first = evaluateNode(getFirstArgument(), runtime);
        if (first == null) {
            // empty
            return allowEmpty && evaluateNode(getSecondArgument(), runtime) == null;
        }
        NodeInfo second = evaluateNode(getSecondArgument(), runtime);
        // An empty second operand gives false whatever allowEmpty is.
        return second != null && compareValues(first, second);
    }

    private boolean compareValues(NodeInfo first, NodeInfo second) {
        boolean result;
        switch (operator) {
            case 38:
                // Only the sign of the order comparison matters: a node compared with itself gives
                // 0, so "precedes" and "follows" are false while "is" is true.
                result = DocumentOrder.getDocumentOrder().compare(first, second) < 0;
                break;
            case 39:
                result = DocumentOrder.getDocumentOrder().compare(first, second) > 0;
                break;
            case 20:
                result = first.equals(second);
                break;
            default:
                throw new UnsupportedOperationException("Unknown node identity test");
        }
        return result;
    }

    @Override
    public final Item evaluateItem(CompileContext runtime) {
        NodeInfo first = evaluateNode(getFirstArgument(), runtime);
        if (first == null) {
            if (allowEmpty) {
                return BooleanItem.of(evaluateNode(getSecondArgument(), runtime) == null);
            } else {
                // Null here stands for an empty result rather than false.
                return null;
            }
        }
        NodeInfo second = evaluateNode(getSecondArgument(), runtime);
        if (second == null) {
            return allowEmpty? BooleanItem.FALSE : null;
        }
        return BooleanItem.of(compareValues(first, second));
    }

    private static NodeInfo evaluateNode(Expression3 exp, CompileContext runtime) {
        // The cast fails with ClassCastException if an operand yields a non-node item; null passes
        // through as empty.
        return (NodeInfo) exp.evaluateItem(runtime);
    }

    /**
     * Return the name of this expression: &quot;nodeComparison&quot;
     */

    @Override
    public final String getName() {
        return "nodeComparison";
    }

    /**
     * Create a copy of this expression
     *
     * @param mapper used to copy the operands
     */

    @Override
    public final Expression3 copy(Mapper mapper) {
        Mapper dynview = mapper;
        NodeComparison exp =
                new NodeComparison(getFirstArgument().copy(dynview), operator,
                        getSecondArgument().copy(dynview));
        Copier.copyLocation(this, exp);
        // The constructor leaves allowEmpty false, so it must be copied explicitly to keep the
        // same empty handling.
        exp.allowEmpty = allowEmpty;
        return exp;
    }
}
