/*
 * Streams the content of one asset.get reply into the export handler. ServiceRequest.execute
 * passes generate the reply's element and its content stream. The outcome lands in the shared
 * ResultHolder, which AssetGetTask.visit returns once the request has ended.
 */
package app.core;

import arc.xml.XmlDoc;

import java.io.IOException;

final class AssetGetCallback extends GeneratedOutput {
  private ResultHolder result;
  
  private ExportHandler fileHandler;
  
  private EvalContext2 context;
  
  private AssetGetTask task;
  
  AssetGetCallback(AssetGetTask task, ResultHolder result, ExportHandler fileHandler, EvalContext2 context) {
    this.task = task;
    this.result = result;
    this.fileHandler = fileHandler;
    this.context = context;
  }
  
  @Override
  public final void generate(XmlElement meta, SeekableInputStream in) throws XmlDoc.ExInvalidPathSyntax, IOException {
    boolean success = this.fileHandler.exportStream(in, this.task.options.file, meta.findOrCreateNode("asset", false));
    this.result.success = success;
  }
}
