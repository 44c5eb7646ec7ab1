/*
 * Keeps a stack of idle sessions that wrap handles opened from one ServerClient, and hands them
 * out and takes them back. acquire pops an idle session, or opens a fresh handle and wraps it in a
 * PooledClient, then stamps it with the current TextProvider. Sessions come back through release,
 * which PooledClient calls when its connection reports a non-closing state change. closeAll
 * empties the stack and gives each delegate a closing, permanent state change. acquire, release
 * and setFactory lock on the pool object.
 */
package app.core;

import arc.mf.client.ServerClient;

import java.util.Iterator;
import java.util.Stack;

public final class ClientConnectionPool {

    /**
     * Package-visible so PooledClient's constructor can hand it to its superclass.
     */
    ServerClient client;
    private TextProvider factory;
    /**
     * Idle sessions, last released first out; it holds only sessions that release accepted.
     */
    private Stack pool;

    public ClientConnectionPool(ServerClient serverClient, TextProvider textProvider) {
        super();
        this.client = serverClient;
        this.factory = textProvider;
        Stack stack = new Stack();
        this.pool = stack;
    }

    public synchronized final void setFactory(TextProvider textProvider) {
        this.factory = textProvider;
    }

    /**
     * activityHint reaches openHandle only when the stack is empty; a reused session ignores it.
     * The factory is assigned on both paths, so a session reused after setFactory carries the new
     * one.
     */
    public synchronized final ServerSession2 acquire(long activityHint) {
        boolean empty = this.pool.isEmpty();
        ServerSession2 session = null;
        if (!empty) {
            Object object = this.pool.pop();
            session = (ServerSession2)object;
        } else {
            ServerClient serverclient = this.client;
            ServerSession2 serversession2 = serverclient.openHandle(activityHint);
            session = new PooledClient(this, serversession2);
        }
        TextProvider factory = this.factory;
        session.authToken = factory;
        return session;
    }

    /**
     * Each popped entry is cast to PooledClient, so the stack may only ever hold PooledClient
     * instances; its real delegate, not the wrapper, is told to close permanently.
     */
    public final void closeAll() {
        for (; !this.pool.isEmpty(); ) {
            Object object = this.pool.pop();
            PooledClient pooled = (PooledClient)object;
            ServerSession2 session = pooled.getDelegate();
            session.onConnectionStateChanged(true, true);
        }
    }

    /**
     * Pushes the session back only when usesSessionLocale() is true; otherwise it is dropped
     * without error. The linear scan turns a second release of the same instance into an
     * AssertionError rather than a duplicate stack entry that two callers could later pop.
     */
    synchronized void release(ServerSession2 serversession) {
        boolean session = serversession.usesSessionLocale();
        if (session) {
            Iterator iterator = this.pool.iterator();
            boolean flag0;
            for (; ; ) {
                if (!iterator.hasNext()) {
                    flag0 = false;
                    break;
                }
                ServerSession2 candidate = (ServerSession2) iterator.next();
                if (serversession == candidate) {
                    flag0 = true;
                    break;
                }
            }
            if (flag0) {
                String string = "Attempted to release a pooled client connection more than once";
                throw new AssertionError(string);
            }
            // Clears the session id so the next caller of acquire does not inherit it.
            serversession.sessionId = null;
            Stack stack = this.pool;
            stack.push(serversession);
        }
    }
}
