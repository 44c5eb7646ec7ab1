package app.core;

/**
 * A reply of an SMTP server: the reply code, the enhanced status code and the text.
 */
public final class SmtpReply {

	public final int code;
	public final String status;
	public final String text;

	public SmtpReply(int code, String status, String text) {
		this.code = code;
		this.status = status;
		this.text = text;
	}

	/**
	 * The reply line as it is sent, e.g. "501 5.5.4 Syntax: MAIL".
	 */
	@Override
	public final String toString() {
		return this.code + " " + this.status + " " + this.text;
	}
}
