/*
 * Mutable holder for a mail's subject, priority, sender, recipient and content with its content
 * type; each setter fills two fields at once.
 */
package arc.mail.smtp.legacy;

public final class Message {
    public String subject;
    public Message.Priority priority = Priority.MEDIUM;
    public String from;
    public String to;
    public String content;
    public String contentType;

    public final void setFromTo(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public final void setContent(String content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * Lower numbers mean higher priority: HIGH is 1, MEDIUM 3 and LOW 5.
     */
    public static enum Priority {
        LOW(5),
        MEDIUM(3),
        HIGH(1);

        public int value;

        private Priority(int value) {
            this.value = value;
        }
    }
}
