/*
 * Event with type code 3 that carries a name, a start, a stop and an offset.
 */
package app.core;

final class NamedIntervalEvent extends TypedEvent {
	String name;
	long start;
	long stop;
	long offset;

	public NamedIntervalEvent(String name, long start, long stop, long offset) {
		super(3);
		this.name = name;
		this.start = start;
		this.stop = stop;
		this.offset = offset;
	}
}
