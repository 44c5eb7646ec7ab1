package app.core;

import arc.network.HostAddress;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public
class ServerEndpoint
{

/**
 * Same as mapAll, but any exception is passed to Utils.toUnchecked.
 */
public static List
mapSafely(Collection srcs, Transformer2 j)
{
	try {
		return mapAll(srcs, j);
	} catch( Throwable e ) {
		Utils.toUnchecked(e);
		return null;
	}
}

/**
 *  Maps each element in the collection and returns a new list of
 *  each mapped value that is not null.  If no mapped values are
 *  non-null, then an empty list will be returned.  If the collection
 *  in question is null or empty, then the list return value will
 *  also be null.
 */
public static List
mapAll(Collection srcs, Transformer2 j)
		throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
		XPath.ExInvalid, MalformedURLException
{
	if( Utils.isEmpty(srcs) )
		return null;

	// The source size is an upper bound, since null results are dropped.
	List l = new ArrayList( srcs.size() );
	mapInto( srcs, j, l );
	return l;
}
private static void
mapInto(Collection srcs, Transformer2 j, Collection out)
		throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
		XPath.ExInvalid, MalformedURLException
{
	for( Object srcVal : srcs )
	{
		// Null results are dropped, so the output may be shorter; iteration order is kept.
		Object outVal = j.transform( srcVal );
		if( outVal != null )
		{
			out.add( outVal );
		}
	}
}

private final InetSocketAddress address;
private final String username;
private final String password;

public
ServerEndpoint( String hostname, int port, String username, String password )
{
	// The host is resolved once, here; an unknown host makes the constructor throw an unchecked
	// throwable.
	this.address = resolveAddress( hostname, port );
	this.username = username;
	this.password = password;
}

public InetSocketAddress
getAddress()
{
	return address;
}
public String
getUsername()
{
	return username;
}
public String
getPassword()
{
	return password;
}

private static InetSocketAddress
resolveAddress( String hostname, int port )
{
	try {
		return new InetSocketAddress( HostAddress.resolve(hostname), port );
	} catch( UnknownHostException e ) {
		throw Utils.toUnchecked(e);
	}
}

}
