/*
 * Adapts an archive input to the licensed resource interface: loadWith passes the chunk entry to
 * whatever entry the owner currently holds, and does nothing when it holds none.
 */
package app.core;

import arc.licence.LicencedResource;
import arc.nxml.XmlNode;

final class LicencedResourceAdapter implements LicencedResource {

  private ArchiveArcInput owner;
  
  LicencedResourceAdapter(ArchiveArcInput owner) {
    this.owner = owner;
  }

  @Override
  public void loadWith(ChunkEntry chunkEntry, AbortCheck abortCheck) {
    if (owner.currentEntry != null) {
      owner.currentEntry.load(chunkEntry);
    }
  }
  
  @Override
  public void load(ChunkEntry chunkEntry) {
  }
  
  @Override
  public void loadFromXml(XmlNode node) {
  }
}
