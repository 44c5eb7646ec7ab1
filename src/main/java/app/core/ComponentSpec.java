/*
 * Holds the settings for one schema component: up to three selectors built from attribute, element
 * and type expressions, plus base URI, environment, source name, flags, resolution state, the
 * component and its dependencies. Selectors are created only by the bind methods, so each getter
 * returns null until the matching bind has run.
 */
package app.core;

import java.util.Set;

import net.sf.saxon.type.SchemaComponent;

public final class ComponentSpec {

    public SchemaCompiler compiler;
    public MessageHolder messageHolder;
    Selector attributeSelector;
    Selector elementSelector;
    public Selector typeSelector;
    public String baseUri;
    public Environment environment;
    public String sourceName;
    public int flags;
    public boolean resolved;
    public SchemaComponent component;
    public Set dependencies;

    public ComponentSpec(SchemaCompiler compiler) {
        this.attributeSelector = null;
        this.elementSelector = null;
        this.typeSelector = null;
        this.baseUri = null;
        this.environment = null;
        this.sourceName = null;
        this.compiler = compiler;
    }

    /**
     * Any of the three expressions may be null; only non-null ones are bound, leaving the other
     * selectors null. The base URI, environment and source name are assigned after binding.
     */
    public ComponentSpec(SchemaCompiler compiler, Expression3 attributeExpr, Expression3 elementExpr, Expression3 typeExpr, String baseUri, Environment environment, String sourceName) {
        this.attributeSelector = null;
        this.elementSelector = null;
        this.typeSelector = null;
        this.baseUri = null;
        this.environment = null;
        this.sourceName = null;
        this.compiler = compiler;
        if(attributeExpr!=null) {
            this.bindAttribute(compiler, attributeExpr);
        }
        if(elementExpr!=null) {
            this.bindElement(compiler, elementExpr);
        }
        if(typeExpr!=null) {
            this.bindType(compiler, typeExpr);
        }
        this.baseUri = baseUri;
        this.environment = environment;
        this.sourceName = sourceName;
    }

    public final void bindAttribute(SchemaCompiler compiler, Expression3 expression) {
        // Attribute and element selectors both take node arguments.
        this.attributeSelector = new Selector(compiler, expression, ArgumentType.NODE);
    }

    public final void bindElement(SchemaCompiler compiler, Expression3 expression) {
        this.elementSelector = new Selector(compiler, expression, ArgumentType.NODE);
    }

    public final void bindType(SchemaCompiler compiler, Expression3 expression) {
        // Unlike the other two, the type selector is built with the compiler's type context.
        this.typeSelector = new Selector(compiler, expression, SchemaCompiler.TYPE_CONTEXT);
    }

    /**
     * A null expression passes through as null, so optional expressions can be mapped without a
     * check by the caller.
     */
    static Expression3 applyVisitor(Expression3 expression, Mapper mapper) {
        if(expression==null) {
            return null;
        }
        return expression.accept(mapper);
    }

    public final void finish() {
    }

    public final Expression3 getAttributeExpr() {
        // Yields the expression held by the attribute selector, or null when none was bound.
        if(this.attributeSelector==null) {
            return null;
        }
        Selector selector = this.attributeSelector;
        return selector.expression;
    }

    public final Expression3 getElementExpr() {
        // Yields null when no element expression was bound.
        if(this.elementSelector==null) {
            return null;
        }
        Selector selector = this.elementSelector;
        return selector.expression;
    }
}
