/*
 * Contract for loading a resource from a chunk entry, optionally with an abort check, or from an
 * XML node.
 */
package arc.licence;

import arc.nxml.XmlNode;
import app.core.AbortCheck;
import app.core.ChunkEntry;

public interface LicencedResource {
   void load(ChunkEntry entry);

   void loadWith(ChunkEntry entry, AbortCheck abortCheck);

   void loadFromXml(XmlNode node);
}
