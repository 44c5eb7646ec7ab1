package app.core;

/**
 * Made once, when ValueType is first loaded. It holds nothing: the table of types by name is
 * DataTypeFactory.
 */
final class Registry {
}
