/*
 * Declares an empty final class with no fields or methods.
 */
package arc.http;

public final class MultipartFormInputStream {
}
