/*
 * Keeps process-wide counter, timeout and verbose settings. Its Request pairs a name and a value
 * with an optional regex, and uses them to derive a name from some input.
 */
package arc.lock;

import java.util.concurrent.atomic.AtomicLong;
import app.core.MetadataRule;
import arc.function.ExSyntaxError;
import arc.function.NamedFunction;
import app.core.StringJoiner;
import java.util.regex.Pattern;

public final class Lock {
   private static final AtomicLong counter = new AtomicLong(0L);
   private static volatile long timeout = 30000L;
   private static volatile boolean verbose = false;

    public static class Request {
    	private String name;
    	private String value;
    	private boolean ignoreCase;
    	private Pattern pattern;

    	public Request(String name, String value, boolean ignoreCase, String regex) {
    		this.name = name;
    		this.value = value;
    		this.ignoreCase = ignoreCase;
    		// A regex that StringJoiner.isEmpty accepts is never compiled, so pattern stays null
    		// and hasPattern returns false.
    		if(!StringJoiner.isEmpty(regex)) {
    			// 2 is Pattern.CASE_INSENSITIVE
    			this.pattern = Pattern.compile(regex, this.ignoreCase?2:0);
    		}

    	}

    	public String getName() {
    		return this.name;
    	}

    	public String getValue() {
    		return this.value;
    	}

    	public boolean isIgnoreCase() {
    		return this.ignoreCase;
    	}

    	public boolean hasPattern() {
    		return this.pattern != null;
    	}

    	public Pattern getPattern() {
    		return this.pattern;
    	}

    	/**
    	 * Without a pattern this returns the name as is. With one, it returns
    	 * MetadataRule.applyTemplate's result for the input, the pattern and the name, and passes
    	 * on that call's syntax and argument-count errors.
    	 */
    	public String resolve(String input) throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
    		return !this.hasPattern()?this.getName():MetadataRule.applyTemplate(input, this.getPattern(), this.getName());
    	}
    }
}
