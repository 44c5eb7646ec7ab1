/*
 * Bridges shell service calls to the session manager on behalf of one AWT component. Service
 * invocations and ping operations pass that component with their arguments to the session manager.
 * Logout disconnects and dispose attempts a reconnect. Both logon methods always throw
 * UnsupportedOperationException.
 */
package app.core;

import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.awt.Component;
import java.util.List;

public final class ServerSession implements Authenticator, PingOperationRunner, ServiceFactory {

    /**
     * Passed with every delegated call.
     */
    private final Component component;

    public ServerSession(Component comp) {
        this.component = comp;
    }

    @Override
    public final String logon(String user, String password, String domain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String logonWithToken(String user, String token) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void logout() {
        SessionManager.disconnect();
    }

    @Override
    public final void dispose() {
        // Dispose asks the session manager to reconnect rather than releasing anything here.
        SessionManager.tryReconnect();
    }

    @Override
    public final XmlElement createWithContent(XmlDocDefnWriter writer, String path, String argsXml, NamedStream content, OutputSink collector, TypeCast context) {
        return SessionManager.invokeWithWriter(this.component, writer, path, argsXml, content, collector, context);
    }

    @Override
    public final XmlElement createWithList(XmlDocDefnWriter writer, String path, String argsXml, List records, OutputSink sink, TypeCast context) {
        return SessionManager.invokeWithList(this.component, writer, path, argsXml, records, sink, context);
    }

    @Override
    public final Object run(PingOperation pingOperation) {
        return SessionManager.evaluate(this.component, pingOperation);
    }
}
