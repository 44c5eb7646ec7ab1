/*
 * Maps each item taken from a context to a lazily resolved cursor, using the spec's environment
 * and base URI and a forked context prepared once.
 */
package app.core;

public final class ModelBuilder implements ModelFactory {

    private ComponentSpec spec;
    private CompileContext builderContext;
    private Tracker recorder;

    public ModelBuilder(CompileContext context, ComponentSpec spec) {
        this.spec = spec;
        this.builderContext = context.fork();
        // The forked context receives this code first, then the tracker, which starts with a count
        // of one.
        this.builderContext.emit(171);
        this.recorder = new Tracker();
        this.recorder.count = 1;
        this.builderContext.emit(this.recorder);
    }

    @Override
    public final Cursor2 map(CompileContext context) {
        Item item = context.takeItem();
        // Overwritten on every call, so the tracker holds only the latest item.
        this.recorder.item = item;
        FrameContext frameContext = new FrameContext(item, this.spec.environment, this.spec.baseUri, this.builderContext);
        return Lazy.of(new Resolver(frameContext));
    }
}
