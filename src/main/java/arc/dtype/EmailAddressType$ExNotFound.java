package arc.dtype;

public class EmailAddressType$ExNotFound extends Exception {
}
