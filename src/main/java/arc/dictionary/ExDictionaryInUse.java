/*
 * Declares a checked exception with no fields or methods.
 */
package arc.dictionary;

public class ExDictionaryInUse extends Exception {
}
