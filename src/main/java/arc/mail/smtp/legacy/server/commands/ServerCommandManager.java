/*
 * Maps each server command to a factory that builds its configuration from Defaults, together with
 * three flags: isExtended, continues and readsData.
 */
package arc.mail.smtp.legacy.server.commands;

import app.core.BaseConfig;
import app.core.Defaults;
import app.core.FtpConfig;
import app.core.HttpConfig;
import app.core.ImapConfig;
import app.core.MailResponses;
import app.core.PopConfig;
import app.core.RcptResponses;
import app.core.RsetConfig;
import app.core.SmtpConfig;
import app.core.StartTlsConfig;
import app.core.VrfyConfig;
import arc.config.Properties;

import java.util.function.Function;

public enum ServerCommandManager {
    AUTH(SmtpConfig::new, true, true, false),
    /**
     * DATA is the only command with readsData set.
     */
    DATA(ImapConfig::new, true, true, true),
    EHLO(PopConfig::new, false, true, false),
    HELO(HttpConfig::new, false, true, false),
    MAIL(MailResponses::new, true, true, false),
    /**
     * NOOP's factory ignores its Defaults argument and returns a new BaseConfig; it is passed as a
     * raw Function, unlike the constructor references.
     */
    NOOP((Function) (defaults -> new BaseConfig()), false, true, false),
    /**
     * QUIT is the only command with continues set to false.
     */
    QUIT(FtpConfig::new, false, false, false),
    RCPT(RcptResponses::new, true, true, false),
    RSET(RsetConfig::new, true, true, false),
    STARTTLS(StartTlsConfig::new, false, true, false),
    VRFY(VrfyConfig::new, true, true, false);

    ServerCommandManager(Function<Defaults, Properties> factory, boolean isExtended, boolean continues, boolean readsData) {
    }
}
