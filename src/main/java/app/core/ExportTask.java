/*
 * Captures every argument of one export step at construction. It replays them to
 * ObjectRefCompiler.runStepFor when executed, so the step can run later through Task2, for example
 * from TaskConsumer.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class ExportTask implements Task2 {
    
    private ObjectRefCompiler exporter;
    private Condition construct;
    private EvalContext2 entry;
    private ExportFilter filter;
    private ByteProgress reporter;
    private RenderState context;
    private boolean overwrite;
    private boolean logErrors;

    public ExportTask(ObjectRefCompiler exporter, Condition construct, RenderState context, EvalContext2 entry, ExportFilter filter, 
            ByteProgress reporter, boolean overwrite, boolean logErrors) {
        this.exporter = exporter;
        this.construct = construct;
        this.entry = entry;
        this.filter = filter;
        this.reporter = reporter;
        this.context = context;
        this.overwrite = overwrite;
        this.logErrors = logErrors;
    }

    /* (non-Javadoc)
     * @see app.core.Task2#execute()
     */
    @Override
    public void execute() {
            // Uses the stored values unchanged, so each call runs the step with the same
            // construct, entry, filter, reporter and flags.
            ObjectRefCompiler.runStepFor(exporter, construct, context, entry, filter, reporter, overwrite, logErrors);
    }

}
