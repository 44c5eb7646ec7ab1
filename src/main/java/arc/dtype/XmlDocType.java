/*
 * Defines the "document" value type, whose values are parsed XML documents. isValid, isValid2 and
 * convert each parse the text into a fresh XmlDoc. The validity checks discard that XmlDoc and
 * report only success, while convert returns it and wraps any parse failure in ExInvalid.
 */
package arc.dtype;

import app.core.ValueType;
import arc.xml.XmlDoc;

import java.io.StringReader;

public final class XmlDocType extends ValueType {

	public final static XmlDocType INSTANCE = new XmlDocType();

	public final boolean isValid(String value) {
		try {
			XmlDoc dummyXmlDoc = new XmlDoc();
			dummyXmlDoc.parse(new StringReader(value));
			return true;
		} catch (Throwable e) {
			return false;
		}
	}


	public final Object convert(final Object rawValue) throws ExInvalid {
		if (rawValue == null) { return null; }

		// An existing XmlDoc is returned as is, and any other object is parsed from its toString
		// text.
		if (rawValue instanceof XmlDoc) { return rawValue; }

		String strVal = rawValue.toString();
		try {
			XmlDoc dummyXmlDoc = new XmlDoc();
			dummyXmlDoc.parse(new StringReader(strVal));
			return dummyXmlDoc;
		} catch (Throwable e) {
			throw new ExInvalid(strVal, e.getLocalizedMessage());
		}
	}


	public final String format2(final Object value) {
		return value.toString();
	}


	public static String getStaticName() { return "document"; }
	public final String getTypeName() { return "document"; }

	/**
	 * A null value class means DataTypeFactory.toText formats XmlDoc values with plain toString
	 * instead of format2.
	 */
	public final Class getValueClass() { return null; }
	public final int getTypeCode() { return 16; }


	public final boolean acceptsNull() { return false; }


	public final String describe() {
		return "XML document fragment";
	}


	/**
	 * Gives the same check as isValid without needing an instance.
	 */
	public static boolean isValid2(final String rawValue) {
		try {
			XmlDoc dummyXmlDoc = new XmlDoc();
			dummyXmlDoc.parse(new StringReader(rawValue));
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Thrown when a value does not parse as an XML document.
	 */
	public static class ExInvalid extends Exception {
		public ExInvalid(final String value, final String msg) {
			super("Invalid XML document '" + value + "': " + msg);
		}
	}
}
