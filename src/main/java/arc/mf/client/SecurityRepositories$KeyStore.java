package arc.mf.client;

/**
 * Selects the store behind the trust repository; ATERM is the default.
 */
public enum SecurityRepositories$KeyStore {
    JAVA, ATERM;
}
