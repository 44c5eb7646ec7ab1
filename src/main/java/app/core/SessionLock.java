/*
 * Class with no members. SessionManager holds a static field of this type, which starts as null.
 */
package app.core;

final class SessionLock {
}
