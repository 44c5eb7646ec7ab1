package arc.platform;

import app.core.Platform;

/**
 * Represents a system account.
 *
 */
public class SystemAccount
{

/**
 * Values intended for status(). The constructor does not check that a given status is one of
 * these.
 */
public static final int STATUS_ACTIVE  = 1;
public static final int STATUS_DISABLED= 2;
public static final int STATUS_DELETED = 3;

private Object id;
/**
 * Returns the id of the account.
 */
public Object id()
  {
  return this.id;
  }

private String domainName;
/**
 * Returns the domain name of the account.
 */
public String domainName()
  {
  return this.domainName;
  }

private String accountName;
/**
 * Returns the account name.
 */
public String accountName()
  {
  return this.accountName;
  }

private int status;
/**
 * Returns the status of the account.
 */
public int status()
  {
  return this.status;
  }

/**
 * Creates a new instance.
 */
public SystemAccount(Object id,String domainName,String accountName,int status)
  {
  this.id = id;
  this.domainName = domainName;
  this.accountName = accountName;
  this.status = status;
  }

/**
 * The native library is loaded before every lookup, because the native method needs it. group()
 * also returns a SystemAccount, built by a separate native lookup.
 */
public static SystemAccount account(Object id)
  {
  //--- init library
  Platform.loadNativeLibrary();
  return lookupAccountById(id);
  }

public static SystemAccount group(Object id)
  {
  //--- init library
  Platform.loadNativeLibrary();
  return lookupGroupById(id);
  }

private static native SystemAccount lookupAccountById(Object id);
private static native SystemAccount lookupGroupById(Object id);

}
