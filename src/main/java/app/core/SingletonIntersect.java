package app.core;

/**
 * Intersects the nodes of the right operand with the single node
 * yielded by the left operand.
 */
public final
class SingletonIntersect extends BinaryExpr
{
	public SingletonIntersect
	(Expression3 left, int operator, Expression3 right) {
		super(left, operator, right);
	}


	@Override
	public final Expression3 normalize() { return this; }
	@Override
	public final Expression3 reduce(Context cc, Scope s) { return this; }


	@Override
	public final Expression3 transform(Mapper fn) {
		SingletonIntersect copy;

		copy = new SingletonIntersect
		(left().transform(fn), operator, right().transform(fn));
		// Keeps this node's attributes on the transformed copy.
		Copier.copyAttributes(this, copy);

		return copy;
	}

	@Override
	public final Cursor2
	enumerate(CompileContext cc) {
		NodeInfo singularity;

		singularity = (NodeInfo) left().evaluateSingle(cc);
		// A null left node yields an empty result without evaluating the right operand.
		if (singularity == null)
			return EmptySet.instance();

		Cursor2 enumeration = right().enumerate(cc);
		NodeInfo cursor;

		while ((cursor = (NodeInfo) enumeration.next()) != null)
		{
			// Equality, not identity, decides the match; the left node is yielded once, however
			// often it recurs on the right.
			if (cursor.equals(singularity))
				return Lazy.of(singularity);
		}

		return EmptySet.instance();
	}


	@Override
	public final boolean
	matches(CompileContext cc) {
		NodeInfo singularity;

		singularity = (NodeInfo) left().evaluateSingle(cc);

		// Short-circuit: the right operand is only enumerated when the left yields a node.
		return
			singularity != null
			&& contains(right().enumerate(cc), singularity);
	}


	/**
	 * Returns true if the enumeration yields the given node,
	 * closing the enumeration on a match.
	 */
	public static boolean contains(Cursor2 enumeration, NodeInfo singularity)
	{
		NodeInfo cursor;

		while ((cursor = (NodeInfo) enumeration.next()) != null)
		{
			if (cursor.equals(singularity))
			{
				// The scan stops before the end, so the enumeration is closed here.
				enumeration.close();
				return true;
			}
		}

		return false;
	}


	@Override
	public final String describe() { return "singleton-intersect"; }


	@Override
	protected final String getTypeName() { return "among"; }
	@Override
	protected final String getSymbol() { return "among"; }
}
