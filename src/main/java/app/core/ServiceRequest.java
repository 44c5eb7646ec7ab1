/*
 * Runs one server service call on its own duplicate of a session, with optional input streams and
 * output sink. execute merges the caller's inputs with the preset input ticket list and either
 * submits directly through the session or, in the background case, uploads each stream via
 * server.io.write to get tickets and then calls service.execute with them. executeService
 * disconnects and drops the session afterwards and refuses to run once it is gone.
 */
package app.core;

import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A request for a service with its arguments, executed on a duplicate of the
 * given session. The session is released once the request has been executed.
 */
public class ServiceRequest implements ConnectionListener {
	private ServerSession2 session;
	private Collection listeners;
	private boolean dirty;
	private XmlDocDefnWriter docWriter;
	private String serviceName;
	private String tag;
	public List inputTickets;
	private TypeCast backgroundOptions;
	
	public String label;

	/**
	 * Constructs a new request for the given service and arguments.
	 * 
	 * @param backend
	 *            session to duplicate for this request
	 * @param service
	 *            name
	 * @param tag
	 *            specifies how the service should be tagged (if required)
	 * @param inputs
	 *            initial capacity of the input ticket list; no list if zero.
	 */
	public ServiceRequest(ServerSession2 backend, String service, String tag, int inputs) {
		this(backend, null, service, tag, inputs);
	}
	
	private ServiceRequest(ServerSession2 backend, XmlDocDefnWriter writer, String service, String tag, int inputs) {
		this(backend, null, service, tag, inputs, null);
	}
	
	public ServiceRequest(ServerSession2 backend, XmlDocDefnWriter writer, String service, String tag, int inputs, TypeCast bgOptions) {
		this.session = backend.duplicate(true);

		this.listeners = null;
		this.dirty = false;
		this.docWriter = writer;
		this.serviceName = service;
		this.tag = tag;
		this.backgroundOptions = bgOptions;
		// Zero means no list; e.g. inputs=4 creates an empty list with capacity 4, to which
		// callers add tickets through the public field.
		this.inputTickets = inputs == 0 ? null : new ArrayList(inputs); 
	}

	public final void close() {
		if (this.session != null) {
			// Clearing the field makes a second close do nothing; executeService clears it the
			// same way.
			this.session.disconnect(false);
			this.session = null;
		}
	}
	
	private boolean isBackground() {
		// Background mode depends on the options' isFinished result; without options the request
		// runs in the foreground.
		if (this.backgroundOptions == null) {
			return false;
		}
		return this.backgroundOptions.isFinished();
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public XmlElement execute(List input, OutputSink w) {
		List allInputs = ReadBuffer.concatLists(input, this.inputTickets);
		if (this.isBackground()) {
			return this.submitRequests(allInputs, w);
		} else {
			// Foreground: the merged inputs go to submitService as given, with this object passed
			// as its connection listener.
			return this.session.submitService(this.docWriter, this.serviceName, this.tag, allInputs, w, this.backgroundOptions, this);
		}
	}

	private XmlElement submitRequests(List inputs, OutputSink w) {
		List allInputs = null;
		// Each stream is uploaded separately and the returned ticket takes its place, so
		// executeService receives Long tickets instead of streams; with no inputs the ticket list
		// stays null.
		if (!ReadBuffer.isNullOrEmpty(inputs)) {
			try {
				allInputs = new ArrayList(inputs.size());
				for (Object input : inputs) {
					NamedStream r = (NamedStream) input;
					StringXmlWriter args = new StringXmlWriter();
					if (r.name != null) {
						args.writeElement("type", null, r.name);
					}
					if (r.getSourceName() != null) {
						args.writeElement("ext", null, r.getSourceName());
					}
					if (r.description != null) {
						args.writeElement("store", null, r.description);
					}
					args.writeBoolean("complete", true);
					XmlElement reply = this.session.callServiceWithInput(this.docWriter, "server.io.write", args.toXmlString(), r, null);

					r.close();

					Long ticket = (Long) reply.getLongAt("ticket");
					allInputs.add(ticket);
				}
			} finally {
				// Every stream is closed here even if an upload failed part way through.
				for (Object input : inputs) {
					NamedStream r = (NamedStream) input;
					r.close();
				}
			}
		}

		XmlElement result = this.executeService(w, allInputs);

		return result;
	}

	private XmlElement executeService(OutputSink w, List tickets) {
		try {
			// A second execution of the same request fails here, because the session is cleared in
			// the finally block below.
			if (this.session == null) {
				throw new Exception("Request has already been executed");
			}
			try {
				StringXmlWriter args = new StringXmlWriter();
				this.writeArguments(args, w, tickets);
				if (this.isBackground()) {
					w = null; // consumption done out of band
				}
				XmlElement reply = this.session.callServiceWithOutput("service.execute", args.toXmlString(),
						null, w);

				if (this.isBackground()) {
					return reply;
				} else {
					// Foreground replies are unwrapped to reply/response; background replies are
					// returned whole.
					return reply.findOrCreateNode("reply/response", false);
				}
			} finally {
				this.session.disconnect(false);
				this.session = null;
			}
		} catch (Throwable t) {
			// Checked exceptions leave this method unchanged and undeclared.
			throw sneakyThrow(t);
		}
	}

	private void writeArguments(ElementWriter w, OutputSink o, List tickets) {
		// The outputs attribute carries the sink's concurrency, or 0 without a sink; e.g. a sink
		// with concurrency 2 gives outputs="2".
		String concurrency = String.valueOf(o == null ? 0 : o.getConcurrency());
		w.writeStart("service", new String[] {"name", this.serviceName, "outputs", concurrency});
		if (this.tag != null) {
			w.writeText(this.tag);
		}
		w.endElement();
		if (!ReadBuffer.isNullOrEmpty(tickets)) {
			for (Object t : tickets) {
				Long ticket = (Long) t;
				w.writeElement("input-ticket", ticket.longValue());
			}			
		}
		// background cache options
		if (this.isBackground()) {
			// retain and key come from the background options' column width and description; reply
			// is fixed to last.
			w.writeStart("background", new String[] { "retain", String.valueOf(this.backgroundOptions.getColumnWidth()),
					"key", this.backgroundOptions.getDescription() }, true);
			if (this.backgroundOptions.getLabel() != null) {
				w.writeElement("description", null, this.backgroundOptions.getLabel());
			}
			w.writeElement("reply", null, "last");
		}
	}

	@Override
	public synchronized final void onConnected(ServerSession2 rs) {
		// Connected sessions are tracked in a lazily created collection; null is ignored, and both
		// callbacks are synchronized so concurrent calls update the collection one at a time.
		if (rs == null)
			return;
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}
		this.listeners.add(rs);
	}

	@Override
	public synchronized final void onDisconnected(ServerSession2 rs) {
		if (rs == null)
			return;
		if (Utils.isNotEmpty(this.listeners)) {
			this.listeners.remove(rs);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
