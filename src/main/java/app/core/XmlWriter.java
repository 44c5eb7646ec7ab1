package app.core;

import arc.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The XmlWriter converts JSON objects, arrays and simple values to XML.
 * 
 * Keys of an object are sorted before output. A key starting with '@' becomes an
 * attribute and the key "$" holds the text content of the element.
 */
public final class XmlWriter
{
	// *** CONSTANTS ***
	private static final char EOL = '\n';
	private static final char AMPERSAND_     = '&';
	private static final char APOSTROPHE_    = '\'';
	private static final char EXCLAMATION    = '!';
	private static final char EQUALS_SIGN    = '=';
	private static final char GREATER_THAN_  = '>';
	private static final char LESS_THAN      = '<';
	private static final char QUESTION       = '?';
	private static final char QUOTATION_MARK = '"';
	private static final char SLASH          = '/';
	
	/* XML 1.0 code points
	 */
	private static final boolean isAllowed(Integer codePoint) {
		// True for tab, LF, CR and the XML 1.0 character ranges; surrogates and 0xFFFE–0xFFFF are
		// excluded.
		if(
			  codePoint == 0x9   ||
			  codePoint == 0xA   ||
			  codePoint == 0xD   ||
			(codePoint >= 0x20   && codePoint <= 0xD7FF) ||
			(codePoint >= 0xE000 && codePoint <= 0xFFFD) ||
			(codePoint >= 0x10000 && codePoint <= 0x10FFFF))
				return true;
		return false;
	}
		
	/*
	 * Determine if the codePoint is a control character explicitly allowed in XML 1.0
	 */
	private static final boolean isExplicitlyAllowedControlCharacter(Integer codePoint) {
		// isISOControl narrows this to tab, LF, CR and 0x7F–0x9F, which are then written as
		// references, e.g. tab becomes &#x9;.
		return Character.isISOControl(codePoint) && (
				   codePoint == 0x9   ||
				   codePoint == 0xA   ||
				   codePoint == 0xD   ||
				 (codePoint >= 0x20   && codePoint <= 0xD7FF) ||  // Strictly speaking, not control chars but to be safe
				 (codePoint >= 0xE000 && codePoint <= 0xFFFD) ||  // Strictly speaking, not control chars but to be safe
				 (codePoint >= 0x10000 && codePoint <= 0x10FFFF))
					? true : false;
	}
		
	/*
	 * Escapes entity references in the text providing the
	 * escaped text is valid for XML
	 */
	private static final String escapeText(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		
		// Walking by code point keeps surrogate pairs whole; a lone surrogate arrives by itself
		// and is replaced below.
		for(int codePoint: new CodePointIterable(text)) {						
			switch(codePoint) {
			case AMPERSAND_:     sb.append("&amp;"); break;
			case LESS_THAN:      sb.append("&lt;"); break;
			case GREATER_THAN_:  sb.append("&gt;"); break;
			case APOSTROPHE_:    sb.append("&apos;"); break;
			case QUOTATION_MARK: sb.append("&quot;"); break;

			default:
				// Characters XML 1.0 forbids, such as NUL, become U+FFFD instead of breaking the
				// document.
				if(isAllowed(codePoint) == false) 
					sb.append("\uFFFD"); // Unicode replacement character
				else if(isExplicitlyAllowedControlCharacter(codePoint))  {
					sb.append("&#x");
					sb.append(Integer.toHexString(codePoint));
					sb.append(";");
				}
				else
					sb.appendCodePoint(codePoint);
			}
						
		}
		
		return(sb.toString());
	}

	/**
	 * Produce the actual XML as a string
	 * 
	 * @param object the contents to be marshalled
	 * @return the produced XML as String
	 */
	private static final String toXml(Object object)
	{
		return(toXml(object, (String)null, false));
	}

	/**
	 * Produce the actual XML as a string
	 * 
	 * @param object the contents to be marshalled
	 * @param name the name or prefix, depending on the object state, of the result
	 * @return the produced XML as String
	 */
	private static final String toXml(Object object, String name)
	{
		return(toXml(object, name, false));
	}

	/**
	 * Produce the XML as a string.
	 * 
	 * @param object the contents to be marshalled
	 * @param name the name or prefix, depending on the object state, of the result
	 * @param includeNameSpaces true to add the namespaces onto the XML, false otherwise
	 * @return the produced XML as String
	 */
	public static final String toXml(Object object, String name, boolean includeNameSpaces)
	{
		// A null set means no xmlns attributes are written.
		Set<String> ns =  null;
		
		if(includeNameSpaces)
			ns = collectNamespaces(object);
		
		return(buildXml(object, name, ns));
	}
	
	private static String buildXml(Object object, String name, Set<String> namespaces)
	{
		StringBuilder sb = new StringBuilder();
		// The start tag stays open while attributes are appended; the first content key, or the
		// end, closes it.
		boolean hasClosedFirstTag = false;
		String elementName = toElementName(name);
		
		if(object instanceof JsonObject) {
			if(elementName != null) {
				sb.append(LESS_THAN);
				sb.append(elementName);
		
				// Each collected prefix is declared once on this element; removing it empties the
				// caller's set.
				if(Utils.isNotEmpty(namespaces)) {
					Iterator<String> i = namespaces.iterator();
					while(i.hasNext()) {
						String ns = i.next();
						sb.append(String.format(" xmlns:%s=\"https://namespaces.example/%s\"", ns, ns));
						i.remove();
					}
				}
			}
			
			JsonObject jo = (JsonObject)object;
			List<String> keys = new ArrayList<String>(jo.keySet());
			// Attributes can only land in the still-open start tag, so they must sort before every
			// child key; "$" sorts last.
			Collections.sort(keys, new KeyOrderComparator());
			
			for(String key: keys) {
				Object value = jo.opt(key);
				
				// Null becomes an empty element, and a plain Java array is treated like a
				// JsonArray.
				if(value == null)
					value = "";
				else if(value.getClass().isArray())
					value = new JsonArray(value);
				
				if("$".equals(key)) {
					if(elementName != null && hasClosedFirstTag == false) {
						sb.append(GREATER_THAN_);
						hasClosedFirstTag = true;
					}
					
					// Text items are joined by newlines, e.g. ["a","b"] gives "a\nb".
					if(value instanceof JsonArray) {
						int jj = 0;
						for(Object ov: (JsonArray)value) {
							if(jj > 0)
								sb.append(EOL);
							sb.append(escapeText(ov.toString()));
							jj++;
						}
					}
					else
						sb.append(escapeText(value.toString()));
					
					continue;
				}

				// When an attribute is argued
				if(key.startsWith("@")) {
					// The attribute name is the key without '@'; the value is escaped, so "
					// becomes &quot;.
					sb.append(String.format(" %s=\"%s\"", key.substring(1), escapeText(value.toString())));
					continue;
				}
					
				if (value instanceof JsonArray) {
					if(elementName != null && hasClosedFirstTag == false) {
						sb.append(GREATER_THAN_);
						hasClosedFirstTag = true;
					}
					
					// Each item repeats the key, e.g. {"x":[1,2]} gives <x>1</x><x>2</x>; an inner
					// array [[1,2]] gives <x><array>1</array><array>2</array></x>.
					for(Object itemi: (JsonArray)value) {
						if(itemi instanceof JsonArray) {
							sb.append(LESS_THAN);
							sb.append(toElementName(key));
							sb.append(GREATER_THAN_);
							sb.append(toXml(itemi));
							sb.append("</");
							sb.append(toElementName(key));
							sb.append(GREATER_THAN_);
						} else
							sb.append(toXml(itemi, key));
					}
					continue;
				} else if("".equals(value)) {
					if(elementName != null && hasClosedFirstTag == false) {
						sb.append(GREATER_THAN_);
						hasClosedFirstTag = true;
					}
					
					sb.append(LESS_THAN);
					sb.append(toElementName(key));
					sb.append("/>");
				} else {
					if(elementName != null && hasClosedFirstTag == false) {
						sb.append(GREATER_THAN_);
						hasClosedFirstTag = true;
					}
					
					sb.append(toXml(value, key));
				}
			}
			
			if (elementName != null) {
				// With no content keys the tag is still closed, e.g. {"@id":"1"} named r gives <r
				// id="1"></r>.
				if(hasClosedFirstTag == false)
					sb.append(GREATER_THAN_);
				
				sb.append("</");
				sb.append(elementName);
				sb.append(GREATER_THAN_);
			}
			
			return(sb.toString());
		}

		// An array has no wrapper element; each item gets this name, or "array" when none is
		// given.
		if (object != null && (object instanceof JsonArray || object.getClass().isArray())) {
			JsonArray array = null;
			
			if (object.getClass().isArray())
				array = new JsonArray(object);
			else
				array = (JsonArray)object;
			
			for(Object ai: array) {
				sb.append(toXml(ai, elementName == null ? "array" : elementName));
			}
			
			return(sb.toString());
		}
		
		// Null is written as the text null.
		String value = (object == null) ? "null" : escapeText(object.toString());
		
		// Without a name a scalar comes back quoted, e.g. 5 gives "5".
		if (elementName == null) 
			return(new StringBuilder("\"").append(value).append("\"").toString());
		
		// Empty text produces a self-closing element.
		if (value.length() == 0) 
			return(new StringBuilder("<").append(elementName).append("/>").toString());
		
		return(new StringBuilder("<").append(elementName).append(">").append(value).append("</").append(elementName).append(">").toString());
   }
	
	/*
	 * Utility method to find the namespaces referenced within an object
	 */
	private static final Set<String> collectNamespaces(Object o) {
		HashSet<String> nsset = new HashSet<String>();
				
		collectNamespacesInto(o, nsset);
		
		return(nsset);
	}
	
	/*
	 * Recursive function to collect the namespace prefixes from an object
	 */
	private static final void collectNamespacesInto(Object object, Set<String> nsset) {
		
		if (object instanceof JsonObject) {
			JsonObject jo = (JsonObject)object;
			
			// The prefix is the text before the first colon, e.g. "a:b:c" gives a; a leading colon
			// adds none.
			jo.keySet().iterator().forEachRemaining(e -> {
				int nsp;
				String k = e.startsWith("@") ? e.substring(1) : e;
				if((nsp = k.indexOf(":")) > 0) {
					String ns = k.substring(0,nsp);
					nsset.add(ns);
				}

				collectNamespacesInto(jo.opt(e), nsset);
			});
			return;
		}

		if(object instanceof JsonArray) {
			JsonArray array = (JsonArray)object;

			for(int i = 0; i < array.list.size(); i++) {
				Object o = array.list.get(i);
				
				// A null array entry throws instead of being skipped.
				if(o == null)
					throw new JSONException(new StringBuilder("JSONArray[").append(i).append("] not found.").toString());
				
				collectNamespacesInto(o, nsset);
			}
		}
	}

	
	
	/**
	 * Process the provided text to ensure that it is suitable for an
	 * element name.  If it fails certain rules it is adjusted:
	 * 
	 * <ol>
	 *   <li>A leading dot ('.') is replaced with "dot"</li>
	 *   <li>A leading [0-9] is escaped with a "_" </li>
	 * </ol>
	 * 
	 * @param elementName the name of the element 
	 * @return the legal element name
	 */
	private static final String toElementName(String elementName) {
		if(elementName == null)
			return(null);
		
		// The dot rule runs first, so ".5" becomes "dot5" and gets no underscore, while "9a"
		// becomes "_9a".
		if(elementName.startsWith(".")) 
			elementName =  new StringBuilder("dot").append(elementName.substring(1)).toString();
		
		if(Pattern.matches("^[0-9].*$", elementName))
			elementName = new StringBuilder("_").append(elementName).toString();
		
		return(elementName);
	}

}
