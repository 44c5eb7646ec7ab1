/*
 * Base class for events. It stores the integer type code that each subclass passes to its
 * constructor.
 */
package app.core;

abstract class TypedEvent implements Event {
	int type;

	public TypedEvent(int type) {
		this.type = type;
	}
}
