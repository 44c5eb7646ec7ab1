package app.core;

import arc.licence.LicencedResource;
import arc.nxml.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each chunk that reaches it on to every resource registered with it.
 */
public final class ChunkDistributor implements LicencedResource {

    private List resources;

    public ChunkDistributor(int capacity) {
        resources = new ArrayList(capacity);
    }

    public synchronized void register(LicencedResource resource) {
        resources.add(resource);
    }

    /**
     * Drops every registered resource.
     */
    public synchronized void release() {
        resources.clear();
    }

    @Override
    public synchronized void loadWith(ChunkEntry chunk, AbortCheck abortCheck) {
        for (Object resource : resources) {
            ((LicencedResource) resource).loadWith(chunk, abortCheck);
        }
    }

    @Override
    public synchronized void load(ChunkEntry chunk) {
        for (Object resource : resources) {
            ((LicencedResource) resource).load(chunk);
        }
    }

    @Override
    public synchronized void loadFromXml(XmlNode node) {
        for (Object resource : resources) {
            ((LicencedResource) resource).loadFromXml(node);
        }
    }
}
