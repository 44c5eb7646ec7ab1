/*
 * Checks whether a string has a simple XML-name shape, and keeps counters of opens, nodes,
 * characters and errors in atomic longs so that several threads can record without losing
 * increments.
 */
package app.core;

import java.util.concurrent.atomic.AtomicLong;

public class XmlNameStats {

    
    /**
     * The first character must be a letter or underscore, and the rest letters, digits, '-', '_',
     * '.' or ':', with at most one colon. So "_x.1" and "p:a" pass, while "1a" and "a:b:c" fail.
     */
    public static boolean isValidName(String s) {
        if (StringJoiner.isEmpty(s)) {
            return false;
        }
        char c0 = s.charAt(0);
        if (!Character.isLetter(c0) && c0 != '_') {
            return false;
        }
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isSpaceChar(c)) {
                return false;
            }
            if (! (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == ':'))  {
                return false;
            }
        }
        int colon = s.indexOf(':');
        if (colon >= 0 && colon != s.lastIndexOf(':')) {
            return false;
        }
        return true;
    }
    
    private AtomicLong openCount = new AtomicLong(0);
    private AtomicLong charCount = new AtomicLong(0);
    private AtomicLong nodeCount = new AtomicLong(0);
    private AtomicLong errorCount = new AtomicLong(0);
    
    public long getOpenCount() {
        return openCount.get();
    }
    
    public void recordOpen() {
        openCount.incrementAndGet();
    }


    public long getNodeCount() {
        return nodeCount.get();
    }
    
    public void recordNode() {
        nodeCount.incrementAndGet();
    }
    
    public void recordCharacter() {
        charCount.incrementAndGet();
    }
    
    /**
     * Shares the character counter with recordCharacter, adding a whole length at once.
     */
    public void addCharacters(long charLength) {
        charCount.addAndGet(charLength);
    }
    
    public void recordError() {
        errorCount.incrementAndGet();
    }

}
