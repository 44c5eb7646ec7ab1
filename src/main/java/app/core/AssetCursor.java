package app.core;

import arc.xml.XmlDoc;
import arc.xml.XmlDocDefnWriter;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Iterates over the assets of a namespace page by page, followed by its child namespaces.
 */
public final class AssetCursor implements EntryCursor, PingOperation, Cloneable {
    /**
     * No session is bound yet, so no page is loaded. execute must run before peek, hasNext or
     * next, all of which read pageItems.
     */
    public AssetCursor(EvalContext2 aRef) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        this(aRef, null);
    }

    /**
     * rootConnection is not stored; session always starts null.
     */
    private AssetCursor(EvalContext2 aRef, ServerSession2 rootConnection)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        // Basic initialisation of our iteration properties
        namespace = aRef.key;
        // -1 marks both values as not yet queried.
        cachedCount = -1;
        cachedSize = -1;
        pageItems = null;
        visited = new ArrayList();
        contentDefs = new TreeMap();
        session = null;

        // Now we can reset our internal iteration marks
        nextCursor = 1;
        position = 0;

        // Load the first page if there is a connection
        if (session != null) {
            fetchPage();
        }
    }

    /**
     * peek can load further pages; the entries not yet read stay in front of them, so a following
     * next still returns them.
     */
    @Override
    public final EvalContext2 peek(int aCount)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        // The position is tracked locally, then reapplied to the page we've just loaded.
        int index = position + aCount;
        // Past the end of the page, further pages are loaded until the index fits; this returns
        // null when none remain.
        while (index >= pageItems.size()) {
            if (nextCursor == -1) {
                return null;
            }

            // Carry the unread entries over in front of the next page.
            List rest = new ArrayList(pageItems.subList(position, pageItems.size()));
            index -= position;

            // Fetch the next page.
            pageIndex = nextCursor;
            fetchPage();
            if (pageItems != null) rest.addAll(pageItems);
            pageItems = rest;
            position = 0;
        }
        return (EvalContext2) pageItems.get(index);
    }

    @Override
    public final boolean hasNext()
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        // Loops until it finds an unvisited entry or another page, or runs out of namespaces.
        while (true) {
            // When the current page is empty, move on to the next pending namespace.
            if (ReadBuffer.isNullOrEmpty(pageItems)) {
                if (ReadBuffer.isNullOrEmpty(pendingNamespaces)) {
                    return false;
                } else {
                    namespace = (String) pendingNamespaces.remove(0);
                    pageIndex = 1;
                    fetchPage();
                    continue;
                }
            }

            // So long as there is something more to view, we have more available to process.
            for (int i = position; i < pageItems.size(); i++) {
                // visited holds index values and is cleared on every fetch.
                if (!visited.contains(i)) {
                    return true;
                }
            }

            // Another page of the current namespace is still available.
            if (nextCursor != -1) {
                // Another page is reported without loading it; next loads it.
                return true;
            } else {
                // If we still have another namespace, we can load this
                // for continued processing.
                if (ReadBuffer.isNullOrEmpty(pendingNamespaces)) {
                    return false;
                }
                namespace = (String) pendingNamespaces.get(0);
                // Pending namespaces are taken in queue order, each starting from page 1.
                pendingNamespaces.remove(0);

                // Start the data fetch from scratch for the next set of entries
                pageIndex = 1;
                fetchPage();
            }
        }
    }

    @Override
    public final EvalContext2 next() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        // next never moves on to pending namespaces; only hasNext switches namespace.
        while (position >= pageItems.size()) {
            // Without a next page there is nothing more to return.
            if (nextCursor == -1) {
                return null;
            }

            // Fetch the next page.
            pageIndex = nextCursor;
            fetchPage();
        }
        // Now we can return what we have
        return (EvalContext2) pageItems.get(position++);
    }

    private void fetchPage() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        // This resets the cache with each subsequent request
        pageItems = null;
        // These are cleared before the query so a failed call leaves no stale entries.
        position = 0;
        visited.clear();

        // A pageIndex of Long.MAX_VALUE loads nothing and ends paging.
        if (pageIndex < Long.MAX_VALUE) {
            StringXmlWriter w = new StringXmlWriter();
            // The namespace is placed inside single quotes in the query text.
            w.addElement("where", null, "namespace='" + namespace + "'");
            w.addLong("idx", pageIndex);
            w.addElement("action", null, "get-meta");
            XmlElement e = session.callService((XmlDocDefnWriter) null, "asset.query", w.toXmlString());
            // A null reply ends paging and returns before child namespaces are loaded, leaving
            // pageItems empty.
            if (e == null) {
                nextCursor = -1;
                pageItems = new ArrayList();
                return;
            }

            // Retrieve the next cursor marker
            nextCursor = e.getLongOrDefault("cursor/next", -1);

            // Without assets the namespace itself becomes the only entry of the page.
            List values;
            if ((values = e.selectNodeList("asset")) != null) {
                pageItems = ServerEndpoint.mapAll(values, new AssetMapper(this));
            } else {
                // For "/a/b" the entry is named "b" and keyed "/a/b".
                String[] parts = namespace.split("/");
                EvalContext2 root = new EvalContext2(parts[parts.length - 1], true);
                root.key = namespace;
                pageItems = ReadBuffer.appendItem(pageItems, root);
            }
        } else {
            nextCursor = -1;
        }

        // Load the child namespaces of the current namespace once, on its first page.
        if (pageIndex == 1) {
            loadChildNamespaces();
        }
    }

    /**
     * Adds the child namespaces of the current namespace to the pending namespaces.
     */
    private void loadChildNamespaces() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        StringXmlWriter w = new StringXmlWriter();
        w.addElement("namespace", null, namespace);
        XmlElement e = session.callService((XmlDocDefnWriter) null, "asset.namespace.list", w.toXmlString());
        if (e == null) {
            return;
        }

        List children = null;
        XmlElement match;
        if (((match = e.findOrCreateNode("namespace", false)) != null) && match.hasChildren()) {
            children = match.selectNodeList("namespace");
        }

        // Where we have namespace children available, we add their full paths.
        if (children != null) {
            // Children go after the namespaces already queued. This runs on the first page fetch.
            pendingNamespaces = ReadBuffer.concatLists(pendingNamespaces,
                    ServerEndpoint.mapAll(children, new PathMapper(this)));
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the lists, the map and the session.
        return (super.clone());
    }

    @Override
    public final long totalSize() {
        // The count is queried once; a null reply caches 0 and is not retried.
        if (cachedCount < 0) {
            StringXmlWriter w = new StringXmlWriter();
            w.addElement("where", null, (String) null);
            w.addElement("action", null, "count");
            XmlElement e = session.callService((XmlDocDefnWriter) null, "asset.query", w.toXmlString());
            if (e == null) {
                cachedCount = 0;
            } else {
                cachedCount = e.getLongOrDefault("value", 0);
            }
        }
        return cachedCount;
    }

    @Override
    public final long getMark() {
        // The sum of content/size is queried once and cached like totalSize.
        if (cachedSize < 0) {
            StringXmlWriter w = new StringXmlWriter();
            w.addElement("where", null, (String) null);
            w.addElement("action", null, "sum");
            w.addElement("xpath", null, "content/size");
            XmlElement e = session.callService((XmlDocDefnWriter) null, "asset.query", w.toXmlString());
            if (e == null) {
                cachedSize = 0;
            } else {
                cachedSize = e.getLongOrDefault("value", 0);
            }
        }
        return cachedSize;
    }

    // ========================================================================
    //  PingOperation - Implementation
    // ========================================================================
    @Override
    public Object execute(ServerSession2 aSession)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        // Only the first call binds the session and loads the first page; later calls return FALSE
        // and change nothing.
        if (session == null) {
            session = aSession;
            fetchPage();
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /** The namespace we're iterating. */
    String namespace;
    /** The cursor of the next page, or -1 when there are no more pages. */
    private long nextCursor;
    /** The cached asset count, or -1 if not yet queried. */
    private long cachedCount;
    /** The cached total content size, or -1 if not yet queried. */
    private long cachedSize;
    /** The current page index that we are pulling from. */
    private long pageIndex = 1;
    /** Our current page offset. */
    private int position;
    /** The indexes of entries already visited on the current page. */
    private List visited;
    /** The active list of pending namespaces to process. */
    private List pendingNamespaces;
    /** The list of entries that we should currently return. */
    private List pageItems;
    /** The content definitions shared while mapping assets. */
    TreeMap contentDefs;
    /** Our current connection to the server that we perform the iteration over. */
    ServerSession2 session;
}
