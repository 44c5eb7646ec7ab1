/*
 * Immutable holder pairing a key file with an optional type name and two password sources;
 * getPassword returns the key password source and getAlternatePassword the certificate one.
 */
package app.core;

import java.io.File;

public final class KeyMaterial implements KeyMaterialSource {
	private final String name;
	private final File file;
    private final PasswordSource keyProvider;
    private final PasswordSource certificateProvider;

    /**
     * Leaves the type name null.
     */
    public KeyMaterial(File file, PasswordSource keyProvider, PasswordSource certificateProvider) {
    	this(null, file, keyProvider, certificateProvider);
    }

    public KeyMaterial(String name, File file, PasswordSource keyProvider, PasswordSource certificateProvider) {
    	this.name = name;
    	this.file = file;
        this.keyProvider = keyProvider;
        this.certificateProvider = certificateProvider;
    }

    @Override
    public final String getType() {
        return name;
    }

    @Override
    public final File getFile() {
        return file;
    }

    @Override
    public final PasswordSource getPassword() {
        return keyProvider;
    }

	@Override
	public final PasswordSource getAlternatePassword() {
		return certificateProvider;
	}
}
