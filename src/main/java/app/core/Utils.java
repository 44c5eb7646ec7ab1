package app.core;

import arc.utils.DateTime;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared across the client: null-safe collection and array checks, stream reads,
 * number and date conversions, and exception passing.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(Collection c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmptyMap(Map m) {
        return m != null && !m.isEmpty();
    }

    public static int sizeOf(Collection c) {
        return c == null ? 0 : c.size();
    }

    public static int lengthOf(Object[] a) {
        return a == null ? 0 : a.length;
    }

    public static boolean containsSafe(Collection c, Object o) {
        return c != null && c.contains(o);
    }

    public static Object first(Collection c) {
        return isEmpty(c) ? null : c.iterator().next();
    }

    public static Object last(List l) {
        return isEmpty(l) ? null : l.get(l.size() - 1);
    }

    /**
     * Appends the items to the list, creating it when null. Returns the list.
     */
    public static List appendAll(List list, Collection items) {
        if (list == null) {
            list = new ArrayList();
        }
        if (items != null) {
            list.addAll(items);
        }
        return list;
    }

    public static String[] concat(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static String[] prepend(String s, String[] a) {
        return concat(new String[] { s }, a);
    }

    /**
     * The elements from index start up to, not including, end.
     */
    public static String[] subArray(String[] a, int start, int end) {
        return Arrays.copyOfRange(a, start, end);
    }

    public static boolean hasBits(long value, long bits) {
        return (value & bits) == bits;
    }

    public static int signOf(long value) {
        return Long.signum(value);
    }

    /**
     * True for an optionally signed whole number that fits a long.
     */
    public static boolean isInteger(String s) {
        if (s == null) {
            return false;
        }
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for a non-empty string of decimal digits only.
     */
    public static boolean isDecimal(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two numbers by value; Integer.MIN_VALUE when either is not a number.
     */
    public static int compareNumbers(Object a, Object b) {
        if (!(a instanceof Number) || !(b instanceof Number)) {
            return Integer.MIN_VALUE;
        }
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }

    public static String formatDouble(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The value quoted for an error message.
     */
    public static String formatForDisplay(CharSequence value, int kind) {
        return "\"" + value + "\"";
    }

    public static int hexDigitValue(char c) {
        return Character.digit(c, 16);
    }

    public static char hexDigitChar(byte value) {
        return Character.forDigit(value & 0xF, 16);
    }

    /**
     * A date from a Date, a number of milliseconds or a date string.
     */
    public static Date toDate(Object o) {
        if (o == null || o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof Number) {
            return new Date(((Number) o).longValue());
        }
        return DateTime.parse(o.toString());
    }

    /**
     * Whole days from the first time to the second.
     */
    public static long daysBetween(long from, long to) {
        return (to - from) / 86400000L;
    }

    /**
     * The calendar field of a date value; null when the value is null.
     */
    public static Integer getCalendarField(Object value, int field) {
        Date d = toDate(value);
        if (d == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(field);
    }

    public static String formatStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Throws the throwable unchanged when unchecked, else wrapped in a RuntimeException. Declared to
     * return one so that callers can write "throw Utils.toUnchecked(t)".
     */
    public static RuntimeException toUnchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }

    /**
     * Throws the exception as it is, checked or not.
     */
    public static RuntimeException raiseException(Throwable t) {
        return Utils.<RuntimeException>sneakyThrow(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public static boolean isFipsProvider() {
        for (Provider p : Security.getProviders()) {
            if (p.getName().toUpperCase().contains("FIPS")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDesktopSupported() {
        return Desktop.isDesktopSupported();
    }

    /**
     * Reads until the buffer is full; EOFException if the stream ends first.
     */
    public static void readFully(InputStream in, byte[] b) throws IOException {
        readFully(in, b, 0, b.length);
    }

    public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        if (readAvailable(in, b, off, len) < len) {
            throw new EOFException();
        }
    }

    /**
     * Reads and discards count bytes; EOFException if the stream ends first.
     */
    public static void readFully(InputStream in, long count) throws IOException {
        byte[] b = new byte[8192];
        while (count > 0) {
            int n = in.read(b, 0, (int) Math.min(b.length, count));
            if (n == -1) {
                throw new EOFException();
            }
            count -= n;
        }
    }

    /**
     * Reads until len bytes are read or the stream ends. Returns the count, or -1 when the stream
     * ended before any byte.
     */
    public static int readAvailable(InputStream in, byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(b, off + total, len - total);
            if (n == -1) {
                return total == 0 && len > 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }

    /**
     * Skips count bytes; EOFException if the stream ends first.
     */
    public static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() == -1) {
                    throw new EOFException();
                }
                n = 1;
            }
            count -= n;
        }
    }

    /**
     * Moves a stream from its start to the position.
     */
    public static void seek(InputStream in, long pos) throws IOException {
        skipFully(in, pos);
    }

    public static int readUnsignedShort(DataInputStream in) throws IOException {
        return in.readUnsignedShort();
    }

    public static long readUnsignedInt(DataInputStream in) throws IOException {
        return in.readInt() & 0xFFFFFFFFL;
    }

    /**
     * One char a byte (ISO-8859-1), so that binary content comes back unchanged.
     */
    public static String readAllToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Throws when the number of arguments is outside min..max (a negative max: no upper bound).
     */
    public static void checkArgumentCount(String command, String[] args, int min, int max) {
        int n = args == null ? 0 : args.length;
        if (n < min || (max >= 0 && n > max)) {
            throw new IllegalArgumentException(command + ": expected " + (min == max ? "" + min : min + (max >= 0 ? ".." + max : " or more")) + " argument(s), got " + n);
        }
    }

    /**
     * Writes each identity or trusted certificate as an identity element: its alias as the id, its
     * name (the common name) and whether it is current.
     */
    public static void writeIdentities(DocMakerHandler w, Collection<? extends TrustEntry> entries) {
        for (TrustEntry entry : entries) {
            startIdentity(w, entry);
            w.endElement();
        }
    }

    /**
     * As writeIdentities, with each entry's certificate described. A null collection (nothing was
     * added) writes nothing.
     */
    public static void writeIdentitiesWithCerts(DocMakerHandler w, Collection<? extends TrustEntry> entries)
            throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
        if (entries == null) {
            return;
        }
        for (TrustEntry entry : entries) {
            startIdentity(w, entry);
            writeCertificates(w, entry.getCertificate());
            w.endElement();
        }
    }

    public static void writeCredentials(DocMakerHandler w, Collection<? extends TrustCertificate> identities)
            throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
        for (TrustCertificate identity : identities) {
            writeCredential(w, identity);
        }
    }

    /**
     * Writes an identity element with every certificate of the identity's chain described.
     */
    public static void writeCredential(DocMakerHandler w, TrustCertificate identity)
            throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
        startIdentity(w, identity);
        writeCertificates(w, identity.getCertificateChain());
        w.endElement();
    }

    private static void startIdentity(DocMakerHandler w, TrustEntry entry) {
        w.startElement("identity", new String[] {"id", entry.getAlias()});
        w.writeElement("name", null, entry.getName());
        w.writeFlag("trusted", entry.isTrusted());
    }

    private static void writeCertificates(DocMakerHandler w, X509Certificate... certificates)
            throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
        for (X509Certificate certificate : certificates) {
            w.startElement("certificate", null);
            CertificateUtils.writeCertificate(w, certificate);
            w.endElement();
        }
    }

    /**
     * A program of one statement is that statement; a longer one stays a sequence.
     */
    public static Expression unwrapFunction(Expression e) {
        if (e instanceof SequenceFunction && ((SequenceFunction) e).items.size() == 1) {
            return (Expression) ((SequenceFunction) e).items.get(0);
        }
        return e;
    }

    /**
     * fgenerate: writes a file of the given size (DataSizes notation) filled with random bytes.
     */
    public static void generate(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: fgenerate <file> <size>");
            System.exit(1);
        }
        try {
            File file = new File(args[0]);
            long size = DataSizes.parseSize(args[1]);
            long t0 = TimeUtil.policyTime();
            byte[] block = new byte[1 << 20];
            new Random().nextBytes(block);
            try (OutputStream out = new FileOutputStream(file)) {
                for (long left = size; left > 0; left -= block.length) {
                    out.write(block, 0, (int) Math.min(left, block.length));
                }
            }
            System.out.println("Generated: " + file + ", " + size + " [" + DataSizes.formatBytes(size) + "] in "
                    + ElapsedTime.fromMillis(TimeUtil.policyTime() - t0));
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * network.performance.server: accepts connections on the port, on all interfaces when address
     * is null, and answers each with a ReceiveWorker on its own thread. A buffer size of -1 is
     * left to the system. Runs until the process is stopped.
     */
    public static void serve(InetAddress address, int port, int receiveBufferSize, boolean noDelay) throws IOException {
        ServerSocket server = new ServerSocket();
        if (receiveBufferSize != -1) {
            server.setReceiveBufferSize(receiveBufferSize);
        }
        server.bind(new InetSocketAddress(address, port));
        System.out.println("Listening on: " + server.getLocalSocketAddress());
        for (int id = 0; ; id++) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(noDelay);
            new Thread(new ReceiveWorker(id, socket.getInputStream(), socket.getOutputStream()), "receiver").start();
        }
    }
}
