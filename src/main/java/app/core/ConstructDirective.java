package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * The profile's "file contains xml NAME": matches a file that is an XML document whose root
 * element is named NAME. Only the start of the document is read.
 */
public final class ConstructDirective extends ArchiveTask {

	private String element;

	public ConstructDirective(String name, String element) {
		super(name);
		this.element = element;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		File f = files.peek(0);
		if (!f.isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(f)) {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(in);
			try {
				r.nextTag();
				String root = r.getPrefix() == null || r.getPrefix().isEmpty() ? r.getLocalName() : r.getPrefix() + ":" + r.getLocalName();
				return root.equals(element);
			} finally {
				r.close();
			}
		} catch (Exception notXml) {
			return false;
		}
	}
}
