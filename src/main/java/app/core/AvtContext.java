package app.core;

/**
 * One of the two types that Value combines. It declares no members, since NullValue implements
 * Value without any.
 */
public interface AvtContext {
}
