/*
 * Fetches the authentication providers for one domain on a background thread and hands the result
 * to the Swing event thread. run calls fetchProviders, which builds a one-off connection from the
 * dialog's connection and proxy settings, calls the provider-list service with a domain element,
 * and disconnects whatever the outcome. Failures go through ExceptionFailureMapper and end with a
 * null list; fatal ones also print a stack trace. The list, or null, is passed to ItemsLoader
 * through invokeLater. cancel sets a synchronized flag that other code can poll through
 * isCancelled.
 */
package app.core;

import arc.exception.FailureInfo;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.swing.SwingUtilities;

final class DomainProviderLoader implements Runnable {

    LoginDialog owner;
    private String domain;
    private boolean cancelled;

    public DomainProviderLoader(LoginDialog loginDialog, String s) {
        super();
        this.owner = loginDialog;
        this.domain = s;
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    public final synchronized void cancel() {
        cancelled = true;
    }

    /**
     * Returns null when the call failed or gave no document; otherwise maps each provider node
     * through AssetRowFactory. The domain text goes between the element tags exactly as given.
     */
    private List fetchProviders() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        List list = null;
        XmlElement docopt = null;
        FailureMapper failuremapper = new ExceptionFailureMapper(owner);
        try {
            RemoteServer remoteserver1 = new RemoteServer(owner.buildConnectionSettings());
            remoteserver1.setEndpoint(owner.getProxySettings());
            ServerSession2 serversession2 = remoteserver1.getDefaultHandle();
            try {
                // Copies the dialog's compression checkbox onto the session before the call is
                // made.
                boolean flag = owner.compressBox.isSelected();
                serversession2.mtomEnabled = flag;
                String svcname = "authentication.domain.provider.list";
                StringBuilder strbuilder0 = new StringBuilder("<domain>");
                String domain = this.domain;
                StringBuilder strbuilder1 = strbuilder0.append(domain);
                String docelem = strbuilder1.append("</domain>").toString();
                docopt = serversession2.callService(svcname, docelem);
            } catch (Exception ex) {
                // A server error leaves the list empty; other failures go on to the mapper below.
                if (!(ex instanceof ServerClient.ExServer)) throw ex;
            } finally {
                // Runs on success and on failure, so the one-off connection is closed either way.
                serversession2.disconnect();
            }
        } catch (Throwable e) {
            // The failure is only logged, not rethrown, so docopt stays null and the method
            // returns null.
            FailureInfo failureinfo = failuremapper.toFailureInfo(e);
            if (failureinfo.severity == FailureInfo.Severity.FATAL) {
                e.printStackTrace();
            }
        }
        if (docopt != null) {
            AssetRowFactory assetrowfactory = new AssetRowFactory(this);
            String declpathname = "provider";
            List list0 = docopt.selectNodeList(declpathname);
            list = ServerEndpoint.mapAll(list0, assetrowfactory);
        }
        return list;
    }

    @Override
    public final void run() {
        try {
            List list = this.fetchProviders();
            // Swing components must be touched on the event thread, so ItemsLoader is queued
            // there. Any throwable, including the checked XPath errors, ends the task silently
            // with no UI update.
            SwingUtilities.invokeLater(new ItemsLoader(this, list));
        } catch (Throwable e) {
        }
    }
}
