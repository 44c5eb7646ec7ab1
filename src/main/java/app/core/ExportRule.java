/*
 * Condition whose export takes one entry from the cursor. An unconditional rule dispatches it
 * directly. Otherwise a marked entry is processed again through a new ListEntryCursor, and any
 * other entry reports no match.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

public abstract class ExportRule extends Condition {
    public ExportRule(String description) {
        super(description);
    }
    
    @Override
    public final boolean export(ObjectRefCompiler exporter, EntryCursor iter, ExportFilter filter, boolean overwrite, boolean logErrors)
            throws ObjectRefCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        boolean matched = false;
        // next() is called before any check, so the entry is consumed even when nothing matches.
        EvalContext2 parentEntry = iter.next();

        if (isUnconditional()) {
            exporter.dispatch(this, parentEntry, filter, new RenderState(), overwrite, logErrors);
            matched = true;
        } else if (parentEntry.marked) {
            matched = exporter.process(new ListEntryCursor(parentEntry), filter, overwrite, logErrors);
        }
        
        return matched;
    }

}
