/*
 * Pages through the results of a server-side asset query whose where clause comes from the given
 * context's name. Nothing is fetched until execute supplies a session; that call stores the
 * session and loads the first page. Later pages load on demand in next and peek, using the
 * server's next cursor, where -1 marks the end. fetchPage fills items through AssetConverter,
 * which reads this object's session and context. totalSize and getMark each send a separate count
 * or sum query once and cache the answer.
 */
package app.core;

import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocDefnWriter;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** 
   An asset query.  Paged result set
 */

public final class AssetQuery implements EntryCursor, PingOperation, Cloneable {

    private String whereClause;
    /**
     * Index the server returned for the following page, or -1 once no more pages remain.
     */
    private long nextCursor;
    private List items;
    /**
     * Offset of the next unread item within items; reset to 0 on each page load.
     */
    private int pos;
    /**
     * Sent as the idx parameter when a page is requested; starts at 1 and is set to nextCursor
     * before each further fetch.
     */
    private long position;
    /**
     * Together with sizeCache, holds the cached answers of the count query and the content-size
     * sum query.
     */
    private long countCache;
    private long sizeCache;

    TreeMap context;
    ServerSession2 connection;
    /**
     * Indexes consulted by hasNext; fetchPage clears it on each page load.
     */
    private List seen;

    public AssetQuery(EvalContext2 q) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid, MalformedURLException {
        this(q, null);
    }

    private AssetQuery(EvalContext2 q, ServerSession2 c) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid,
            MalformedURLException {
        position = 1L;

        // Copy state ...
        this.whereClause = q.name;        // Stash Where clause here
        this.countCache = -1L;            // -1 == unknown.
        this.sizeCache = -1L;             // -1 == unknown.
        this.items = null;
        this.seen = new ArrayList();
        this.context = new TreeMap();
        this.connection = null;
        this.nextCursor = 1L;
        this.pos = 0;

        if(this.connection != null) this.fetchPage();
    }

    /**
     * Returns the item that sits location places past the next unread one, without consuming it.
     * It fetches and merges further pages until that index is reachable, and returns null when the
     * cursor ends first or when no items are loaded. Example: pos 1, location 0, page of 3 returns
     * items[1] with no fetch.
     */
    @Override
    public final EvalContext2 peek(int location) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid,
            MalformedURLException {
        // The loop exits with null when the current page is null or empty, including after a fetch
        // that returned no assets.
        while (!ReadBuffer.isNullOrEmpty(this.items)) {
            int idx = this.pos + location;

            if (idx < this.items.size()) {
                return (EvalContext2)this.items.get(idx);
            }
            else if (this.nextCursor == -1L) {
                return null;
            }

            // Carries the unread items over in front of the next page and rebases the offset.
            // Example: pos 2, location 5, page of 4: idx 7, diff 2, location 5 in the merged page.
            List rest = new ArrayList(this.items.subList(this.pos, this.items.size()));
            int diff = this.pos;
            // position must be set before fetchPage because fetchPage sends that value as idx.
            this.position = this.nextCursor;
            this.fetchPage();
            if (this.items != null) rest.addAll(this.items);
            // When nothing was left unread, the fresh page is used as it is; if that page is null,
            // the loop ends.
            this.items = rest.isEmpty() ? this.items : rest;
            this.pos = 0;
            location = idx - diff;
        }
        return null;
    }

    /**
     * True while an unread item remains on the current page, or while more pages may follow. False
     * when no page has loaded or the page is empty. A further page may still come back empty, so
     * callers should still check next for null.
     */
    @Override
    public final boolean hasNext() {
        if(ReadBuffer.isNullOrEmpty(this.items)) {
            return false;
        }
        for(int i=this.pos; i<this.items.size(); i++) {
            if(!seen.contains(i)) return(true);
        }
        if(this.nextCursor == -1L) return(false);
        return(true);
    }

    /**
     * Returns the next item and advances pos, loading the following page once the current one is
     * used up. Returns null at the end of the cursor or once a fetch leaves items null.
     */
    @Override
    public final EvalContext2 next() throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid, MalformedURLException {
        while(this.items != null) {
            if(this.pos < this.items.size()) {
                return (EvalContext2)this.items.get(this.pos++);
            } 
            else if(this.nextCursor == -1L) {
                return null;
            } 
            else {
                this.position = this.nextCursor;
                this.fetchPage();
            }
        }
        return null;
    }

    /**
     * Clears the current page first, so a failed or empty response leaves items null, which stops
     * next and peek. A null reply sets nextCursor to -1. A reply without asset nodes keeps the
     * returned cursor but loads nothing.
     */
    private void fetchPage() throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid, MalformedURLException {
        this.items = null;
        this.pos = 0;
        this.seen.clear();
        
        // The Long.MAX_VALUE bound stops paging at the largest index; at that point the cursor is
        // marked ended instead of calling the server.
        if(this.position < 9223372036854775807L) {
            StringXmlWriter queryString = new StringXmlWriter();
            queryString.addParameter("where", null, 
                                     this.whereClause);
            queryString.addParameter("idx", this.position);
            queryString.addParameter("action", null, "get-meta");
            XmlElement result;
            if ((result = this.connection.callService((XmlDocDefnWriter)
                null, "asset.query", queryString.toXmlString())) == null) {
                this.nextCursor = -1L;
                return;
            }
            // A reply without cursor/next marks this page as the last.
            this.nextCursor = result.getLongOrDefault("cursor/next", -1L);
            List elements;
            if ((elements = result.selectNodeList("asset")) == null) {
                return;
            }
            Transformer2 tf = new AssetConverter(this);
            this.items = ServerEndpoint.mapAll(elements, tf);
        } 
        else {
            this.nextCursor = -1L;
        }
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares items, seen, context and connection
     * with this query.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Counts matching assets with one count query on the first call. A null reply or a missing
     * value caches 0, so the server is not asked again. Needs execute to have set the connection.
     */
    @Override
    public final long totalSize() {
        if(this.countCache < 0L) {
            StringXmlWriter queryString = new StringXmlWriter();
            queryString.addParameter("where", null, 
                                     this.whereClause);
            queryString.addParameter("action", null, "count");
            XmlElement result;
            if ((result = this.connection.callService((XmlDocDefnWriter)
                null, "asset.query", queryString.toXmlString())) == null) {
                this.countCache = 0L;
            } else {
                this.countCache = result.getLongOrDefault("value", 0L);
            }
        }
        return this.countCache;
    }

    /**
     * Same caching scheme as totalSize, but sums content/size over the matching assets; a null
     * reply or a missing value caches 0.
     */
    @Override
    public final long getMark() {
        if(this.sizeCache < 0L) {
            StringXmlWriter queryString = new StringXmlWriter();
            queryString.addParameter("where", null, 
                                     this.whereClause);
            queryString.addParameter("action", null, "sum");
            queryString.addParameter("xpath", null, 
                                     "content/size");
            XmlElement result;
            if ((result = this.connection.callService((XmlDocDefnWriter)
                null, "asset.query", queryString.toXmlString())) == null) {
                this.sizeCache = 0L;
            } else {
                this.sizeCache = result.getLongOrDefault("value", 0L);
            }
        }
        return this.sizeCache;
    }

    /**
     * Only the first call binds the session and loads the first page, returning TRUE; later calls
     * return FALSE and keep the first session.
     */
    @Override
    public final Object execute(ServerSession2 se) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid,
            MalformedURLException {
        if(this.connection == null) {
            this.connection = se;
            this.fetchPage();
            return Boolean.TRUE;
        }
        else return Boolean.FALSE;
    }
}
