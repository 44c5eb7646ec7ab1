package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Decides whether a condition and entry take part in the export, and whether a path passes. Path
 * checks may fail on XPath syntax.
 */
public interface ExportFilter {

    /**
     * visit a condition
     * 
     * @param construct The condition
     * @param entryContext Eval entryContext of the entry
     * @param context An entryContext specific to this node & condition.
     * @param handler Used to export files
     */
    boolean visit(Condition construct, EvalContext2 entryContext, RenderState context, ExportHandler handler);

    /**
     * Check to see if a given path should be filtered or allowed.
     * 
     * @param path Path to check
     */
    boolean matchesPath(String path) throws ExSyntaxError, XPath.ExInvalid;
}
