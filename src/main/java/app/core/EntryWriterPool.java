package app.core;

import arc.licence.LicencedResource;
import arc.nxml.XmlNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The last stage of the archive writing pipeline: hands each chunk to the writer of its entry,
 * which passes it to the archive.
 */
final class EntryWriterPool implements LicencedResource {

    Map writers;
    Object activeKey;
    private ArchiveWriter archive;

    EntryWriterPool(int capacity) {
        writers = new HashMap(capacity);
    }

    void attach(ArchiveWriter archive) {
        this.archive = archive;
    }

    @Override
    public synchronized void loadWith(ChunkEntry chunk, AbortCheck abortCheck) {
        Long key = chunk.owner.id;
        EntryWriter writer = (EntryWriter) writers.get(key);
        if (writer == null) {
            writer = new EntryWriter(chunk.owner, archive);
            writers.put(key, writer);
        }
        activeKey = key;
        writer.write(chunk, abortCheck);
        if (writer.complete) {
            writers.remove(key);
            activeKey = null;
        }
    }

    /**
     * Ends the writer's entry and drops the writer.
     */
    synchronized void finishWriter(EntryWriter writer, AbortCheck abortCheck) {
        writer.finish(abortCheck);
        writers.values().remove(writer);
    }

    synchronized void clearAll() {
        writers.clear();
        activeKey = null;
    }

    @Override
    public void load(ChunkEntry chunk) {
    }

    @Override
    public void loadFromXml(XmlNode node) {
        archive.loadFromXml(node);
    }
}
