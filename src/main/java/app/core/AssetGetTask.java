/*
 * Runs an export against a server session. visit looks up an asset by namespace and name, fills
 * the evaluation context from its metadata, then fetches it with asset.get and passes it to an
 * ExportHandler, either streamed through AssetGetCallback or as metadata only. A named server task
 * frames the export: startServerTask opens it and keeps its id, reportProgress sends batched byte
 * counts and throttled unit counts, and endServerTask sends whatever is left. The task methods are
 * synchronized, so the counters stay consistent across callers, and all of them return at once
 * when no server task id was obtained.
 */
package app.core;

import arc.http.rest.RestClient;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

final class AssetGetTask implements ExportFilter, ByteProgress {
  private ServerSession2 owner;
  
  /**
   * Shared with AssetGetCallback, which reads options.file as the export target.
   */
  ExportOptions2 options;
  
  private LinkedList pending = new LinkedList();
  
  /**
   * The number sent as nb when the task begins; -1 means no nb element is sent.
   */
  private long taskId = -1L;
  
  /**
   * Bytes counted since the last byte report to the server; reset to zero after each batch report.
   */
  private long processed = 0L;
  
  /**
   * Id the server returned for the named task; while it is -1, endServerTask and reportProgress
   * send nothing.
   */
  private long serverTaskId = -1L;
  
  /**
   * Running total of units; the difference from lastUnits is what each units report and the end
   * request send.
   */
  private long totalUnits = 0L;
  
  private long lastUnits = 0L;
  
  /**
   * Time in milliseconds of the last units report; starting at zero lets the first units report go
   * out at once.
   */
  private long lastReport = 0L;
  
  public AssetGetTask(ServerSession2 server, ExportOptions2 options) {
    this.owner = server;
    this.options = options;
  }
  
  private synchronized void removeRequest(ServiceRequest destroyed) {
    this.pending.remove(destroyed);
  }
  
  @Override
  public final synchronized void startServerTask() {
    // A null name means no server task is opened: serverTaskId keeps -1, so the later progress and
    // end calls send nothing.
    if (this.options.name == null)
      return; 
    // With hasDate set, options.startTime becomes the nb value; without it taskId is -1 and the nb
    // element is left out.
    if (this.options.hasDate) {
      this.taskId = this.options.startTime;
    } else {
      this.taskId = -1L;
    } 
    StringXmlWriter request = new StringXmlWriter();
    request.add("name", null, this.options.name);
    if (this.taskId != -1L)
      request.add("nb", this.taskId); 
    if (this.options.countUnits)
      request.add("units-of-work", new String[] { "nb", Long.toString(this.options.unitsOfWork) }, "bytes"); 
    request.add("remove-after", this.options.removeAfter);
    ServiceRequest operation = new ServiceRequest(this.owner, "server.task.named.begin", request.toXmlString(), 0);
    try {
      // The reply's task element gives the id that every later request uses; the finally closes
      // the request even when execute throws.
      this.serverTaskId = operation.execute(null, null).getLongAt("task");
    } finally {
      operation.close();
    } 
  }
  
  @Override
  public final synchronized void endServerTask() {
    if (this.serverTaskId == -1L)
      return; 
    StringXmlWriter request = new StringXmlWriter();
    request.add("id", this.serverTaskId);
    // Sends the bytes below batchSize that were not yet reported, and the units counted since the
    // last units report, so nothing counted is left unsent.
    request.add("nb", this.processed);
    if (this.options.countUnits)
      request.add("units-of-work", new String[] { "nb", Long.toString(this.totalUnits - this.lastUnits) }, "bytes"); 
    ServiceRequest operation = new ServiceRequest(this.owner, "server.task.named.end", request.toXmlString(), 0);
    try {
      operation.execute(null, null);
    } finally {
      operation.close();
    } 
  }
  
  @Override
  public final synchronized void reportProgress(long deltaBytes, long deltaUnits) {
    if (this.serverTaskId == -1L)
      return; 
    // Bytes and units are handled in separate branches: units are counted only on a call that
    // brings no bytes.
    if (deltaBytes > 0L) {
      this.processed += deltaBytes;
      // Bytes are reported once they reach batchSize. For example, with batchSize 100, deltas of
      // 60 and then 50 give processed 110, which is sent as nb and then reset to 0.
      if (this.processed >= this.options.batchSize) {
        StringXmlWriter request = new StringXmlWriter();
        request.add("id", this.serverTaskId);
        request.add("nb", this.processed);
        ServiceRequest operation = new ServiceRequest(this.owner, "server.task.named.complete", request.toXmlString(), 0);
        try {
          operation.execute(null, null);
        } finally {
          operation.close();
        } 
        this.processed = 0L;
      } 
    } else if (this.options.countUnits && deltaUnits > 0L) {
      this.totalUnits += deltaUnits;
      long now = Calendar.getInstance().getTimeInMillis();
      // Unit reports are throttled to at most one per second; the new timestamp is read only after
      // the request returns.
      if (now - this.lastReport > 1000L) {
        StringXmlWriter request = new StringXmlWriter();
        request.add("id", this.serverTaskId);
        request.add("units-of-work", new String[] { "nb", Long.toString(this.totalUnits - this.lastUnits) }, "bytes");
        ServiceRequest operation = new ServiceRequest(this.owner, "server.task.named.complete", request.toXmlString(), 0);
        try {
          operation.execute(null, null);
        } finally {
          operation.close();
        } 
        this.lastReport = Calendar.getInstance().getTimeInMillis();
        // lastUnits moves only when a report is sent, so units counted during the quiet second go
        // into the next report.
        this.lastUnits = this.totalUnits;
      } 
    } 
  }
  
  @Override
  public final boolean matchesPath(String path) throws ExSyntaxError, XPath.ExInvalid {
    // Each call asks the server to describe the XSLT transform provider and returns true when one
    // of its profiles has an @name equal to path; a null reply or no profiles gives false.
    StringXmlWriter request = new StringXmlWriter();
    request.add("provider", null, "XSLT");
    ServiceRequest rpc = new ServiceRequest(this.owner, "asset.meta.transform.provider.describe", request.toXmlString(), 0);
    try {
    XmlElement reply;
    List m;
    if ((reply = rpc.execute(null, null)) != null && ReadBuffer.isNotEmpty(m = reply.selectNodes("provider/profile")))
	    for (XmlElement profile : (List<XmlElement>)m) {
      if (StringJoiner.equalsNullSafe(profile.selectValue("@name"), path))
        return true; 
    }  
    return false;
    } finally {
      rpc.close();
    }
  }
  
  @Override
  public final boolean visit(Condition condition, EvalContext2 context, RenderState state, ExportHandler handler) {
    try {
      // Only a resolved state triggers the metadata lookup; otherwise the context's current values
      // are used as they are.
      if (state.isResolved()) {
        boolean success = false;
        StringBuilder ref = new StringBuilder();
        // Builds the where clause. For example, label "ns" and path "it's" give namespace='ns' and
        // name='it\'s'.
        ref.append("namespace='" + quoteLiteral(context.label) + "' and name=");
        // For an expired state the name is matched ignoring case, and the server's spelling may
        // replace context.path below.
        if (state.isExpired()) {
          ref.append("ignore-case('" + quoteLiteral(context.path) + "')");
        } else {
          ref.append("'" + quoteLiteral(context.path) + "'");
        } 
        ref.append(" and asset has content");
        StringXmlWriter query = new StringXmlWriter();
        query.add("where", null, ref.toString());
        query.add("action", null, "get-meta");

        ServiceRequest request = new ServiceRequest(this.owner, "asset.query", query.toXmlString(), 0);
        try {
          XmlElement reply;
          // A reply with no asset, or with an asset that has no children, leaves success false, so
          // visit returns false.
          if ((reply = request.execute(null, null)) != null && reply.hasChildren()) {
            XmlElement meta;
            if ((meta = reply.findOrCreateNode("asset", false)) != null && meta.hasChildren()) {
              if (state.isExpired() && 
                !StringJoiner.equalsNullSafe(context.path, meta.selectValue("name"))) {
                // Adopts the stored name and path, so the later asset.get by path uses the
                // server's spelling.
                context.path = meta.selectValue("name");
                context.key = meta.selectValue("path");
              } 
              XmlElement m = meta.findOrCreateNode("meta", false);
              // The MIME type falls back to content/unknown when the asset has no type element.
              MimeTypeImpl type = new MimeTypeImpl(meta.getTextOrDefault("type", "content/unknown"));
              context.node = m;
              context.provider = type;
              context.source = MetadataFunctionProcessor.parseAsset(this.owner, null, meta.findOrCreateNode("content", false));
              success = true;
            } 
          } 
        } finally {
          request.close();
        } 
        if (!success)
          return false; 
      } 
      ResultHolder tracking = new ResultHolder();
      // A marked context exports with no stream and no metadata and reports success without asking
      // the server for content.
      if (context.marked) {
        handler.exportStream(null, this.options.file, null);
        return true;
      } 
      // A reference is exported as a symbolic link in place of content.
      if (context.reference != null)
        return handler.exportSymlink(this.options.file, context.reference); 
      StringXmlWriter request = new StringXmlWriter();
      // An offset above zero wins over the key. For example, offset 42 sends id 42, while offset 0
      // with key "a/b" sends "path=a/b".
      if (context.offset > 0L) {
        request.add("id", context.offset);
      } else if (StringJoiner.isNotEmpty(context.key)) {
        request.add("id", null, "path=" + context.key);
      } else {
        throw new Exception("ObjectRef must have id or path set");
      } 
      RestClient restClient;
      if ((restClient = condition.getRestClient()) != null) {
        String baseUrl = restClient.getBaseUrl();
        // Any profile other than "examplesoft" asks the server to transform the content.
        if (!StringJoiner.equalsNullSafe(baseUrl, "examplesoft")) {
          request.push("transform", (String[])null);
          request.add("profile", null, baseUrl);
          request.pop();
        } 
      } 
      ServiceRequest operation = new ServiceRequest(this.owner, "asset.get", request.toXmlString(), 0);
      try {
        try {
          RestClient client = condition.getRestClient();
          // Content is streamed only when the context has a source and the client is null or
          // auto-redirecting. A client that reads the response gets the metadata with no stream.
          // Any other case returns false without running the request.
          if (context.hasSource() && (client == null || client.isAutoRedirect())) {
            operation.execute(null, new AssetGetCallback(this, tracking, handler, context));
          } else if (client != null && client.isResponseRead()) {
            XmlElement reply = operation.execute(null, null);
            tracking.success = handler.exportStream(null, this.options.file, reply.findOrCreateNode("asset", false));
          } else {
            return false;
          } 
        } finally {
          // removeRequest runs before close, and both sit in finally blocks, so they also happen
          // when the request fails.
          removeRequest(operation);
        } 
      } catch (Throwable e) {
        tracking.success = false;
        throw e;
      } finally {
        operation.close();
      } 
      // Holds whatever AssetGetCallback or the metadata-only export recorded.
      return tracking.success;
    } catch (Throwable thrown) {
      // Rethrows any throwable unchanged, including checked ones that visit does not declare.
      throw rethrow(thrown);
    } 
  }

  // Escapes a value for use inside a single-quoted query literal.
  private static String quoteLiteral(String value) {
    if (value == null)
      return null;
    // Backslashes are doubled before quotes are escaped, so a'b becomes a\'b and the added
    // backslash is not doubled again.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable propagates as it is; the return type lets
    // callers write throw rethrow(e).
    throw (T) thrown;
  }
}
