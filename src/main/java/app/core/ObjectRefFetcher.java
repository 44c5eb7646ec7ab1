/*
 * Runs one export through an ObjectRefCompiler on a server session. execute picks the filter that
 * receives each object, hands the compiler either the cursor or a single-entry cursor over its
 * root, and then shuts the compiler's executor down. It also registers itself as the compiler's
 * progress listener, so its atomic counters track callbacks from the run. inline, useLock and
 * lockLog are read only by execute, so they must be set before it is called.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.lock.MROWLock;
import arc.mail.MailReceiver;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicLong;

public final class ObjectRefFetcher implements ProgressListener, PingOperation {
  private ObjectRefCompiler compiler;

  private ExportOptions2 options;
  
  /**
   * When null, execute processes only compiler.root as a single entry.
   */
  public EntryCursor receiverSource;
  
  public boolean inline;
  
  public boolean useLock;
  
  public PrintStream lockLog;
  
  public AtomicLong startCount;
  
  public AtomicLong successCount;
  
  private AtomicLong errorCount;
  
  private AtomicLong byteCount;
  
  public ObjectRefFetcher(ObjectRefCompiler compiler, ExportOptions2 options, EntryCursor entryCursor) {
    this.startCount = new AtomicLong();
    this.successCount = new AtomicLong();
    this.errorCount = new AtomicLong();
    this.byteCount = new AtomicLong();
    this.compiler = compiler;
    this.options = options;
    this.receiverSource = entryCursor;
    this.inline = false;
    this.useLock = false;
    this.lockLog = null;
  }
  
  @Override
  public final void onStart() {
    this.successCount.incrementAndGet();
  }
  
  @Override
  public final void onBytes(long size) {
    this.byteCount.addAndGet(size);
  }
  
  @Override
  public final void onFinish() {
    this.startCount.incrementAndGet();
  }
  
  @Override
  public final void onFailure() {
    this.errorCount.incrementAndGet();
  }
  
  @Override
  public final Object execute(ServerSession2 session) {
    // In inline mode a MailReceiver is the filter and its message count is the result. Otherwise
    // an AssetGetTask is both the filter and the compiler's lifecycle, which stays null in inline
    // mode.
    ExportFilter filter = null;
    MailReceiver requestMonitor = null;
    ByteProgress progressMonitor = null;
    if (this.inline) {
      requestMonitor = new MailReceiver();
      filter = requestMonitor;
    } else {
      filter = (ExportFilter)(progressMonitor = new AssetGetTask(session, this.options));
      // Start time and unit count are read from the cursor only when one is present.
      if (this.receiverSource != null && this.options.hasDate && StringJoiner.isNotEmpty(this.options.name)) {
        // Start time and unit count are taken from the cursor, if there is one, only when a named,
        // dated task will report them.
        this.options.startTime = this.receiverSource.totalSize();
        if (this.options.countUnits)
          this.options.unitsOfWork = this.receiverSource.getMark(); 
      } 
    } 
    if (this.useLock)
      filter = new MROWLock.Request(this.lockLog, filter); 
    this.compiler.lifecycle = progressMonitor;
    this.compiler.onByteProgress(this);
    if (this.receiverSource == null) {
      this.compiler.process(new SingleEntryCursor(this.compiler.root), filter, this.options.flag, this.options.includeContent);
    } else {
      this.compiler.process(this.receiverSource, filter, this.options.flag, this.options.includeContent);
    } 
    // The executor is shut down only after process returns.
    this.compiler.shutdownExecutor();
    if (requestMonitor != null)
      return requestMonitor.getMessageCount(); 
    return this.compiler.completedCount;
  }
}
