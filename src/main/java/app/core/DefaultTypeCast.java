/*
 * BaseTypeCast subclass that adds nothing; BaseTypeCast builds its DEFAULT instance from it.
 */
package app.core;

final class DefaultTypeCast extends BaseTypeCast {

    DefaultTypeCast() {

    }

}
