package app.core;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an XmlElement tree from XML text with the JDK's SAX parser. Names are kept as written,
 * prefixes and xmlns attributes included. The text of an element becomes its value; text that is
 * only white space is dropped. External entities are read from the InputSource given to parse.
 * XmlDoc pools instances, so one parses one document at a time.
 */
public final class DocParser extends DefaultHandler {
    private final SAXParser parser;
    private final Stack elements = new Stack();
    private final Stack texts = new Stack();
    private InputSource entities;
    private ParseResult result;

    public DocParser() throws ParserConfigurationException, SAXException {
        this.parser = SAXParserFactory.newInstance().newSAXParser();
    }

    public ParseResult parse(Reader reader, XmlDoc doc, InputSource entities) throws SAXException {
        this.entities = entities;
        this.result = new ParseResult();
        this.elements.clear();
        this.texts.clear();
        try {
            this.parser.parse(new org.xml.sax.InputSource(reader), this);
        } catch (IOException e) {
            throw new SAXException(e);
        } finally {
            // Builders of a document that failed half way go back to the pool too.
            while (!this.texts.isEmpty()) {
                XmlDoc.returnBuilder((StringBuilder) this.texts.pop());
            }
            this.parser.reset();
        }
        return this.result;
    }

    @Override
    public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
        return new org.xml.sax.InputSource(this.entities.openStream());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        XmlElement element = new XmlElement(qName);
        for (int i = 0; i < atts.getLength(); i++) {
            element.addAttribute(new Attribute(atts.getQName(i), atts.getValue(i)));
        }
        if (this.elements.isEmpty()) {
            this.result.root = element;
        } else {
            ((XmlElement) this.elements.peek()).addChild(element);
        }
        this.elements.push(element);
        this.texts.push(XmlDoc.borrowBuilder());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (!this.texts.isEmpty()) {
            ((StringBuilder) this.texts.peek()).append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        XmlElement element = (XmlElement) this.elements.pop();
        StringBuilder text = (StringBuilder) this.texts.pop();
        if (!text.toString().isBlank()) {
            element.value = text.toString();
        }
        XmlDoc.returnBuilder(text);
    }
}
