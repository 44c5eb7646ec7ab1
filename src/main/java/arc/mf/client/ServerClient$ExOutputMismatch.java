package arc.mf.client;

public class ServerClient$ExOutputMismatch extends Exception {
	/**
	 * The range collapses to one number when min equals max. For example, 1 and 3 give "1 to 3",
	 * while 2 and 2 give "2".
	 */
	public ServerClient$ExOutputMismatch(String service, int expectedMin, int expectedMax, int returned) {

		super("Service " + service + " returned " + String.valueOf(returned) + " output(s) when expected " + (expectedMin == expectedMax ? String.valueOf(expectedMin) : String.valueOf(expectedMin) + " to " + String.valueOf(expectedMax)));
	}

	public ServerClient$ExOutputMismatch(String service, int returned, int expected) {
		super("Service " + service + " returned " + String.valueOf(returned) + " output(s) when expected " + String.valueOf(0));
	}
}
