package app.core;

/**
 * not( expr ): holds when the grouped expression does not.
 */
public final class GroupExpression implements Expression2 {
    public Expression2 expression;

    public GroupExpression(Expression2 expression) {
        this.expression = expression;
    }

    @Override
    public final boolean evaluate(XmlElement node, int position) {
        return !expression.evaluate(node, position);
    }

    @Override
    public final boolean isPositional() {
        return expression.isPositional();
    }
}
