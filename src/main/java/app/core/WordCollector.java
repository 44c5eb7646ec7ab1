/*
 * StringFilter that appends every word it receives to a list and never asks the scan to stop.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class WordCollector implements StringFilter {
    
    /**
     * Stays null until the first word arrives, so a scan with no words leaves it null.
     */
    List words = null;
    
    @Override
    public final boolean accept(String s, int offset) {
	if (words == null) {
	    words = new ArrayList();
	}
	words.add(s);
	return true;
    }
}
