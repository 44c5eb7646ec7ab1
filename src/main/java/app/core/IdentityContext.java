package app.core;

import java.util.function.Supplier;

/**
 * The identity that the client runs under: the provider yields the user of this process.
 */
public final class IdentityContext {

    public final Supplier<String> provider = () -> System.getProperty("user.name");
}
