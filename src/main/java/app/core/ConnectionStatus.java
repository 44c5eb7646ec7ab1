/*
 * Formats a connection's server, path, status code and message as one fixed-width text row,
 * substituting placeholders for null fields.
 */
package app.core;

public class ConnectionStatus {

    private String server;
    private String path;
    private int statusCode;
    private String message;


    @Override
    public String toString() {
        String serverText;
        String pathText;
        String statusText;
        String messageText;

        serverText = server != null ? server : "(UNC)";
        pathText = path != null ? path : "";

        // Three codes have names; any other is shown as eight hex digits, so -1 becomes
        // Error(0xFFFFFFFF).
        switch (statusCode) {

            case 0:
                statusText = "OK";
                break;

            case 1201:
                statusText = "Disconnected";
                break;

            case 2250:
                statusText = "Not Connected";
                break;

            default:
                statusText = String.format("Error(0x%08X)", statusCode);
                break;
        }

        messageText = message != null ? message : "";

        // Columns are padded to 10, 40 and 15 characters but never truncated, so a longer value
        // pushes later columns right.
        return String.format("%-10s %-40s %-15s %s",
                serverText, pathText, statusText, messageText);
    }
}
