package arc.mf.client;

import app.core.ServerAddress;
import arc.exception.TransientIOFailure;

/**
 * Thrown when unable to establish a connection to the remote server.
 */
public class RemoteServer$ExConnect extends TransientIOFailure {

    public RemoteServer$ExConnect(ServerAddress conf, Throwable e) {
        super(describe(conf, e), e);
    }

    /**
     * When the server resolved to more than one address, all addresses are listed, or conf.host
     * when addresses is null. The cause's message is appended only if it has one.
     */
    private static String describe(ServerAddress conf, Throwable e) {
        String msg = "Cannot connect to server " + conf.getLabel();
        if (conf.getResolvedCount() > 1) {
            msg = msg + " or any of [" + (conf.addresses == null ? conf.host : conf.addresses.toString()) + "]";
        }
        msg = msg + " using port " + conf.port;
        if (e != null) {
            String emsg = e.getMessage();
            if (emsg != null) {
                msg += ": " + emsg;
            }
        }
        return msg;
    }
}
