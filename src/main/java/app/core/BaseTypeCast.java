/*
 * Subclass of the library TypeCast whose static DEFAULT holds one shared DefaultTypeCast instance.
 */
package app.core;

import arc.utils.TypeCast;

public class BaseTypeCast extends TypeCast {

    public static final TypeCast DEFAULT;

    static {
        DEFAULT = new DefaultTypeCast();

    }

    BaseTypeCast() {

    }

}
