/*
 * Parses key=value configuration files against a declared schema. Callers first register each
 * allowed key with a converter and an optional mandatory flag, then call load. load reads the file
 * line by line, converts each value with that key's converter, and checks that every mandatory key
 * appeared. The result is wrapped in an ArgMap, and any parse, lookup or conversion failure
 * escapes unchecked through rethrow.
 */
package arc.config;

import app.core.StringConverter;
import app.core.TclObjectConverter;
import app.core.IntegerConverter;
import app.core.Converter;
import app.core.ArgMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SimpleConfigParser {

	public static final Converter STRING_CONVERTER = new StringConverter(), TCL_OBJECT_CONVERTER = new TclObjectConverter(),
			POSITIVE_INT_CONVERTER;

	static {
		new IntegerConverter(Integer.MIN_VALUE, Integer.MAX_VALUE);
		new IntegerConverter(0, Integer.MAX_VALUE);
		// Bounded from 1 to Integer.MAX_VALUE, so zero and negative values fall outside this
		// converter's range.
		POSITIVE_INT_CONVERTER = new IntegerConverter(1, Integer.MAX_VALUE);
	}

	/**
	 * Maps each declared key to its converter, and parse rejects any line whose key is absent
	 * here.
	 */
	private Map validators;

	
	public SimpleConfigParser() {
		validators = new TreeMap();
	}

	
	public final void declare(final String key) {
		declare(key, STRING_CONVERTER);
	}

	
	public final void declare(final String key, final Requirement requirement) {
		declare(key, STRING_CONVERTER, requirement);
	}


	public final void declare(final String key, final Converter converter) {
		declare(key, converter, Requirement.OPTIONAL);
	}


	public final void declare(final String key, final Converter converter, final Requirement requirement) {
		// Declaring the same key twice fails with AssertionError instead of silently replacing the
		// first converter.
		if (validators.containsKey(key)) {
			throw new AssertionError("Configurate key already declared: " + key );
		}

		validators.put(key, converter);

		// Only MANDATORY keys are tracked, since OPTIONAL keys need no bookkeeping beyond the
		// converter already stored.
		switch (requirement) {
			case MANDATORY: mandatoryKeys.add(key); break;
		}
	}


	private Set mandatoryKeys = new TreeSet();


	public final ArgMap load(final File file) throws IOException {
		FileInputStream fin = new FileInputStream(file);

		// The finally block closes the stream whether parsing returns or throws.
		try {
			return parse(fin);
		} finally {
			fin.close();
		}
	}


	private ArgMap parse(final InputStream fin) {
		try {
			Map args = new TreeMap();
			int linenum = 1;

			BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
			String line = reader.readLine(), key, value;
			int eqpos;
			Converter converter;

			while (line != null) {
				// Comment lines need a '#' in the very first column; an indented '#' is parsed as
				// a key=value line.
				if (line.startsWith("#")) {
					line = reader.readLine();
					continue;
				}
				if (line.length() == 0) {
					line = reader.readLine();
					continue;
				}

				eqpos = line.indexOf('=');
				if (eqpos == -1) {
					throw new Exception("Configuration error: line " + linenum + ": parse error: <key>=<value>, found: " + line);
				}

				// Splits at the first '=' and trims only the key: "a = b=c" gives key "a" and
				// value " b=c", leading space kept.
				key = line.substring(0, eqpos).trim();
				value = line.substring(eqpos + 1);

				if ( (converter = (Converter) validators.get(key)) == null ) {
					throw new Exception("Unexpected configuration: expected one of: [" + validators.keySet() + "], found: " + key);
				}

				// If a key appears again, its later value overwrites the earlier one.
				args.put(key, converter.convert(key, value));

				line = reader.readLine();
				linenum++;
			}

			// Mandatory keys are checked only after all input is read, so they may appear in any
			// order.
			for (Iterator iter = mandatoryKeys.iterator(); iter.hasNext(); ) {
				key = (String) iter.next();
				if ( ! args.containsKey(key) ) {
					throw new Exception("Missing manadatory configuration key: " + key);
				}
			}

			return new ArgMap(args);
		} catch(Throwable e) {
			// rethrow always throws itself, so this throw only lets the method end without a
			// return value.
			throw rethrow(e);
		}
	}


	public enum Requirement {
		MANDATORY, OPTIONAL
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
