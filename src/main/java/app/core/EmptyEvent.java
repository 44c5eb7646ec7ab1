/*
 * Event with type code 4 that carries no other data.
 */
package app.core;

final class EmptyEvent extends TypedEvent {
	public EmptyEvent() {
		super(4);
	}
}
