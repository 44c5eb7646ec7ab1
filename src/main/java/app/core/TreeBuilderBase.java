/*
 * Base for tree builders, holding the execution context, its configuration and name pool, a system
 * id and an optional receiver node. The context constructor or setContext must run before
 * startBuilding when timing is on, since the timing messages go to the configuration's diagnostic
 * output. The started flag pairs startBuilding with finishBuilding, so a repeated start or finish
 * without its partner does no timing work.
 */
package app.core;

import net.sf.saxon.om.NamePool;

public abstract class TreeBuilderBase implements OutputSink2 {


    protected Configuration2 treeInfo;
    protected NamePool namePool;
    protected String systemIdValue;
    private String baseName;
    protected NodeInfo receiver;
    protected boolean typeAnnotations = false;
    private boolean enabled = true;
    protected boolean expanded = false;
    private boolean timing = false;
    private boolean started = false;
    private long startTime;
    protected ExecutionContext context;

    @Override
    public void setContext(ExecutionContext context) {
        this.context = context;
        this.treeInfo = context.configuration;
        // ORing keeps a true value set earlier by setTypeAnnotations instead of letting the
        // configuration clear it.
        typeAnnotations = typeAnnotations || this.treeInfo.options.isTypeAnnotations();
        this.namePool = this.treeInfo.namePool;
    }

    @Override
    public ExecutionContext getContext() {
        return context;
    }
    
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setSystemId(String systemId) {
        this.systemIdValue = systemId;
    }
    
    public final void setBaseName(String baseName) {
        this.baseName = baseName;
    }
    
    public final String getBaseName() {
        return this.baseName;
    }
    
    public final void setTypeAnnotations(boolean typeAnnotations) {
        this.typeAnnotations = typeAnnotations;
    }
    
    public final void setTiming(boolean timing) {
        this.timing = timing;
    }
    
    @Override
    public void startBuilding() {
        if (timing && !started) {
            treeInfo.getDiagnosticOutput().println("Building tree for " + getSystemId() + " using " + getClass());
            startTime = System.nanoTime();
        }
        started = true;
    }
    
    @Override
    public void finishBuilding() {
        if (timing && started) {
            long endTime = System.nanoTime();
            treeInfo.getDiagnosticOutput().println("Tree built in " + TimeFormatter.format((endTime - startTime)));
            // With timing on, a MutableTree receiver is compacted after the timing message, and
            // startTime moves to the end time.
            if (receiver instanceof MutableTree) {
                ((MutableTree)receiver).compact();
            }
            startTime = endTime;
        }
        started = false;
    }
    
    public NodeInfo getReceiver() {
        return receiver;
    }

    @Override
    public String getSystemId() {
        return systemIdValue;
    }
    
    public void reset() {
        // The context, configuration, name pool and enabled flag survive a reset; only per-build
        // state is cleared.
        systemIdValue = null;
        baseName = null;
        receiver = null;
        typeAnnotations = false;
        expanded = false;
        timing = false;
        started = false;
    }
    
    public TreeBuilderBase() {
    }
    
    public TreeBuilderBase(ExecutionContext context) {
        this.context = context;
        this.treeInfo = context.configuration;
        // Unlike setContext, this takes the type annotation setting from the configuration alone.
        typeAnnotations = this.treeInfo.options.isTypeAnnotations();
        this.namePool = this.treeInfo.namePool;
    }


}
