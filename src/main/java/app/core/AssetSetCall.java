/*
 * Decides whether one archive entry's asset must be written to the server, and builds the call
 * that writes it. syncAsset first asks asset.content.state for the remote asset's state and
 * returns null when the remote content already matches. Otherwise it merges the entry's overrides
 * and metadata into a copy of the import options, and buildAssetRequest writes either an
 * asset.create or an asset.set request. Before building, a data store name is resolved through one
 * of two static caches, which refill from the server when an entry expires. When the request runs,
 * execute tells the statistics callback whether the asset was created, changed or left as it was.
 */
package app.core;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service request for creating or updating an asset.
 *
 * <p>Caches namespace store and collection store lookups for repeated
 * asset creation within the same namespace/collection context.</p>
 */
public final class AssetSetCall extends ServiceRequest {

    /**
     * True when the request is an asset.create; execute uses it to call recordOpen instead of
     * reading the changed flag from an asset.set reply.
     */
    private boolean created;
    /**
     * Statistics callback; may be null, in which case execute reports nothing.
     */
    private XmlNameStats callback;

    //
    // Namespace-to-store and collection-to-store caches
    //
    private static Map namespaceStoreCache = new ConcurrentHashMap();
    /**
     * Both store caches are static, so all sessions and threads share their entries, and the key
     * is only a namespace path or collection key. Values are XmlEscaper entries tested with
     * isExpired, and ConcurrentHashMap lets lookups and evictExpired run from several threads at
     * once.
     */
    private static Map collectionStoreCache = new ConcurrentHashMap();


   /**
    * Private: instances come only from buildAssetRequest, which passes create true for
    * asset.create and false for asset.set.
    */
   private AssetSetCall(ServerSession2 session, String service, String args, int opts, boolean create, XmlNameStats cb) {
        super(session, service, args, opts);
        this.created = create;
        this.callback = cb;
    }


      // ================================================================
      // Public API
      // ================================================================

    /**
     * Execute the service call and report the outcome to the callback.
     *
     * @return The service response
     */
    @Override
    public final XmlElement execute(List pendingRequests, OutputSink output) {
        // The server call runs first, so if it throws, the callback is told nothing for this
        // request.
        XmlElement response = super.execute(pendingRequests, output);

        if (callback != null) {
            // A create counts as opened; an update reads version/@changed-or-created from the
            // reply through the strict getBooleanOrThrow, so asset.set replies are expected to
            // carry that attribute.
            if (created) {
                //
                // New asset creation
                //
                callback.recordOpen();
            } else {
                //
                // Existing asset update
                //
                boolean changed = response.getBooleanOrThrow("version/@changed-or-created");

                // A true flag goes to recordNode; false means the server left the asset as it was
                // and goes to recordCharacter, the same count syncAsset uses for entries it skips.
                if (changed) {
                    callback.recordNode();
                } else {
                    callback.recordCharacter();
                }
            }
        }

        return response;
    }


    /**
     * Create a service request to sync (create or update) an asset.
     *
     * <p>Compares the entry against the existing asset state to determine
     * whether to create a new asset or update an existing one, and merges
     * the entry's metadata into the options as appropriate.</p>
     *
     * @param session Server session for API calls
     * @param task Archive entry task
     * @param cliOptions Import options
     * @param path Local file system path
     * @param assetState Archive asset state
     * @param callback Statistics callback
     * @return Service request, or null if no sync needed
     */
    public static ServiceRequest syncAsset(ServerSession2 session, ArchiveTask task, ImportOptions cliOptions,
                                           String path, ArchiveState assetState, XmlNameStats callback)
            throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError,
                   XPath.ExInvalid, IOException {

        //
        // Determine target identifier
        //
        String assetIdentifier = StringJoiner.isNotEmpty(assetState.label) ? assetState.label : path;
        // The remote asset is looked up by the entry's label when it has one, else by its local
        // path. A null cliOptions is replaced by default options here and again for the merge
        // below, so null is never dereferenced.
        Span remoteState = queryAssetState(session, assetIdentifier, cliOptions == null ? new ImportOptions() : cliOptions);

        //
        // Determine if sync is needed
        //
        boolean needsSync = remoteState == null || !remoteState.active
                         || !(remoteState.end == 0 && assetState.size == 0)
                            && (remoteState.end != assetState.size
                                || assetState.chunkProcessor == null
                                || assetState.chunkProcessor.skip(remoteState.end) != remoteState.start);

        // Because && binds tighter than ||, sync is needed when the asset is absent or inactive,
        // or when the sizes are not both zero and one of these holds: the remote end differs from
        // the entry size, there is no chunk processor, or skipping to the remote end does not give
        // the remote start. Example: an active remote with end 0 and an entry of size 0 is
        // skipped; an active remote with end 10 against size 12 syncs.
        if (!needsSync) {
            if (callback != null) {
                // A skipped entry still counts through recordCharacter, and the null return tells
                // the caller there is no request to run.
                callback.recordCharacter();
            }
            return null;
        }
        // An empty entry that still needs sync is recorded as an error but is not dropped; the
        // request is still built below.
        if (assetState.size == 0 && callback != null) {
            callback.recordError();
        }

        //
        // Merge options from multiple sources
        //
        ImportOptions mergedOptions = cliOptions == null ? new ImportOptions() : cliOptions;

        // A copy is made only when the entry carries an override; with no label, description,
        // licences, start reply or metadata nodes, mergedOptions stays the caller's object or the
        // default one.
        if (task.metadata != null || assetState != null) {
            //
            // Check if we need to copy options (avoid mutating input)
            //
            boolean needsCopy = Utils.isNotEmpty(assetState.metaNodes) || assetState.startReply != null
                             || Utils.isNotEmpty(assetState.licences) || StringJoiner.isNotBlank(assetState.label)
                             || StringJoiner.isNotBlank(assetState.description);

            if (needsCopy) {
                //
                // Deep copy options and merge metadata
                //
                ImportOptions merged = new ImportOptions();

                // Fields are copied one by one into a fresh ImportOptions so the overrides below
                // leave the caller's options as they were. Any field not listed here keeps the
                // value new ImportOptions gives it. filters, sources and startReply are assigned
                // as the same objects, so only the reply and the attributes map get new
                // containers.
                merged.size = mergedOptions.size;
                merged.id = mergedOptions.id;
                merged.assetNamespace = mergedOptions.assetNamespace;
                merged.destination = mergedOptions.destination;
                merged.namespace = mergedOptions.namespace;
                merged.rootPath = mergedOptions.rootPath;
                merged.skipExisting = mergedOptions.skipExisting;
                merged.prefix = mergedOptions.prefix;
                merged.suffix = mergedOptions.suffix;
                merged.label = mergedOptions.label;
                merged.startReply = mergedOptions.startReply;

                //
                // Copy end reply with deep clone
                //
                merged.setReply(mergedOptions.endReply == null ? null : mergedOptions.endReply.copy(), mergedOptions.useReply);
                merged.recursive = mergedOptions.recursive;
                merged.preserveTimes = mergedOptions.preserveTimes;
                merged.flatten = mergedOptions.flatten;
                merged.fastMode = mergedOptions.fastMode;
                merged.lastName = mergedOptions.lastName;
                merged.filters = mergedOptions.filters;
                merged.ignoreCase = mergedOptions.ignoreCase;
                merged.createNamespaces = mergedOptions.createNamespaces;
                merged.createAssets = mergedOptions.createAssets;
                merged.useCache = mergedOptions.useCache;
                merged.sources = mergedOptions.sources;
                merged.nameFromPath = mergedOptions.nameFromPath;

                //
                // Copy attributes map
                //
                if (mergedOptions.attributes != null) {
                    // The attributes map is copied so later changes to the merged map do not reach
                    // the caller's map.
                    merged.attributes = new HashMap<>(mergedOptions.attributes);
                }
                merged.verifyChecksum = mergedOptions.verifyChecksum;
                merged.allowSymlinks = mergedOptions.allowSymlinks;
                // From here on mergedOptions is the copy. The remote lookup above already ran with
                // the unmerged options, so these overrides only shape the request built below.
                mergedOptions = merged;

                //
                // Apply asset state overrides
                //
                if (assetState.startReply != null) {
                    mergedOptions.startReply = assetState.startReply;
                }
                // The entry's label becomes the destination, which buildAssetRequest uses as the
                // asset name and, for updates with a destination, as the last path segment.
                if (StringJoiner.isNotBlank(assetState.label)) {
                    mergedOptions.destination = assetState.label;
                }
                if (StringJoiner.isNotBlank(assetState.description)) {
                    // skipExisting is taken from the entry only together with a description. With
                    // it true, buildAssetRequest keeps the whole relative path under this root;
                    // otherwise it uses the destination or the last path segment.
                    mergedOptions.rootPath = assetState.description;
                    mergedOptions.skipExisting = assetState.skipExisting;
                }
                if (Utils.isNotEmpty(assetState.licences)) {
                    // Entry licences replace the options' sources list rather than adding to it;
                    // that list becomes the licences element of the request.
                    mergedOptions.sources = assetState.licences;
                }

                //
                // Merge metadata nodes from the entry and the options
                //
                if (task.metadata == null || !task.metadata.failFast || !Utils.isNotEmpty(assetState.metaNodes)) {
                    // Plain append mode, used unless the task metadata sets failFast and the entry
                    // has metadata nodes. Entry nodes go after any nodes already in the options'
                    // reply; with no reply, a new meta element is set, keeping the useReply flag.
                    if (Utils.isNotEmpty(assetState.metaNodes)) {
                        XmlElement metaReply = mergedOptions.endReply;

                        if (metaReply == null) {
                            metaReply = new XmlElement("meta");
                            mergedOptions.setReply(metaReply, mergedOptions.useReply);
                        }
                        metaReply.addChildren(assetState.metaNodes);
                    }
                } else {
                    //
                    // Controlled merge: 1 merges into an existing node, 3 replaces it,
                    // 2 keeps the node as it is and adds it last
                    //
                    XmlElement cliMetaReply = mergedOptions.endReply;
                    // The controlled merge fills a fresh meta element and only reads the old
                    // reply, held in cliMetaReply. The order is: entry nodes first, then options
                    // nodes merged over them, then keep-mode entry nodes last.
                    XmlElement targetMeta = new XmlElement("meta");
                    mergedOptions.setReply(targetMeta, mergedOptions.useReply);

                    //
                    // Apply entry metadata first
                    //
                    Iterator metaIter = assetState.metaNodes.iterator();

                    while (metaIter.hasNext()) {
                        XmlElement node = (XmlElement)metaIter.next();
                        int mergeOp = node.getMergeControl();

                        // Keep-mode (2) entry nodes are skipped here and added in the last loop. A
                        // null result from findOrCreateNode(name, false) is treated as not found,
                        // so the first node of a name is added whatever its op. A later node whose
                        // op is neither 1 nor 3 is not added.
                        if (mergeOp != 2) {
                            XmlElement existing = targetMeta.findOrCreateNode(node.localName, false);

                            if (existing == null) {
                                targetMeta.addChild(node);
                            } else if (mergeOp == 1) {
                                existing.mergeFromControlled(node);
                            } else if (mergeOp == 3) {
                                // Replace mode removes every child with the same local name before
                                // adding the node, so two existing "a" nodes and a replacing "a"
                                // leave one "a"; a null list means nothing to remove.
                                List toRemove = targetMeta.selectNodeList(node.localName);

                                if (toRemove != null) {
                                    Iterator removeIter = toRemove.iterator();

                                    while (removeIter.hasNext()) {
                                        targetMeta.removeChild((XmlElement)removeIter.next());
                                    }
                                }
                                targetMeta.addChild(node);
                            }
                        }
                    }

                    //
                    // Apply the options' metadata second
                    //
                    if (cliMetaReply != null && cliMetaReply.children != null) {
                        // Options metadata comes second, so op 1 merges into the node the entry
                        // placed and op 3 overrides it, while op 2 adds a second node of that
                        // name. A node with no match is added whatever its op.
                        Iterator cliIter = cliMetaReply.children.iterator();

                        while (cliIter.hasNext()) {
                            XmlElement node = (XmlElement)cliIter.next();
                            String nodeName = node.localName;

                            XmlElement existing = targetMeta.findOrCreateNode(nodeName, false);

                            if (existing == null) {
                                targetMeta.addChild(node);
                            } else {
                                int mergeOp = node.getMergeControl();

                                if (mergeOp == 1) {
                                    existing.mergeFromControlled(node);
                                } else if (mergeOp == 2) {
                                    targetMeta.addChild(node);
                                } else if (mergeOp == 3) {
                                    List toRemove = targetMeta.selectNodeList(node.localName);

                                    if (toRemove != null) {
                                        Iterator removeIter = toRemove.iterator();

                                        while (removeIter.hasNext()) {
                                            targetMeta.removeChild((XmlElement)removeIter.next());
                                        }
                                    }
                                    targetMeta.addChild(node);
                                }
                            }
                        }
                    }

                    //
                    // Apply keep-mode nodes last
                    //
                    Iterator keepIter = assetState.metaNodes.iterator();

                    // Keep-mode entry nodes are appended after everything else, so they follow any
                    // same-named node built above and are never merged into or removed.
                    while (keepIter.hasNext()) {
                        XmlElement node = (XmlElement)keepIter.next();

                        if (node.getMergeControl() == 2) {
                            targetMeta.addChild(node);
                        }
                    }
                }
            }

            //
            // Remove merge control markers from outgoing metadata
            //
            if (mergedOptions != null && mergedOptions.endReply != null) {
                // Merge control markers only steer the merge and are stripped before the reply
                // goes into the request. This also runs when no copy was made, and then acts on
                // the caller's reply object.
                mergedOptions.endReply.removeMergeControl();
            }
        }

        //
        // Build service request
        //
        boolean shouldCreate = remoteState == null || !remoteState.active;
        // An asset is created only when the lookup found none or found it inactive;
        // buildAssetRequest still turns this into an update when options carry an asset id.
        boolean hasChunks = task.isDescribed();
        boolean hasCustomDest = task.hasDestination();

        // isDescribed and hasDestination are passed by position as hasRemote and saveChecksum. The
        // first sends the content by reference as a file: URL; the second enables the content
        // attributes and opts value 1.
        return buildAssetRequest(session, mergedOptions, path, shouldCreate, hasChunks, hasCustomDest, assetState, callback);
    }



    // ================================================================
    // Query Methods
    // ================================================================

    /**
     * Query the current state of an asset.
     */
    private static Span queryAssetState(ServerSession2 session, String path, ImportOptions options)
            throws TransientFailure, ExSyntaxError, XPath.ExInvalid {

        //
        // Build asset path
        //
        String assetPath = FileUtils.normalizeSeparators(path);
        // Separators are normalized, and "/" is trimmed when the name is overridden, before the
        // namespace is joined in front.
        if (options.hasNameOverride()) {
            assetPath = PathUtil.trim(assetPath, "/");
        }

        //
        // Prepend namespace
        //
        String ns = StringJoiner.isNotEmpty(options.assetNamespace) ? options.assetNamespace : options.resolveName();
        // assetNamespace takes precedence over resolveName(), so with a collection namespace the
        // asset is looked up under the collection path.
        assetPath = PathUtil.join(ns, assetPath, "/");

        //
        // Apply destination override
        //
        if (options.destination != null) {
            // A destination replaces only the last segment: the path is split into parent and
            // name, and the destination is joined to the parent with "/".
            PathParts parts = PathUtil.split(assetPath, '/', true);
            assetPath = PathUtil.join(parts.parent, options.destination, "/");
        }

        //
        // Build query
        //
        StringXmlWriter writer = new StringXmlWriter();
        writer.add("id", null, "path=" + assetPath);

        try {
            // There are three outcomes. A csum element gives a Span from the checksum and its
            // length attribute; a link gives Span(true, true); otherwise the exists flag chooses
            // between Span(true) and null, which syncAsset treats as missing.
            XmlElement response = callService(session, "asset.content.state", writer.toXmlString());

            //
            // Extract checksum and length from response
            //
            String checksum = response.selectValue("csum");
            if (checksum != null) {
                // The checksum is hex text, so radix 16 turns "1f" into 31; text that is not hex
                // or exceeds a long throws NumberFormatException.
                long start = Long.parseLong(checksum, 16);
                long size = response.getLongAt("csum/@length");
                return new Span(start, size);
            }

            //
            // Check if the asset is a link
            //
            String link = response.selectValue("link");
            if (link != null) {
                return new Span(true, true);  // Active but with link
            }

            //
            // Return basic state
            //
            return response.getBoolean("exists", false) ? new Span(true) : null;

        } catch (ConnectException ex) {
            // A refused connection is rethrown as TransientFailure, the failure type these lookups
            // declare; other exceptions pass through.
            throw new TransientFailure(ex);
        }
    }


    /**
     * The service call, declaring the ConnectException that a refused connection throws through it.
     */
    private static XmlElement callService(ServerSession2 session, String service, String args) throws ConnectException {
        return session.callService(service, args);
    }


    // ================================================================
    // Store Lookup Methods
    // ================================================================

    /**
     * Clean up expired entries from a cache map.
     */
    private static void evictExpired(Map cache) {
        // Removing through the values iterator deletes the whole map entry, and ConcurrentHashMap
        // allows this while other threads read or write the map.
        Iterator iter = cache.values().iterator();
        while (iter.hasNext()) {
            XmlEscaper entry = (XmlEscaper)iter.next();
            if (entry.isExpired()) {
                iter.remove();
            }
        }
    }

    /**
     * Look up the data store for a namespace.
     *
     * <p>Results are cached until they expire.</p>
     *
     * @param session Server session
     * @param options Import options
     * @return Store name
     */
    private static String lookupNamespaceStore(ServerSession2 session, ImportOptions options)
            throws TransientFailure, ExSyntaxError, XPath.ExInvalid {

        //
        // Determine lookup key
        //
        String nsPath = "/";
        // Key precedence is a non-empty rootPath, then a non-null namespace, then the root "/",
        // which is also the key when options is null.
        if (options != null) {
            if (StringJoiner.isNotEmpty(options.rootPath)) {
                nsPath = options.rootPath;
            } else if (options.namespace != null) {
                nsPath = options.namespace;
            }
        }

        //
        // Check cache
        //
        XmlEscaper cached = (XmlEscaper)namespaceStoreCache.get(nsPath);
        // A hit must also be unexpired. Only on a miss are expired entries swept from the whole
        // map, and the put below then replaces the stale key.
        if (cached != null && !cached.isExpired()) {
            return cached.getValue();
        }

        //
        // Clean expired entries
        //
        evictExpired(namespaceStoreCache);

        //
        // Query store
        //
        StringXmlWriter writer = new StringXmlWriter();
        // traverse is set. The reply's store value is cached even when it is null, so a missing
        // store is remembered until its entry expires.
        writer.add("namespace", null, nsPath);
        writer.addFlag("traverse", true);

        try {
            XmlElement response = callService(session, "asset.namespace.store.name", writer.toXmlString());
            String store = response.selectValue("store");

            namespaceStoreCache.put(nsPath, new XmlEscaper(store));
            return store;

        } catch (ConnectException ex) {
            throw new TransientFailure(ex);
        }
    }


    /**
     * Look up the data store for a collection asset.
     *
     * <p>Results are cached until they expire.</p>
     *
     * @param session Server session
     * @param options Import options
     * @return Store name
     */
    private static String lookupCollectionStore(ServerSession2 session, ImportOptions options)
            throws TransientFailure, ExSyntaxError, XPath.ExInvalid {

        //
        // Determine lookup key
        //
        String collKey;
        // Any id other than -1 is both the cache key and the id element value; otherwise the
        // collection is named by "path=" plus assetNamespace. buildAssetRequest calls this only
        // when assetNamespace is non-empty.
        if (options.id != -1) {
            collKey = String.valueOf(options.id);
        } else {
            collKey = "path=" + options.assetNamespace;
        }

        //
        // Check cache
        //
        XmlEscaper cached = (XmlEscaper)collectionStoreCache.get(collKey);
        if (cached != null && !cached.isExpired()) {
            return cached.getValue();
        }

        //
        // Clean expired entries
        //
        evictExpired(collectionStoreCache);

        //
        // Query store
        //
        StringXmlWriter writer = new StringXmlWriter();
        writer.add("id", null, collKey);
        writer.addFlag("traverse", true);

        try {
            XmlElement response = callService(session, "asset.collection.store.name", writer.toXmlString());
            String store = response.selectValue("store");

            // Same caching rule as the namespace lookup: the store value, null or not, stays until
            // it expires.
            collectionStoreCache.put(collKey, new XmlEscaper(store));
            return store;

        } catch (ConnectException ex) {
            throw new TransientFailure(ex);
        }
    }


    // ================================================================
    // Service Request Building
    // ================================================================

    /**
     * Build the asset.create or asset.set service request.
     *
     * @param session Server session
     * @param options Import options
     * @param path Source file path or label
     * @param createNew true to create, false to update
     * @param hasRemote true to add the content by reference
     * @param saveChecksum true to add the content attributes
     * @param assetState Archive asset state
     * @param callback Statistics callback
     * @return Configured service request
     */
    private static AssetSetCall buildAssetRequest(ServerSession2 session, ImportOptions options, String path,
                                                  boolean createNew, boolean hasRemote, boolean saveChecksum,
                                                  ArchiveState assetState, XmlNameStats callback)
            throws TransientFailure, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {

        //
        // Resolve paths
        //
        String baseName = options.resolveName();
        // options is dereferenced here, so it must be non-null; syncAsset never passes null.
        String nsTarget = options.assetNamespace;
        String destTarget = options.destination;
        String assetPath = FileUtils.normalizeSeparators(path);

        //
        // Check symlink
        //
        boolean isSymlink = false;
        if (assetState.name != null) {
            // The link test uses the entry's local name, not the asset path, and a name that does
            // not exist gives false. allowSymlinks turns it off, so the entry is sent as ordinary
            // content instead of a link element.
            isSymlink = Files.isSymbolicLink(Paths.get(assetState.name));
        }
        if (isSymlink && options.allowSymlinks) {
            isSymlink = false;
        }

        //
        // Apply name override if needed
        //
        if (options.hasNameOverride()) {
            assetPath = PathUtil.trim(assetPath, "/");
        }

        //
        // Collection target
        //
        String targetPath;
        // Target path precedence is a collection namespace, then a root path, then the base name.
        // Creating, or having no destination, keeps the full relative path, while an update with a
        // destination uses the destination.
        if (StringJoiner.isNotEmpty(nsTarget)) {
            if (createNew || destTarget == null) {
                targetPath = PathUtil.join(nsTarget, assetPath, "/");
            } else {
                targetPath = PathUtil.join(nsTarget, destTarget, "/");
            }
        }

        //
        // Determine final path
        //
        else if (StringJoiner.isNotEmpty(options.rootPath)) {
            // Under a root path, createNew plays no part. skipExisting keeps the whole relative
            // path; otherwise a non-empty destination, or the text after the last "/" of
            // assetPath, is joined to the root.
            String subPath = options.skipExisting ? assetPath : (
                StringJoiner.isNotEmpty(destTarget) ? destTarget : FileUtils.substringAfterLast(assetPath, "/".charAt(0))
            );
            targetPath = PathUtil.join(options.rootPath, subPath, "/");
        } else if (createNew || destTarget == null) {
            targetPath = PathUtil.join(baseName, assetPath, "/");
        } else {
            //
            // Relative to base name
            //
            targetPath = PathUtil.join(baseName, destTarget, "/");
        }

        //
        // Get the file extension from the source path
        //
        String contentType = null;
        // The last entry of the returned suffix list becomes the cext value; with no suffixes none
        // is sent.
        List suffixes = FileUtils.getNameSuffixes(assetPath);
        if (Utils.isNotEmpty(suffixes)) {
            contentType = (String)Utils.last(suffixes);
        }

        //
        // A known asset id is always updated
        //
        if (options.hasSize()) {
            // hasSize marks a known asset id held in options.size, which the asset.set branch
            // sends as the id, so an entry syncAsset wanted to create is updated instead.
            createNew = false;
        }

        // opts is 1 only when content is not by reference, saveChecksum is set and the entry is
        // not sent as a link; otherwise it is 0. It is passed unchanged to ServiceRequest.
        int opts = !hasRemote && saveChecksum && !isSymlink ? 1 : 0;

        //
        // Look up target store
        //
        String store = null;
        // With a collection namespace the store comes from the collection, else from the namespace
        // chosen by rootPath or namespace. Either lookup may call the server on a cache miss and
        // throw TransientFailure.
        if (options != null && StringJoiner.isNotEmpty(options.assetNamespace)) {
            store = lookupCollectionStore(session, options);
        } else {
            store = lookupNamespaceStore(session, options);
        }

        if (createNew) {
            //
            // ================================================================
            // Build asset.create request
            // ================================================================
            //
            PathParts parts = PathUtil.split(targetPath, '/', true);

            StringXmlWriter writer = new StringXmlWriter();

            //
            // Set namespace if needed
            //
            if (StringJoiner.isNotEmpty(baseName)) {
                // Without a collection namespace, the asset's parent path is the namespace; with
                // one, baseName is the namespace and the parent becomes the pid path. Nothing is
                // written when baseName is empty.
                if (StringJoiner.isEmpty(nsTarget)) {
                    writer.add("namespace", new String[]{"create", "true"}, parts.parent);
                } else {
                    writer.add("namespace", new String[]{"create", "true"}, baseName);
                }
            }

            //
            // Set asset name
            //
            String name = destTarget;
            // An explicit destination is the name; the last path segment is used only with
            // nameFromPath, and with neither no name element is sent.
            if (name == null && options.nameFromPath) {
                name = parts.name;
            }
            if (name != null) {
                writer.add("name", null, name);
            }

            //
            // Set store
            //
            if (store != null) {
                writer.add("store", null, store);
            }

            //
            // Set type and model
            //
            if (options != null) {
                if (StringJoiner.isNotEmpty(options.prefix)) {
                    writer.add("type", null, options.prefix);
                }
                if (options.suffix != null) {
                    writer.add("model", null, options.suffix);
                }

                //
                // Set parent collection
                //
                if (StringJoiner.isNotEmpty(options.assetNamespace) && parts.parent != null) {
                    // The pid carries create=true, and when a base name exists it is also passed
                    // as namespace-for-create.
                    if (StringJoiner.isNotEmpty(baseName)) {
                        writer.add("pid", new String[]{"create", "true", "namespace-for-create", baseName},
                                 "path=" + parts.parent);
                    } else {
                        writer.add("pid", new String[]{"create", "true"}, "path=" + parts.parent);
                    }
                }

                //
                // Set description
                //
                if (options.label != null) {
                    writer.add("description", null, options.label);
                }

                //
                // Set licences
                //
                if (Utils.isNotEmpty(options.sources)) {
                    Iterator licIter;

                    writer.push("licences", (String[])null);
                    licIter = options.sources.iterator();
                    while (licIter.hasNext()) {
                        writer.add("licence", null, (String)licIter.next());
                    }
                    writer.pop();
                }

                //
                // Set generation flags
                //
                if (!options.createAssets) {
                    // The asset.set branch writes the same pgen, gen-csum, analyze and index-free
                    // subset from these options.
                    writer.addFlag("pgen", false);
                }
                if (!options.createNamespaces) {
                    writer.addFlag("gen-csum", false);
                }
                if (options.ignoreCase != null) {
                    writer.add("analyze", options.ignoreCase);
                }
                if (!options.useCache) {
                    writer.add("index", null, "meta");
                }

                //
                // Set metadata replies
                //
                if (options.startReply != null) {
                    writer.add(options.startReply, true);
                }
                if (options.endReply != null) {
                    // Here allow-incomplete-meta and allow-invalid-meta are written only with an
                    // end reply; the asset.set branch writes them regardless.
                    if (options.flatten) {
                        writer.add("allow-incomplete-meta", null, "true");
                    }
                    if (options.fastMode) {
                        writer.add("allow-invalid-meta", null, "true");
                    }
                    writer.add(options.endReply, true);
                }
            }

            //
            // Set type from the entry
            //
            if (assetState.comment != null) {
                // The entry's comment fills type only when prefix is null, so an empty prefix
                // writes no type from either place; lctype is written whenever the comment is set.
                if (options.prefix == null) {
                    writer.add("type", null, assetState.comment);
                }
                writer.add("lctype", null, assetState.comment);
            }

            // Content attributes go only on a create that is not a link and has saveChecksum. A
            // link sends just its target, read by Files.readSymbolicLink, which can throw
            // IOException.
            if (!isSymlink) {
                //
                // Set content-specific attributes
                //
                if (saveChecksum) {
                    if (assetState.owner != null) {
                        writer.add("ctype", null, assetState.owner);
                    }
                    if (contentType != null) {
                        writer.add("cext", null, contentType);
                    }
                    if (assetState.createTime != null) {
                        writer.add("castime", assetState.createTime);
                    }
                    if (assetState.changeTime != null) {
                        writer.add("caetime", assetState.changeTime);
                    }
                    if (assetState.spec != null) {
                        assetState.spec.writeXml(writer);
                    }
                }
            } else {
                //
                // Add symlink
                //
                writer.push("link", (String[])null);
                String target = Files.readSymbolicLink(Paths.get(assetState.name)).toString();
                writer.add("posix-symlink", null, target);
                writer.pop();
            }

            //
            // Add remote reference
            //
            if (hasRemote) {
                // By-reference content points at the entry's local name, e.g. "/data/a.txt"
                // becomes "file:/data/a.txt".
                writer.add("url", new String[]{"by", "reference"}, String.format("file:%s", assetState.name));
            }

            // create true makes execute call recordOpen. The label names the store, e.g.
            // "asset:null" when no store was found.
            AssetSetCall request = new AssetSetCall(session, "asset.create", writer.toXmlString(), opts, true, callback);
            request.setLabel("asset:" + store);
            return request;

        } else {
            //
            // ================================================================
            // Build asset.set request
            // ================================================================
            //
            StringXmlWriter writer = new StringXmlWriter();

            //
            // Set ID or path
            //
            if (options != null && options.hasSize()) {
                // An asset id in options.size takes precedence over the path; the path form uses
                // "path=" like the state query.
                writer.add("id", options.size);
            } else {
                writer.add("id", null, "path=" + targetPath);
            }

            //
            // Set optional attributes
            //
            if (options != null) {
                if (StringJoiner.isNotEmpty(options.prefix)) {
                    writer.add("type", null, options.prefix);
                }
                if (options.label != null) {
                    writer.add("description", null, options.label);
                }
                if (!options.createAssets) {
                    writer.addFlag("pgen", false);
                }
                if (!options.createNamespaces) {
                    writer.addFlag("gen-csum", false);
                }
                if (options.ignoreCase != null) {
                    writer.add("analyze", options.ignoreCase);
                }
                if (Utils.isNotEmpty(options.sources)) {
                    Iterator licIter;

                    writer.push("licences", (String[])null);
                    licIter = options.sources.iterator();
                    while (licIter.hasNext()) {
                        writer.add("licence", null, (String)licIter.next());
                    }
                    writer.pop();
                }
                if (options.startReply != null) {
                    writer.add(options.startReply, true);
                }
                if (options.endReply != null) {
                    // useReply, carried through each setReply call in syncAsset, is what adds
                    // replace-all-meta.
                    if (options.useReply) {
                        writer.addFlag("replace-all-meta", true);
                    }
                    writer.add(options.endReply, true);
                }
                if (options.flatten) {
                    writer.add("allow-incomplete-meta", null, "true");
                }
                if (options.fastMode) {
                    writer.add("allow-invalid-meta", null, "true");
                }
            }

            //
            // Set content attributes and comment
            //
            if (assetState.comment != null) {
                // Unlike the create branch, these content attributes are written whatever
                // saveChecksum and the link state are, and the comment sets only lctype, never
                // type.
                writer.add("lctype", null, assetState.comment);
            }
            if (assetState.owner != null) {
                writer.add("ctype", null, assetState.owner);
            }
            if (store != null) {
                writer.add("store", null, store);
            }
            if (contentType != null) {
                writer.add("cext", null, contentType);
            }
            // lastName is sent as the asset.set comment; the create branch does not send it.
            if (options.lastName != null) {
                writer.add("comment", null, options.lastName);
            }

            //
            // Set extra attributes
            //
            if (assetState.spec != null) {
                assetState.spec.writeXml(writer);
            }

            //
            // Add remote reference
            //
            if (hasRemote) {
                writer.add("url", new String[]{"by", "reference"}, String.format("file:%s", assetState.name));
            }

            // create false makes execute read version/@changed-or-created from the reply.
            AssetSetCall request = new AssetSetCall(session, "asset.set", writer.toXmlString(), opts, false, callback);
            request.setLabel("asset:" + store);
            return request;
        }
    }

}
