package app.core;

/**
 * Tests whether a value is an instance of a given item type and cardinality.
 */

public final class InstanceOfExpr extends UnaryExpression {

    public ScriptContext itemType;

    private int typeFlags;

    /**
     * The type is split into item type and cardinality flags; a null item type is rejected at
     * once.
     */
    public InstanceOfExpr(Expression3 operand, ExpressionContext type) {
        super(operand);
        ExpressionContext tex = type;
        itemType = type.itemType;
        if (itemType == null) {
            throw new IllegalArgumentException("Primary item type must not be null");
        }
        typeFlags = type.flags;
    }

    @Override
    protected final ArgumentType getIntrinsicType() {
        // A function item type makes the operand be treated as a sequence, every other type as a
        // single item.
        return itemType instanceof FunctionType ? ArgumentType.SEQUENCE : ArgumentType.SINGLE;
    }

    @Override
    public final Expression3 optimize(final Context ctx, final Scope scp) {
        getOperandHolder().typeCheck(ctx, scp);

        Expression3 prec = getOperand();
        // A constant operand is evaluated during optimization and replaced by a boolean constant
        // that keeps this expression's location.
        if ((prec instanceof ValueExpression)) {
            // a constant operand is evaluated at once
            ValueExpression vxp = ValueExpression.of(evaluate(ctx.runtime.getCompileContext()), this);
            Copier.copyLocation(this, vxp);
            return vxp;
        } else {
            // The item-type relation decides the result statically only when ArrayUtils.isSubsetOf
            // holds for the required and the operand's cardinality flags.
            if (ReadBuffer.isSubsetOf(typeFlags, prec.getTypeFlags())) {
                ItemType rhi = ctx.checker.getItemType();
                int rl = rhi.relation(prec.getStaticType(), itemType);
                // relations 0 and 2 always match, relation 4 never does
                if (rl == 0 || rl == 2) {
                    ValueExpression vexp = ValueExpression.of(BooleanItem.TRUE, this);
                    Copier.copyLocation(this, vexp);
                    return vexp;
                } else if (rl == 4) {
                    // Under relation 4 the answer stays open when both cardinalities allow zero
                    // items, because an empty operand could still match.
                    if (!ReadBuffer.allowsZero(typeFlags)
                            || !ReadBuffer.allowsZero(prec.getTypeFlags())) {
                        ValueExpression vexp = ValueExpression.of(BooleanItem.FALSE, this);
                        Copier.copyLocation(this, vexp);
                        return vexp;
                    }
                }
            } else {
                // the cardinalities have nothing in common
                int pmask = typeFlags;
                int sx = prec.getTypeFlags();
                // With no flag bit in common, no operand value can satisfy the cardinality, so the
                // result is always false.
                int nmask = pmask & sx;
                if (nmask == 0) {
                    ValueExpression vexp = ValueExpression.of(BooleanItem.FALSE, this);
                    Copier.copyLocation(this, vexp);
                    return vexp;
                }
            }
        }
        return this;
    }

    /**
     * Simplify an expression
     *
     * @return the simplified expression
     */

    @Override
    public final Expression3 simplify(final Context ctx, final Scope scp) {
        Expression3 nexp = super.simplify(ctx, scp);
        if (nexp != this) {
            return nexp;
        }
        // Same static test as in optimize, but the constants returned here do not get this
        // expression's location.
        if (ReadBuffer.isSubsetOf(typeFlags, getOperand().getTypeFlags())) {
            ItemType chi_slat = ctx.checker.getItemType();
            int rl = chi_slat.relation(getOperand().getStaticType(), itemType);
            if (rl == 0 || rl == 2) {
                return ValueExpression.of(BooleanItem.TRUE, this);
            } else if (rl == 4) {
                if (!ReadBuffer.allowsZero(typeFlags)
                        || !ReadBuffer.allowsZero(getOperand().getTypeFlags())) {
                    return ValueExpression.of(BooleanItem.FALSE, this);
                }
            }
        }
        return this;
    }

    /**
     * Returns the fixed property flags of this expression.
     */

    @Override
    public final int getDependencyFlags() {
        return 16384;
    }

    /**
     * Evaluate the expression
     *
     * @param prt the runtime evaluation context
     */

    private BooleanItem evaluate(CompileContext prt) {
        CompileContext ctsq = prt;
        return BooleanItem.of(matches(ctsq));
    }

    @Override
    public final boolean matches(CompileContext runtime) {
        CompileContext prt = runtime;

        // Items are tested one at a time, and the loop stops early at the first non-matching item
        // or at a second item when many are not allowed.
        Cursor2 iter = getOperand().iterate(runtime);
        int ct = 0;
        for (;;) {
            Item v = iter.next();
            if (v == null) {
                break;
            }
            ct++;
            boolean result =
                    itemType.matches(v, prt.getDynamicContext().getTypeHierarchy());
            if (!result) {
                // The iterator is closed explicitly whenever the loop leaves before exhausting it.
                iter.close();
                // may not have consumed full iter
                return false;
            }
            // The count check runs after the type check, so a failing second item also returns
            // false, whatever the cardinality.
            if (ct == 2 && !ReadBuffer.allowsMany(typeFlags)) {
                iter.close();
                return false;
            }
        }

        // an empty sequence matches only if the type allows it
        return ct > 0 || ((typeFlags & 0x2000) != 0);

    }

    /**
     * Return the type of the expression
     *
     * @return <code> Cardinality2.BOOLEAN </code>
     */

    @Override
    public final ScriptContext getStaticType() {
        return Cardinality2.BOOLEAN;
    }

    /**
     * Get the properties of this expression
     *
     * @return {@link NodeKind#NODE}
     */

    @Override
    public final NodeKind getProperties(final NodeKind parms) {
        return NodeKind.NODE;
    }

    /**
     * Return the name of this expression: &quot;instance&quot;
     */

    @Override
    public final String getName() {
        return "instance";
    }

    @Override
    public final void explain(Receiver destination) {
        Receiver out = destination;
        out.put("instance", this);
        // Flags of exactly 8192 are shown as empty-sequence() without the item type.
        if (typeFlags == 8192) {
            out.put("of", "empty-sequence()");
        } else {
            out.put("of", itemType.getDisplayName() + ReadBuffer.symbol(typeFlags));
        }
        // The cast assumes the output is a NamedExplainOutput; only output named "JS" gets the
        // extra jsTest entry.
        if ("JS".equals(((NamedExplainOutput) out.output).name)) {
            ExplainOutput ir = out.output;
            out.put("jsTest", itemType.toJsExpression(getOperand().getStaticType(), 0));
        }
        getOperand().explain(out);
        out.end();
    }

    /**
     * Display flat version of expression
     */
    @Override
    public final String toString() {
        String ssl = ReadBuffer.symbol(typeFlags);
        return "(" + getOperand().toString() + " instance of " + itemType.toString()
                + ssl + ")";

    }

    /**
     * Display flat short version of expression
     */
    @Override
    public final String toShortString() {
        String ll = ReadBuffer.symbol(typeFlags);

        return getOperand().toShortString() + " instance of " + itemType.toString() + ll;
    }

    /**
     * Evaluate as a singleton item.
     * 
     * @param context the runtime evaluation context
     */

    @Override
    public final Item evaluateItem(CompileContext context) {
        return evaluate(context);
    }

    @Override
    public final int getArity() {
        return 1;
    }

    /**
     * Is this expression the same as another expression?
     */

    @Override
    public final boolean equals(Object o) {
        // Item types are compared by reference; the casts assume o is an InstanceOfExpr whenever
        // super.equals holds.
        return super.equals(o)
                && itemType == ((InstanceOfExpr) o).itemType
                    && typeFlags == ((InstanceOfExpr) o).typeFlags;
    }

    @Override
    public final int computeHashCode() {
        return super.computeHashCode() ^ itemType.hashCode() ^ typeFlags;
    }

    /**
     * Create a copy of this expression
     *
     * @param mapper used to copy the operand
     */

    @Override
    public final Expression3 copy(Mapper mapper) {
        Mapper dynview = mapper;
        // The copy rebuilds the type from the stored item type and flags, since the original
        // ExpressionContext is not kept.
        InstanceOfExpr exp =
                new InstanceOfExpr(getOperand().copy(dynview),
                        ExpressionContext.of(itemType, typeFlags));
        Copier.copyLocation(this, exp);
        return exp;
    }
}
