/*
 * Its Request is an ExportFilter that writes one multi-line, tab-indented summary per visited
 * condition to a PrintStream, then hands the call to an optional next filter. The summary gives
 * the context path and the construct. It adds the rename rules' separator and value count, the
 * decompress and include-asset-name flags, the related requests as value:name pairs and the
 * directory-path rule count.
 */
package arc.lock;

import java.util.concurrent.atomic.AtomicLong;
import app.core.Condition;
import app.core.EvalContext2;
import app.core.ExportFilter;
import app.core.ExportHandler;
import app.core.ReadBuffer;
import app.core.RenderState;
import app.core.DiskWriteBenchmark;
import arc.http.Http;
import java.io.PrintStream;
import java.util.Iterator;

public final class MROWLock {
   private static final AtomicLong counter = new AtomicLong();

    public static class Request implements ExportFilter {
    	private PrintStream out;
    	private ExportFilter next;

    	public Request(PrintStream out, ExportFilter next) {
    		this.out = out;
    		this.next = next;
    	}

    	@Override
    	public boolean visit(Condition condition, EvalContext2 context, RenderState state, ExportHandler handler) {
    		StringBuilder builder = new StringBuilder();
    		builder.append("Consume: " + context.path + " ");
    		builder.append("[");
    		builder.append("construct: " + condition.getConstruct());
    		LockFile renameRules = condition.getRenameRules();
    		// Rename rules are optional, and their bracketed block is left out when absent.
    		if(renameRules != null) {
    			builder.append("\n\t\t\t\trenamerules [");
    			builder.append("separator: " + renameRules.getSeparator() + ", ");
    			builder.append("values: " + ReadBuffer.sizeOf(renameRules.getValues()));
    			builder.append("]");
    		}

    		builder.append("\n\t\t\t\tdecompress: " + condition.getDecompress() + "\n\t\t\t\tinclude-asset-name: " + condition.getIncludeAssetName());
    		DiskWriteBenchmark related = condition.getRelated();
    		// The related block is printed only when there is a related object and
    		// ReadBuffer.isNotEmpty reports requests in it.
    		if(related != null && ReadBuffer.isNotEmpty(related.getRequests())) {
    			builder.append("\n\t\t\t\trelated [");
    			Iterator iterator = related.getRequests().iterator();

    			while(iterator.hasNext()) {
    				// Every element in the requests list must be a Lock.Request, or this cast fails.
    				Lock.Request request = (Lock.Request)iterator.next();
    				builder.append("\n\t\t\t\t\tEntry: " + request.getValue() + ":" + request.getName());
    			}

    			builder.append("\n\t\t\t\t]");
    		}

    		// Only the size of the directory-path rules is logged, not their contents.
    		Http http = condition.getDirectoryPathRules();
    		if(http != null) {
    			builder.append("\n\t\t\t\tdirectoryPathRules [");
    			builder.append("values: " + ReadBuffer.sizeOf(http.getItems()));
    			builder.append("]");
    		}

    		builder.append("\n\t\t\t   ]");
    		this.out.println(builder.toString());
    		// With no next filter the chain ends here and reports true. Otherwise the next
    		// filter's answer is returned unchanged.
    		return this.next != null?this.next.visit(condition, context, state, handler):true;
    	}

    	@Override
    	public boolean matchesPath(String path) {
    		return true;
    	}
    }
}
