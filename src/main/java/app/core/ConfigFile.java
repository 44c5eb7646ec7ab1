/*
 * Reads an XML configuration file lazily and caches the parsed root element, and writes an element
 * tree back as UTF-8 text. getConfig parses on the first call only; a missing, unreadable, empty
 * or unparsable file yields an empty properties element, and that element is then cached, so later
 * calls do not retry the read.
 */
package app.core;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ConfigFile {

    public final File file;

    private XmlElement config;

    public ConfigFile(File f) {
        file = f;
    }

    public final XmlElement getConfig() {
        if (this.config == null) {
            this.config = readConfig(this.file);
        }
        return this.config;
    }



    private XmlElement readConfig(File f) {
        try {
            if (f.canRead() && f.length() > 0) {
                return loadXml(f);
            }
        } catch (Throwable t) {
            // The failure is printed to standard error rather than thrown, so the caller gets the
            // empty element instead of an exception.
            System.err.println(String.format("Failed to read configuration from file %s: %s", f, t));
        }

        return new XmlElement("properties");
    }

    private static XmlElement loadXml(File f) throws XmlDoc.ExParseError, IOException, ParserConfigurationException, SAXException {
        FileInputStream fis = new FileInputStream(f);
        try {
            XmlDoc doc = new XmlDoc();
            doc.parse(new InputStreamReader(fis, StandardCharsets.UTF_8));
            return doc.root;
        } finally {
            fis.close();
        }
    }

    public static void writeConfig(File f, XmlElement config) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        try {
            // Truncating first matters when the file already exists: writing a 100-byte config
            // over a 300-byte one would otherwise leave 200 stale bytes at the end.
            raf.setLength(0);
            // The text is written as UTF-8, matching the charset used when reading.
            raf.write(config.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            raf.close();
        }
    }


}
