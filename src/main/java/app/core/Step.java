package app.core;

/**
 * One step of an XPath: the node test it was built from.
 */
public abstract class Step {
    public String name;

    public Step(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
