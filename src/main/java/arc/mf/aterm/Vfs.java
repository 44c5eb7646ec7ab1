/*
 * Keeps a current namespace and an optional collection path, like a working directory, and asks
 * the server through the session whether each new value exists before storing it. setNamespace
 * resolves a relative path against the namespace and checks it with asset.namespace.exists.
 * setCollection resolves against the collection, joins the result under the namespace and checks
 * it with asset.exists. getPath joins the two. When a check fails, the setter throws without
 * declaring it and the stored value stays as it was.
 */
package arc.mf.aterm;

import app.core.BufferPool;
import app.core.NamedStream;
import app.core.OutputSink;
import app.core.PathUtil;
import app.core.ServiceFactory;
import app.core.StringJoiner;
import app.core.StringXmlWriter;
import app.core.XmlElement;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

public final class Vfs {
    public final ServiceFactory session;
    /**
     * Starts at the root; relative namespace paths resolve against it.
     */
    public String namespace = "/";
    /**
     * null means no collection, and getPath then returns null.
     */
    public String collection = null;

    public Vfs(ServiceFactory session) {
        this.session = session;
    }

    public final void setNamespace(String path) {
        try {
            if(!path.startsWith("/")) {
                // Relative paths join the current namespace, so "/a" and "b" give "/a/b" before
                // normalizing.
                path = this.namespace + "/" + path;
            }

            path = PathUtil.normalize(path, "/", ".", "..");

            // The writer is borrowed from the pool and returned in finally, even when the check
            // throws.
            StringXmlWriter args = BufferPool.acquire();

            try {
                args.addArgument("namespace", null, path);

                XmlElement result;
                if(!(result = this.session.createWithContent((XmlDocDefnWriter)null, "asset.namespace.exists", args.toXmlString(), (NamedStream)null, (OutputSink)null, (TypeCast)null)).getBooleanOrThrow("exists")) {
                    throw new Exception("The namespace \'" + path + "\' does not exist");
                }

                // Stored only after the server reports that the namespace exists.
                this.namespace = path;
            } finally {
                BufferPool.release(args);
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final String getPath() {
        // For example, namespace "/a" with collection "c" or "/c" gives "/a/c", and namespace "/"
        // with "c" gives "/c".
        return this.collection == null?null:(this.namespace.equals("/") || this.collection.startsWith("/")?this.namespace + this.collection:this.namespace + "/" + this.collection);
    }

    public final void setCollection(String path) {
        try {
            // A null path or "/" clears the collection without asking the server.
            if(path != null && !path.equals("/")) {
                // Relative paths join the current collection, so "x" and "y" give "x/y"; with no
                // collection set, they stay as given.
                if(this.collection != null && !path.startsWith("/")) {
                    path = this.collection + "/" + path;
                }

                String normalized;
                // A path that normalizes to empty also clears the collection without a server
                // check.
                if(StringJoiner.isEmpty(normalized = PathUtil.normalize(path, "/", ".", ".."))) {
                    this.collection = null;
                } else {
                    StringXmlWriter args = BufferPool.acquire();

                    try {
                        String currentNamespace = null;
                        if(this.namespace != null) {
                            currentNamespace = this.namespace;
                        }

                        // The server is asked about the path under the namespace; for example,
                        // "/a" and "c" give "/a/c".
                        String fullPath;
                        if(currentNamespace == null) {
                            fullPath = normalized;
                        } else if(currentNamespace.equals("/")) {
                            fullPath = normalized.startsWith("/") ? normalized : "/" + normalized;
                        } else if(normalized.startsWith("/")) {
                            fullPath = currentNamespace + normalized;
                        } else {
                            fullPath = currentNamespace + "/" + normalized;
                        }

                        args.addArgument("id", null, "path=" + fullPath);
                        XmlElement result;
                        if(!(result = this.session.createWithContent((XmlDocDefnWriter)null, "asset.exists", args.toXmlString(), (NamedStream)null, (OutputSink)null, (TypeCast)null)).getBooleanOrThrow("exists")) {
                            // The message names the root case when no collection is set yet.
                            if(this.collection == null) {
                                throw new Exception("The (root) collection \'" + normalized + "\' does not exist (within namespace " + this.namespace + ")");
                            }

                            throw new Exception("The collection \'" + normalized + "\' does not exist");
                        }

                        // Keeps the path relative to the namespace rather than fullPath, so
                        // getPath can join the two again.
                        this.collection = normalized;
                    } finally {
                        BufferPool.release(args);
                    }

                }
            } else {
                this.collection = null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
