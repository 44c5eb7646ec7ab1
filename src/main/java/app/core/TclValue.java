/*
 * Tagged value holder: kind 0 is empty, 1 a long, 2 a double and 3 a string, and each constructor
 * sets only the field matching its kind.
 */
package app.core;

final class TclValue {
    int kind;
    long longValue;
    double doubleValue;
    String stringValue;
    
    TclValue() {
        this.kind = 0;
    }
    
    TclValue(long value) {
        this.longValue = value;
        this.kind = 1;
    }
    
    TclValue(double value) {
        this.doubleValue = value;
        this.kind = 2;
    }
    
    TclValue(String value) {
        this.stringValue = value;
        this.kind = 3;
    }
}
