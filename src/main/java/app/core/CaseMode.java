/*
 * Case-mode marker whose constructor keeps nothing, so instances differ only by identity.
 */
package app.core;

final class CaseMode {

	public CaseMode(String name) {
	}

}
