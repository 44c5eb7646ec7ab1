/*
 * Converter that splits text into tokens and converts each one with a wrapped element converter,
 * returning the results as a list in order.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class ListConverter implements Converter {
    
    private String separators;
    private Converter elementConverter;
    
    public ListConverter(String separators, Converter elementConverter) {
	this.separators = separators;
	this.elementConverter = elementConverter;
    }

    @Override
    public final Object convert(String propertyName, String text) {
	if (text == null) return null;
	List list = new ArrayList();
	// Each character of separators is a delimiter, and empty tokens are skipped. With separators
	// ", " the text "1, 2,,3" gives tokens 1, 2 and 3, and empty text gives an empty list.
	StringTokenizer st = new StringTokenizer(text, separators);
	while (st.hasMoreTokens()) {
	    String token = st.nextToken();
	    list.add(elementConverter.convert(propertyName, token));
	}
	return list;
    }
}
