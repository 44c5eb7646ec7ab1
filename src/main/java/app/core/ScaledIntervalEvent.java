/*
 * Event with type code 2 that carries a begin and finish pair and a scale factor.
 */
package app.core;

public final class ScaledIntervalEvent extends TypedEvent {
	long begin;
	long finish;
	double scale;

	public ScaledIntervalEvent(long begin, long finish, double scale) {
		super(2);
		this.begin = begin;
		this.finish = finish;
		this.scale = scale;
	}
}
