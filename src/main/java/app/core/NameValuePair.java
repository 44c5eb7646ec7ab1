/*
 * Mutable holder for one name and one value, the input from which a ParameterSet is built.
 */
package app.core;

public final class NameValuePair {
    public String name;
    public String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
