package app.core;

import arc.exception.TransientFailure;
import arc.file.matching.ConsumerService;
import arc.mf.client.util.CsumMismatchException;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Imports entries into the server and reports the progress on a named server task.
 */
class ImportTask implements FileTaskListener, EntryHandler, FileMatcher {
    /**
     * The session is used for every server call this task makes, including the progress reports
     * sent from reportProgress.
     */
    public ImportTask(ServerSession2 h, ImportOptions o,
                      ResultSink aCollector, XmlNameStats aReporter) {
        connection = h;
        options = o;
        resultSink = aCollector;
        reporter = aReporter;
    }

    /**
     * Records a request as currently running.
     *
     * @param aRequest - The command that is now running.
     */
    private synchronized void addRun(ServiceRequest aRequest) {
        // pendingRuns holds a request only while it executes; both methods lock this object, as
        // the task reporting methods do.
        pendingRuns.add(aRequest);
    }

    /**
     * Removes a request from the list of currently running requests.
     *
     * @param aRequest - The command to be removed.
     */
    private synchronized void removeRun(ServiceRequest aRequest) {
        pendingRuns.remove(aRequest);
    }

    /**
     * Handles the initialization of work tracking and registers the named task with the server.
     *
     * @param aFile - The archive/directory/file being tracked.
     * @throws IOException
     */
    @Override
    public final synchronized void beginTask(File aFile) throws IOException {
        // Count the work up front if requested
        if (options.trackWork) {
            // Passing this makes accept run for each file, so with trackBytes set totalBytes is
            // summed here. This must happen before totalBytes is written into the task below; with
            // trackWork off, totalBytes stays 0.
            fileBytes = FileUtils.countRejected(aFile, this);
        } else {
            fileBytes = -1;
        }

        // Register the task with the server
        if (options.taskType != null) {
            String name = options.taskType;

            StringXmlWriter w = new StringXmlWriter();
            w.addElement("name", null, name);

            // -1 means no count was taken, so "nb" is left out of the request.
            if (fileBytes != -1)
                w.addLong("nb", fileBytes);
            if (options.trackBytes)
                w.addElement("units-of-work", new String[]{"nb", Long.toString(totalBytes)}, "bytes");

            // Skipped units always start at zero; later "complete" and "end" calls add to them.
            w.addElement("units-of-work",
                    new String[]{"nb", Long.toString(0)}, "skipped");

            // Period after which the server removes the task
            w.addLong("remove-after", options.removeAfter);

            // Execute the server command and keep the identifier of the created task.
            ServiceRequest run = new ServiceRequest(connection, "server.task.named.begin", w.toXmlString(), 0);
            // The request is closed even when execute throws. The exception then leaves beginTask
            // and taskId stays -1, so no later progress is sent.
            try {
                XmlElement e = run.execute(null, null);
                // taskId is set only when registration succeeds; endTask and reportProgress test
                // it against -1.
                taskId = e.getLongAt("task");
            } finally {
                run.close();
            }
        }
    }

    /**
     * Ends the named task on the server, reporting the work done since the last report.
     */
    @Override
    public final synchronized void endTask() {
        // Without a registered task nothing is sent. The counters are not reset here.
        if (taskId != -1) {
            StringXmlWriter w = new StringXmlWriter();
            w.addLong("id", taskId);
            // Only units not yet sent are reported here; earlier "complete" calls from
            // reportProgress sent the rest.
            w.addLong("nb", reportedUnits);

            // Add the amount of data we transferred since the last report
            if (options.trackBytes) {
                // For example, bytesDone 5000 with bytesReported 3000 sends 2000.
                w.addElement("units-of-work",
                        new String[]{"nb", Long.toString(bytesDone - bytesReported)}, "bytes");
            }

            // Next we report on any skipped items since the last report
            if (skippedUnits > 0)
                w.addElement("units-of-work",
                        new String[]{"nb", Long.toString(skippedUnits)}, "skipped");

            // Make the actual server call to update the task status
            ServiceRequest run = new ServiceRequest(connection, "server.task.named.end", w.toXmlString(), 0);
            try {
                run.execute(null, null);
            } finally {
                run.close();
            }
        }
    }

    /**
     * Updates the work tracking and reports the progress to the server task.
     *
     * @param aDone   - The number of completed work units (files) since the last update.
     * @param aSkipped    - The number skipped since the last update.
     * @param aBytesDone  - The number of bytes done since the last update.
     */
    @Override
    public final synchronized void reportProgress(long aDone, long aSkipped, long aBytesDone) {
        // The Task counters are updated whether or not a server task exists.
        if (aDone > 0) {
            Task.addWork(aDone);
        }

        // Add the amount of data we've done to the grand total.
        if (aBytesDone > 0) {
            bytesTotal += aBytesDone;
            // countEvent is given the running total, not the increment.
            Task.countEvent("bytes", bytesTotal);
        }

        if (aSkipped > 0) {
            skippedTotal += aSkipped;
            Task.countEvent("skipped", skippedTotal);
        }

        if (taskId != -1) {
            // No point continuing unless we actually have a task
            long doneTotal = reportedUnits += aDone;
            // This local hides the field skippedTotal updated above; here it counts the skipped
            // units pending since the last report.
            long skippedTotal = skippedUnits += aSkipped;

            // Without completed units the byte count is reported instead.
            if (aDone > 0) {
                // Once the report interval is reached (see options) then submit the task status
                if (doneTotal >= options.reportInterval) {
                    StringXmlWriter w = new StringXmlWriter();
                    w.addLong("id", taskId);
                    w.addLong("nb", doneTotal);

                    // We record anything that was skipped since the last report
                    if (skippedTotal > 0) {
                        w.addElement("units-of-work",
                                new String[]{"nb", Long.toString(skippedTotal)}, "skipped");
                    }

                    // Failures to update the server are ignored.
                    ServiceRequest run = new ServiceRequest(connection, "server.task.named.complete", w.toXmlString(), 0);
                    // Any Throwable is dropped and the counters below are still cleared, so those
                    // units are not sent again.
                    try {
                        run.execute(null, null);
                    } catch (Throwable ignored) {
                    } finally {
                        run.close();
                    }

                    // Clear the count of pending items.
                    reportedUnits = 0;
                    skippedUnits = 0;
                }
            } else if (options.trackBytes) {
                if (aBytesDone > 0) {
                    // Bytes passed in a call that also has completed units reach only bytesTotal,
                    // never bytesDone.
                    bytesDone += aBytesDone;

                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // We only send the byte count about once per second.
                    if ((currentTime - lastReportTime) > 1000) {
                        StringXmlWriter w = new StringXmlWriter();
                        w.addLong("id", taskId);
                        w.addElement("units-of-work",
                                new String[]{"nb", Long.toString(bytesDone - bytesReported)}, "bytes");

                        // Failures to update the server are ignored.
                        ServiceRequest run = new ServiceRequest(connection, "server.task.named.complete", w.toXmlString(), 0);
                        try {
                            run.execute(null, null);
                        } catch (Throwable ignored) {
                        } finally {
                            run.close();
                        }

                        // Store the actual total we've reported
                        lastReportTime = Calendar.getInstance().getTimeInMillis();
                        // bytesReported advances even when the call failed, so those bytes are not
                        // resent. The time is taken after the call, so the one-second gap counts
                        // from its end.
                        bytesReported = bytesDone;
                    }
                }
            }
        }
    }

    /**
     * Imports a single entry based on the configured options.
     *
     * @param aTask     - The current task for the entry.
     * @param target    - The path of the entry.
     * @param aState    - The state of the entry.
     * @param aSource   - The source of the entry content.
     * @return whether a request was executed for the entry.
     */
    @Override
    public final boolean handle(ArchiveTask aTask, String target, ArchiveState aState,
                               ArchiveSource aSource) throws
            TransientFailure, CsumMismatchException, XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
        ServiceRequest run;

        // This is cleared for entries that get no content ticket: namespaces, collection assets,
        // links, non-files and excluded symlinks.
        boolean includeAsset = true;
        ConsumerService filter = aTask.consumer;
        if (filter == null) {
            // Only an unnamed task with a negative size takes this branch; such an entry gets a
            // namespace or a collection asset instead of content.
            if (!aTask.isNamed() && aState.size < 0) {
                // A disabled entry returns before any request is made and is not passed to
                // resultSink.
                if (!aTask.enabled) {
                    return false;
                }
                if (StringJoiner.isNotEmpty(options.assetNamespace)) {
                    // Create an asset for the entry within the collection path.
                    String entryPath = FileUtils.normalizeSeparators(target);
                    String assetPath;
                    if (options != null && options.assetNamespace != null) {
                        // For entryPath "a/b" and assetNamespace "/coll", this gives "/coll/a/b".
                        assetPath = options.assetNamespace + "/" + entryPath;
                    } else {
                        assetPath = "/" + entryPath;
                    }
                    PathParts parts = PathUtil.split(assetPath, '/', true);
                    // An existing asset leaves run null, so the method returns false without a
                    // request.
                    if (AssetLookup.exists(connection, assetPath)) {
                        run = null;
                    } else {
                        StringXmlWriter w = new StringXmlWriter();
                        w.addElement("name", null, parts.name);
                        String namespace = options.namespace;
                        if (StringJoiner.isNotEmpty(namespace)) {
                            // The destination namespace is created when it is missing.
                            w.addElement("namespace", new String[]{"create", "true"}, namespace);
                        }
                        w.addElement("collection", new String[]{"unique-name-index", "true"}, "true");
                        w.addElement("pid", new String[]{"create", "true"}, "path=" + parts.parent);
                        run = new ServiceRequest(connection, "asset.create", w.toXmlString(), 0);
                    }
                } else {
                    // Create a namespace for the entry.
                    String entryPath = FileUtils.normalizeSeparators(target);
                    String namespacePath;
                    if (options != null && options.namespace != null) {
                        // For entryPath "a/b" and namespace "/ns", this gives "/ns/a/b".
                        namespacePath = options.namespace + "/" + entryPath;
                    } else {
                        namespacePath = "/" + entryPath;
                    }
                    StringXmlWriter w = new StringXmlWriter();
                    w.addElement("namespace", new String[]{"all", "true"}, namespacePath);
                    // An existing namespace gives no request, so the method returns false below.
                    run = AssetLookup.namespaceExists(connection, namespacePath) ? null
                            : new ServiceRequest(connection, "asset.namespace.create", w.toXmlString(), 0);
                }
                includeAsset = false;
            } else {
                String myDest = options.hasNameOverride() ?
                        PathUtil.withTrailingSeparator(target, "/") : target;

                // syncAsset may return null; that case is handled after this block.
                run = AssetSetCall.syncAsset(connection, aTask, options, myDest, aState, reporter);

                if (!aTask.isLink() && aTask.isFile()) {
                    // Symbolic links are skipped unless they are allowed.
                    String name = aState.name;
                    // aState.name is checked as a local path. A symlink that is not allowed still
                    // runs the request, only without content.
                    if (name != null && Files.isSymbolicLink(Paths.get(name)) && !options.allowSymlinks) {
                        includeAsset = false;
                    }
                } else {
                    // Links and non-file tasks are synced without content.
                    includeAsset = false;
                }
            }
        } else {
            // Filtered entries keep includeAsset true, so their request carries content.
            run = buildService(connection,
                    options, filter, target, aState);
        }

        // If there is no execution command available we will exit here.
        if (run == null) {
            // Even without a request, the resolved entries reach the sink when the task has a
            // destination.
            if (aTask.hasDestination() && resultSink != null)
                resultSink.accept(aTask.resolve(aSource.getFile(),
                        aSource.getEntries()));
            return false;
        }

        // The outer finally closes the request on every path, including a checksum mismatch.
        try {
            if (includeAsset) {
                // A single entry gives the path of the content.
                String archivePath = null;
                // With more or fewer than one entry, archivePath stays null.
                if (Utils.sizeOf((Collection) aSource.getEntries()) == 1) {
                    File file = (File) Utils.first(aSource.getEntries());
                    archivePath = FileUtils.getNormalizedPath(file);
                }

                // Add the content ticket to the execution command.
                NamedStream ticket = new ImportEntry(this,
                        aState.owner, null, archivePath,
                        aState.size, run.label, aSource);
                // The ticket list is created only when needed; tickets already on the request are
                // kept.
                if (run.inputTickets == null) {
                    run.inputTickets = new ArrayList<>();
                }
                run.inputTickets.add(ticket);
                // Falls back to the request label when the ticket has no description.
                if (ticket.description == null) {
                    ticket.description = run.label;
                }
            }

            // Keep track of the operations currently in progress.
            addRun(run);
            // The finally removes the request from pendingRuns even when execute throws.
            try {
                // The sink gets the entries only after execute returns, before any checksum check.
                XmlElement w = run.execute(null, null);

                // Pass the resolved entries on to the result sink.
                if (aTask.hasDestination() && resultSink != null)
                    resultSink.accept(aTask.resolve(aSource.getFile(),
                            aSource.getEntries()));

                // Verify the checksum of the uploaded content if requested.
                if (includeAsset && options.verifyChecksum) {
                    // The asset identifier is taken from the response.
                    long assetId = w.getLongOrDefault("id", -1);
                    // A reply without "id" uses the id of its version element.
                    if (assetId == -1) {
                        assetId = w.getLongAt("version/@id");
                    }

                    // The checksum of the source content.
                    long sourceCsum = aSource.getLength();

                    StringXmlWriter csumRequest = new StringXmlWriter();
                    csumRequest.addLong("id", assetId);
                    XmlElement csumResult = connection.execute("asset.check.sum.get",
                            csumRequest.toXmlString());

                    // Compare the server's checksum with the source checksum.
                    String csumText = csumResult.selectValue("csum");
                    // Without a "csum" value the comparison is skipped.
                    if (csumText != null) {
                        // The server value is hex, so "ff" gives 255; text that is not hex throws
                        // NumberFormatException.
                        long sourceServerCsum = Long.parseLong(csumText, 16);
                        if (sourceCsum != sourceServerCsum) {
                            // The sink has already received the entries by the time this is
                            // thrown.
                            throw new CsumMismatchException(assetId, sourceCsum, sourceServerCsum,
                                    new File(aState.name));
                        }
                    }
                }
            } finally {
                removeRun(run);
            }
        } finally {
            run.close();
        }

        // true means a request was executed, whether or not content was attached.
        return true;
    }

    // ========================================================================
    //  FileMatcher - Implementation
    // ========================================================================
    @Override
    public boolean accept(File aSource) {
        // Only files add to the total, each by its length.
        if (options.trackBytes && aSource.isFile()) {
            totalBytes = totalBytes + aSource.length();
        }
        // This always returns false; the call is used for its effect on totalBytes.
        return false;
    }

    /** The connection we'll use for importing. */
    private ServerSession2 connection;

    /** The import options. */
    ImportOptions options;

    /** The active list of in-progress (non-completed) requests. */
    private LinkedList pendingRuns = new LinkedList();

    /** The number of entries counted for this task, or -1 if not counted. */
    private long fileBytes = -1;

    /** The number of units we've actually completed/need to report. */
    private long reportedUnits = 0;
    /**
     * Skipped units not yet sent to the server task.
     */
    private long skippedUnits = 0;

    /** The identifier of the server task, or -1 if none was registered. */
    private long taskId = -1;

    /** The total bytes (used in work tracking) we'll need to transfer. */
    long totalBytes = 0;

    /** The current number of bytes we've done. */
    private long bytesDone = 0;

    /** The bytes reported so far, we check the difference to outline when we need to update. */
    private long bytesReported = 0;

    /** The timestamp for the last progress report. */
    private long lastReportTime = 0;

    /** The total bytes processed in this import session. */
    private long bytesTotal = 0;

    /** The total number of skipped units. */
    private long skippedTotal = 0;

    /** The statistics passed on to the asset requests. */
    private XmlNameStats reporter;

    /** The sink which receives the resolved entries. */
    private ResultSink resultSink = null;

	/**
	 * Without additions, service.args passes through unchanged. A service name of the form
	 * "variable:key" is replaced by that attribute, and a missing attribute fails the call.
	 */
	public static ServiceRequest buildService(
			ServerSession2 context, 
			ImportOptions importOptions, 
			ConsumerService service, 
			String text,
			ArchiveState archiveSubset) {
		try {
			String ns, name, extension;

			ns = service.args;
			if (service.additions != null && !service.additions.isEmpty()) {
				if (ns == null) {
					ns = "";
				}
				String host = importOptions.namespace;
				String service2 = importOptions.destination;
				String path = FileUtils.normalizeSeparators(text);
				String uri = PathUtil.join(host, path, "/");
				extension = FileUtils.getExtension(path);
				PathParts parts = PathUtil.split(uri, '/', true);
				name = service2;
				if (name == null) {
					name = parts.name;
				}
				// Wrapping args in a root element lets several top-level elements or plain text
				// parse as one document.
				ns = '<' + "args" + '>' + ns + "</args" + '>';
				XmlDoc nsDoc = new XmlDoc();
				nsDoc.parse(ns);
				XmlElement argsElem = nsDoc.root;
				
				for (ConsumerService.Addition rec : service.additions) {
					String field = rec.name;
					if (field.equals("root.namespace")) {
						rec.applyValue(argsElem, "namespace", host);
					}
					else if (field.equals("namespace")) {
						rec.applyValue(argsElem, "namespace", host);
					}
					else if (field.equals("name")) {
						rec.applyValue(argsElem, "name", name);
					}
					else if (field.equals("description")) {
						rec.applyValue(argsElem, "description", importOptions.label);
					}
					else if (field.equals("type")) {
						rec.applyValue(argsElem, "type", importOptions.prefix);
					}
					else if (field.equals("logical.type")) {
						rec.applyValue(argsElem, "lctype", archiveSubset.comment);
					}
					else if (field.equals("encapsulation.type")) {
						rec.applyValue(argsElem, "ctype", archiveSubset.owner);
					}
					else if (field.equals("extension")) {
						rec.applyValue(argsElem, "cext", extension);
					}
					else if (field.equals("model")) {
						rec.applyValue(argsElem, "model", importOptions.suffix);
					}
					else if (field.equals("geoshape")) {
						rec.applyValue(argsElem, "geoshape", importOptions.startReply);
					}
					else if (field.equals("meta")) {
						rec.applyValue(argsElem, null, importOptions.endReply);
					}
					else if (field.startsWith("variable:")) {
						// 9 is the length of "variable:".
						String key = field.substring(9);
						String value = importOptions.getAttribute(key);
						rec.applyValue(argsElem, key, value);
					}
				}
				
				boolean isFormatted = false;
				ns = argsElem.toXmlString(null, isFormatted, null);
			}
			
			/* get or build service name */
			
			String serviceName = service.serviceName;
			if (serviceName.startsWith("variable:")) {
				String key = serviceName.substring(9);
				serviceName = importOptions.getAttribute(key);
				if (serviceName == null) {
					throw new Exception("FCP: variable " + key + " has not been set. It is required for the service name.");
				}
			}
			
			return new ServiceRequest(context, serviceName, ns, 1);
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
