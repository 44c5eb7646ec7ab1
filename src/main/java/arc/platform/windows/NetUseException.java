package arc.platform.windows;

/**
 * Exception thrown when an error occurs executing the NetUse function.
 *
 */
public class NetUseException extends Exception
{
}
