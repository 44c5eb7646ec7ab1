/*
 * Measures, on first request, how many items a compiled component yields for one context, and then
 * reuses that count.
 */
package app.core;

final class LengthCalculator implements CountableIterator {

    private SchemaCompiler compiler;
    private CompileContext context;
    /**
     * Minus one marks a count that is not yet known.
     */
    private int length;

    LengthCalculator(SchemaCompiler compiler, CompileContext context) {
        this.compiler = compiler;
        this.context = context;
        this.length = -1;
    }

    @Override
    public final int getLength() {
        // the length is computed once and cached
        if(this.length>=0) {
            return this.length;
        }
        Binding[] bindings = SchemaCompiler.getBindings(this.compiler, this.context);
        Frame frame = this.context.getFrame();
        Node node = this.context.getNode();
        // The node must carry the context's frame before the cursor is built from it.
        node.frame = frame;
        Cursor2 cursor = SchemaCompiler.createCursor(this.compiler, this.context, bindings, node);
        // The environment comes from the compiler's first spec, resolved against the bindings.
        return this.length = Measure.measure(new SizeRequest(cursor, SchemaCompiler.resolveEnvironment(this.compiler.specs[0].environment, bindings), null));
    }
}
