package arc.exception;

/**
 * A failure as shown to the user: a one-line summary, an optional longer detail and how severe it
 * is.
 */
public class FailureInfo {

    public enum Severity {
        ERROR, FATAL
    }

    public final Severity severity;
    public final String summary;
    public final String detail;

    public FailureInfo(String summary) {
        this(summary, null);
    }

    public FailureInfo(String summary, String detail) {
        this(summary, detail, Severity.ERROR);
    }

    public FailureInfo(String summary, String detail, Severity severity) {
        this.summary = summary;
        this.detail = detail;
        this.severity = severity;
    }
}
