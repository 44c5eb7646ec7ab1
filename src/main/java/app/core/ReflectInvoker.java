/*
 * Thin reflection helpers together with a per-package invoker lookup. forClass finds and caches
 * one ReflectInvoker per package name. The accessibility checks call that lookup for members that
 * are neither public nor private.
 */
package app.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

public final class ReflectInvoker {
    
    /**
     * Maps package name to invoker. Because entries are never replaced, the class lookup runs once
     * per package.
     */
    private static Hashtable cache = new Hashtable();
    private static ReflectInvoker defaultInvoker = new ReflectInvoker();

    public static Object newInstance(Constructor cs, Object params[])
        throws IllegalAccessException,
               InstantiationException,
               InvocationTargetException
    {
        return cs.newInstance(params);
    }

    public static Object invoke(Method m, Object target, Object params[])
        throws IllegalAccessException,
               InvocationTargetException
    {
        return m.invoke(target, params);
    }

    public static Object getField(Field f, Object target)
        throws IllegalAccessException
    {
        return f.get(target);        
    }

    public static void setField(Field f, Object target, Object value)
        throws IllegalAccessException
    {
        f.set(target, value);        
    }

    /**
     * Tries to instantiate pkg + ".TclPkgInvoker". Any load, instantiation or cast failure falls
     * back to defaultInvoker, and that result is cached too. A class in the unnamed package yields
     * pkg "", so the lookup tries ".TclPkgInvoker".
     */
    public static final ReflectInvoker forClass(Class c) {
	ReflectInvoker ri = null;
	String className = c.getName();
	String pkg;
	int lastPeriod = className.lastIndexOf('.');
	if (lastPeriod == -1) {
	    pkg = "";
	} else {
	    pkg = className.substring(0, lastPeriod);
	}
	if ((ri = (ReflectInvoker)cache.get(pkg)) ==  null) {
	    try {
		Class cl = Class.forName(pkg +
					 ".TclPkgInvoker");
		ri = (ReflectInvoker)cl.newInstance();
	    } catch(Exception e) {
		ri = defaultInvoker;
	    }
	    if (ri == null) ri = defaultInvoker;
	    cache.put(pkg, ri);
	}
	return ri;
    }
    
    /**
     * True when the class's package has no invoker of its own, which is decided by identity with
     * the shared default.
     */
    public static boolean isDefault(Class c) {
	ReflectInvoker ri = forClass(c);
	return (ri == defaultInvoker);
    }

    /**
     * Public returns true and private returns false. Package-private and protected both fall to
     * the last branch, which allows access only when the package supplies its own invoker.
     */
    public static boolean isClassAccessible(Class c) {
    	int mod = c.getModifiers();
	if (Modifier.isPublic(mod)) {
	    return true;
	} else if (Modifier.isPrivate(mod)) {
	    return false;
	} else {
	    // Package access, now trickier
	    if (ReflectInvoker.isDefault(c)) return false;
	    else return true;
	}
    }

    /**
     * Follows the same public, private and package rule as isClassAccessible, applied to the
     * method's modifiers and checked against its declaring class's package.
     */
    public static boolean isMethodAccessible(Method m) {
    	Class dc = m.getDeclaringClass();
	int mod = m.getModifiers();
	if (Modifier.isPublic(mod)) {
	    return true;
	} else if (Modifier.isPrivate(mod)) {
	    return false;
	} else {
	    // Package access, now trickier
	    if (ReflectInvoker.isDefault(dc)) return false;
	    else return true;
	}
    }

    /**
     * Follows the same rule as isMethodAccessible, applied to the constructor's modifiers and its
     * declaring class.
     */
    public static boolean isConstructorAccessible(Constructor c) {
    	Class dc = c.getDeclaringClass();
	int mod = c.getModifiers();
	if (Modifier.isPublic(mod)) {
	    return true;
	} else if (Modifier.isPrivate(mod)) {
	    return false;
	} else {
	    // Package access, now trickier
	    if (ReflectInvoker.isDefault(dc)) return false;
	    else return true;
	}
    }


    /**
     * Follows the same rule as isMethodAccessible, applied to the field's modifiers and its
     * declaring class.
     */
    public static boolean isFieldAccessible(Field f) {
    	Class dc = f.getDeclaringClass();
	int mod = f.getModifiers();
	if (Modifier.isPublic(mod)) {
	    return true;
	} else if (Modifier.isPrivate(mod)) {
	    return false;
	} else {
	    // Package access, now trickier
	    if (ReflectInvoker.isDefault(dc)) return false;
	    else return true;
	}
    }
}
