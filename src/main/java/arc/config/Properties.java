/*
 * Declares an empty abstract base class that has no members.
 */
package arc.config;

public abstract class Properties {

}
