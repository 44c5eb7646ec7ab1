/*
 * Step subclass that only passes its node test to Step's constructor.
 */
package app.core;

public final class ElementSelector extends Step {

    public ElementSelector(String nodeTest) {
        super(nodeTest);
    }

}
