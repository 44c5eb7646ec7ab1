/*
 * Declares a checked exception that carries no fields or message of its own.
 */
package arc.archive.posix;

public class ExCheckSumMismatch extends Throwable {
}
